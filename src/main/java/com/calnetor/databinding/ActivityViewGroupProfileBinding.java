/*
 * Gives typed access to the views of the group profile screen layout, with one public field per
 * view that has an id. Both inflate overloads end in bind, and bind can also be called directly on
 * a root that was inflated elsewhere. bind looks up twenty child views by id in a fixed order and
 * builds the object only once all of them are found. The first missing id is turned into its
 * resource name and thrown as a NullPointerException, so a returned binding never holds a null
 * child field.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calnetor.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityViewGroupProfileBinding implements ViewBinding {
  /**
   * The inflated layout root, kept private and exposed through getRoot. bind casts it to
   * CoordinatorLayout, so the outermost element of the layout must be one.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView btnAddMembers;

  @NonNull
  public final LinearLayout btnDeleteGroup;

  @NonNull
  public final LinearLayout btnExitGroup;

  @NonNull
  public final TextView btnInviteLink;

  @NonNull
  public final LinearLayout btnReportGroup;

  @NonNull
  public final CardView cardGroupSettings;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final View dividerDelete;

  @NonNull
  public final View dividerReportGroup;

  @NonNull
  public final FloatingActionButton fabEditGroup;

  @NonNull
  public final ImageView ivEditPhoto;

  @NonNull
  public final CircleImageView ivGroupImageLarge;

  @NonNull
  public final RecyclerView rvMembers;

  @NonNull
  public final Switch switchOnlyAdminsPost;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCreatedAt;

  @NonNull
  public final TextView tvGroupDescription;

  @NonNull
  public final TextView tvMemberCountHeader;

  @NonNull
  public final TextView tvSendMessagesDesc;

  /**
   * Private so that instances only come from bind, which passes views it has already checked for
   * null. The constructor only stores them.
   */
  private ActivityViewGroupProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView btnAddMembers,
      @NonNull LinearLayout btnDeleteGroup, @NonNull LinearLayout btnExitGroup,
      @NonNull TextView btnInviteLink, @NonNull LinearLayout btnReportGroup,
      @NonNull CardView cardGroupSettings, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull View dividerDelete, @NonNull View dividerReportGroup,
      @NonNull FloatingActionButton fabEditGroup, @NonNull ImageView ivEditPhoto,
      @NonNull CircleImageView ivGroupImageLarge, @NonNull RecyclerView rvMembers,
      @NonNull Switch switchOnlyAdminsPost, @NonNull Toolbar toolbar,
      @NonNull TextView tvCreatedAt, @NonNull TextView tvGroupDescription,
      @NonNull TextView tvMemberCountHeader, @NonNull TextView tvSendMessagesDesc) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnAddMembers = btnAddMembers;
    this.btnDeleteGroup = btnDeleteGroup;
    this.btnExitGroup = btnExitGroup;
    this.btnInviteLink = btnInviteLink;
    this.btnReportGroup = btnReportGroup;
    this.cardGroupSettings = cardGroupSettings;
    this.collapsingToolbar = collapsingToolbar;
    this.dividerDelete = dividerDelete;
    this.dividerReportGroup = dividerReportGroup;
    this.fabEditGroup = fabEditGroup;
    this.ivEditPhoto = ivEditPhoto;
    this.ivGroupImageLarge = ivGroupImageLarge;
    this.rvMembers = rvMembers;
    this.switchOnlyAdminsPost = switchOnlyAdminsPost;
    this.toolbar = toolbar;
    this.tvCreatedAt = tvCreatedAt;
    this.tvGroupDescription = tvGroupDescription;
    this.tvMemberCountHeader = tvMemberCountHeader;
    this.tvSendMessagesDesc = tvSendMessagesDesc;
  }

  /**
   * Returns the same root that bind received, typed as CoordinatorLayout rather than View, which
   * the ViewBinding contract allows as a narrower return type.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root takes no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityViewGroupProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityViewGroupProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout parameters from
    // the parent while still returning the layout root rather than the parent. Attaching is then
    // done separately, so bind always receives the root itself.
    View root = inflater.inflate(R.layout.activity_view_group_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order the fields are declared, and the first null result stops the search,
   * so at most one missing view is ever reported per call.
   */
  @NonNull
  public static ActivityViewGroupProfileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The labeled block lets each failed lookup jump past the return straight to the error code,
    // with id still holding the identifier that failed. For example, if appBarLayout and
    // btnAddMembers are found but btnDeleteGroup is not, id equals R.id.btnDeleteGroup when the
    // break runs, and no later view is looked up.
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById searches below rootView and returns null instead of throwing when no
      // view has the id, which is what each null check relies on.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnAddMembers;
      TextView btnAddMembers = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMembers == null) {
        break missingId;
      }

      id = R.id.btnDeleteGroup;
      LinearLayout btnDeleteGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteGroup == null) {
        break missingId;
      }

      id = R.id.btnExitGroup;
      LinearLayout btnExitGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnExitGroup == null) {
        break missingId;
      }

      id = R.id.btnInviteLink;
      TextView btnInviteLink = ViewBindings.findChildViewById(rootView, id);
      if (btnInviteLink == null) {
        break missingId;
      }

      id = R.id.btnReportGroup;
      LinearLayout btnReportGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnReportGroup == null) {
        break missingId;
      }

      id = R.id.cardGroupSettings;
      CardView cardGroupSettings = ViewBindings.findChildViewById(rootView, id);
      if (cardGroupSettings == null) {
        break missingId;
      }

      id = R.id.collapsingToolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.dividerDelete;
      View dividerDelete = ViewBindings.findChildViewById(rootView, id);
      if (dividerDelete == null) {
        break missingId;
      }

      id = R.id.dividerReportGroup;
      View dividerReportGroup = ViewBindings.findChildViewById(rootView, id);
      if (dividerReportGroup == null) {
        break missingId;
      }

      id = R.id.fabEditGroup;
      FloatingActionButton fabEditGroup = ViewBindings.findChildViewById(rootView, id);
      if (fabEditGroup == null) {
        break missingId;
      }

      id = R.id.ivEditPhoto;
      ImageView ivEditPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivEditPhoto == null) {
        break missingId;
      }

      id = R.id.ivGroupImageLarge;
      CircleImageView ivGroupImageLarge = ViewBindings.findChildViewById(rootView, id);
      if (ivGroupImageLarge == null) {
        break missingId;
      }

      id = R.id.rvMembers;
      RecyclerView rvMembers = ViewBindings.findChildViewById(rootView, id);
      if (rvMembers == null) {
        break missingId;
      }

      id = R.id.switchOnlyAdminsPost;
      Switch switchOnlyAdminsPost = ViewBindings.findChildViewById(rootView, id);
      if (switchOnlyAdminsPost == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvCreatedAt;
      TextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedAt == null) {
        break missingId;
      }

      id = R.id.tvGroupDescription;
      TextView tvGroupDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupDescription == null) {
        break missingId;
      }

      id = R.id.tvMemberCountHeader;
      TextView tvMemberCountHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberCountHeader == null) {
        break missingId;
      }

      id = R.id.tvSendMessagesDesc;
      TextView tvSendMessagesDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSendMessagesDesc == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded. The cast throws ClassCastException if the
      // root is not a CoordinatorLayout.
      return new ActivityViewGroupProfileBinding((CoordinatorLayout) rootView, appBarLayout,
          btnAddMembers, btnDeleteGroup, btnExitGroup, btnInviteLink, btnReportGroup,
          cardGroupSettings, collapsingToolbar, dividerDelete, dividerReportGroup, fabEditGroup,
          ivEditPhoto, ivGroupImageLarge, rvMembers, switchOnlyAdminsPost, toolbar, tvCreatedAt,
          tvGroupDescription, tvMemberCountHeader, tvSendMessagesDesc);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message names
    // the missing view. An id that is not a known resource would make this throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
