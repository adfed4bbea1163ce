/*
 * Wraps the inflated view-user-profile layout in one object whose final fields reference its child
 * views, so callers reach them without repeated lookups. inflate turns the layout resource into a
 * view tree and hands its root to bind, and bind can also be called directly on a tree inflated
 * elsewhere. bind looks up every required id under the root in a fixed order and builds the object
 * only when all are found. The first absent id aborts with a NullPointerException naming it. Once
 * built, the object holds no other state and its references never change.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.calnetor.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityViewUserProfileBinding implements ViewBinding {
  /**
   * Root of the bound tree; bind casts the view it receives to CoordinatorLayout, so a layout
   * whose top element is another type fails there with a ClassCastException instead of binding.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Like every public field below, set once by the private constructor and never null, because
   * bind only constructs after each lookup found a view.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout btnAddContact;

  @NonNull
  public final LinearLayout btnBlockUser;

  @NonNull
  public final LinearLayout btnMessage;

  @NonNull
  public final LinearLayout btnRenameContact;

  @NonNull
  public final LinearLayout btnReportUser;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * The divider fields are typed as plain View, so any view class at these ids passes the lookup's
   * cast; callers get only the base View API through them.
   */
  @NonNull
  public final View dividerAddContact;

  @NonNull
  public final View dividerBlock;

  @NonNull
  public final View dividerDob;

  @NonNull
  public final View dividerEmail;

  @NonNull
  public final View dividerPhone;

  @NonNull
  public final View dividerRename;

  @NonNull
  public final View dividerReport;

  @NonNull
  public final ImageView ivBlock;

  @NonNull
  public final ImageView ivEditNickname;

  /**
   * CircleImageView comes from the de.hdodenhof circleimageview library, not the platform; the
   * layout must place that class or a subclass at this id for the cast in bind to succeed.
   */
  @NonNull
  public final CircleImageView ivUserImageLarge;

  @NonNull
  public final LinearLayout layoutBio;

  @NonNull
  public final LinearLayout layoutDob;

  @NonNull
  public final LinearLayout layoutEmail;

  @NonNull
  public final LinearLayout layoutNickname;

  @NonNull
  public final LinearLayout layoutOfficialBadge;

  @NonNull
  public final LinearLayout layoutPhone;

  @NonNull
  public final LinearLayout layoutUserId;

  @NonNull
  public final LinearLayout layoutUsername;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvBlock;

  @NonNull
  public final TextView tvUserBio;

  @NonNull
  public final TextView tvUserDob;

  @NonNull
  public final TextView tvUserEmail;

  @NonNull
  public final TextView tvUserId;

  @NonNull
  public final TextView tvUserNickname;

  @NonNull
  public final TextView tvUserPhone;

  @NonNull
  public final TextView tvUserStatus;

  @NonNull
  public final TextView tvUserUsername;

  /**
   * Private, so instances only come from bind, which has already checked every argument against
   * null; it just stores references and does no lookups of its own.
   */
  private ActivityViewUserProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout btnAddContact,
      @NonNull LinearLayout btnBlockUser, @NonNull LinearLayout btnMessage,
      @NonNull LinearLayout btnRenameContact, @NonNull LinearLayout btnReportUser,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull View dividerAddContact,
      @NonNull View dividerBlock, @NonNull View dividerDob, @NonNull View dividerEmail,
      @NonNull View dividerPhone, @NonNull View dividerRename, @NonNull View dividerReport,
      @NonNull ImageView ivBlock, @NonNull ImageView ivEditNickname,
      @NonNull CircleImageView ivUserImageLarge, @NonNull LinearLayout layoutBio,
      @NonNull LinearLayout layoutDob, @NonNull LinearLayout layoutEmail,
      @NonNull LinearLayout layoutNickname, @NonNull LinearLayout layoutOfficialBadge,
      @NonNull LinearLayout layoutPhone, @NonNull LinearLayout layoutUserId,
      @NonNull LinearLayout layoutUsername, @NonNull Toolbar toolbar, @NonNull TextView tvBlock,
      @NonNull TextView tvUserBio, @NonNull TextView tvUserDob, @NonNull TextView tvUserEmail,
      @NonNull TextView tvUserId, @NonNull TextView tvUserNickname, @NonNull TextView tvUserPhone,
      @NonNull TextView tvUserStatus, @NonNull TextView tvUserUsername) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnAddContact = btnAddContact;
    this.btnBlockUser = btnBlockUser;
    this.btnMessage = btnMessage;
    this.btnRenameContact = btnRenameContact;
    this.btnReportUser = btnReportUser;
    this.collapsingToolbar = collapsingToolbar;
    this.dividerAddContact = dividerAddContact;
    this.dividerBlock = dividerBlock;
    this.dividerDob = dividerDob;
    this.dividerEmail = dividerEmail;
    this.dividerPhone = dividerPhone;
    this.dividerRename = dividerRename;
    this.dividerReport = dividerReport;
    this.ivBlock = ivBlock;
    this.ivEditNickname = ivEditNickname;
    this.ivUserImageLarge = ivUserImageLarge;
    this.layoutBio = layoutBio;
    this.layoutDob = layoutDob;
    this.layoutEmail = layoutEmail;
    this.layoutNickname = layoutNickname;
    this.layoutOfficialBadge = layoutOfficialBadge;
    this.layoutPhone = layoutPhone;
    this.layoutUserId = layoutUserId;
    this.layoutUsername = layoutUsername;
    this.toolbar = toolbar;
    this.tvBlock = tvBlock;
    this.tvUserBio = tvUserBio;
    this.tvUserDob = tvUserDob;
    this.tvUserEmail = tvUserEmail;
    this.tvUserId = tvUserId;
    this.tvUserNickname = tvUserNickname;
    this.tvUserPhone = tvUserPhone;
    this.tvUserStatus = tvUserStatus;
    this.tvUserUsername = tvUserUsername;
  }

  /**
   * Returns the root held since construction, the top of the tree whose descendants the other
   * fields reference; repeated calls return the same instance.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's own layout attributes have no
   * parent to produce layout params; the caller adds the returned root wherever it belongs.
   */
  @NonNull
  public static ActivityViewUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params suited to the parent's type
    // from the root's attributes, while attaching is left to the explicit step below.
    View root = inflater.inflate(R.layout.activity_view_user_profile, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly; with
    // a null parent this line throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a failed lookup throws with the root already added to parent.
    return bind(root);
  }

  /**
   * Each lookup searches below rootView for the id, and the result is cast to the declared local
   * type, so a view of an unrelated class at an id throws ClassCastException rather than reaching
   * the null check.
   */
  @NonNull
  public static ActivityViewUserProfileBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; it is reassigned before each lookup so that, after a
    // break, it names exactly the view that was missing.
    int id;
    // Labeled block used as a forward jump: any break skips the return and lands on the error path
    // after the block, and the block itself can only exit by returning or breaking.
    missingId: {
      // Lookups run in the order of the constructor's parameters, so when several views are absent
      // the error reports the earliest one in this sequence.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnAddContact;
      LinearLayout btnAddContact = ViewBindings.findChildViewById(rootView, id);
      if (btnAddContact == null) {
        break missingId;
      }

      id = R.id.btnBlockUser;
      LinearLayout btnBlockUser = ViewBindings.findChildViewById(rootView, id);
      if (btnBlockUser == null) {
        break missingId;
      }

      id = R.id.btnMessage;
      LinearLayout btnMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnMessage == null) {
        break missingId;
      }

      id = R.id.btnRenameContact;
      LinearLayout btnRenameContact = ViewBindings.findChildViewById(rootView, id);
      if (btnRenameContact == null) {
        break missingId;
      }

      id = R.id.btnReportUser;
      LinearLayout btnReportUser = ViewBindings.findChildViewById(rootView, id);
      if (btnReportUser == null) {
        break missingId;
      }

      id = R.id.collapsingToolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.dividerAddContact;
      View dividerAddContact = ViewBindings.findChildViewById(rootView, id);
      if (dividerAddContact == null) {
        break missingId;
      }

      id = R.id.dividerBlock;
      View dividerBlock = ViewBindings.findChildViewById(rootView, id);
      if (dividerBlock == null) {
        break missingId;
      }

      id = R.id.dividerDob;
      View dividerDob = ViewBindings.findChildViewById(rootView, id);
      if (dividerDob == null) {
        break missingId;
      }

      id = R.id.dividerEmail;
      View dividerEmail = ViewBindings.findChildViewById(rootView, id);
      if (dividerEmail == null) {
        break missingId;
      }

      id = R.id.dividerPhone;
      View dividerPhone = ViewBindings.findChildViewById(rootView, id);
      if (dividerPhone == null) {
        break missingId;
      }

      id = R.id.dividerRename;
      View dividerRename = ViewBindings.findChildViewById(rootView, id);
      if (dividerRename == null) {
        break missingId;
      }

      id = R.id.dividerReport;
      View dividerReport = ViewBindings.findChildViewById(rootView, id);
      if (dividerReport == null) {
        break missingId;
      }

      id = R.id.ivBlock;
      ImageView ivBlock = ViewBindings.findChildViewById(rootView, id);
      if (ivBlock == null) {
        break missingId;
      }

      id = R.id.ivEditNickname;
      ImageView ivEditNickname = ViewBindings.findChildViewById(rootView, id);
      if (ivEditNickname == null) {
        break missingId;
      }

      id = R.id.ivUserImageLarge;
      CircleImageView ivUserImageLarge = ViewBindings.findChildViewById(rootView, id);
      if (ivUserImageLarge == null) {
        break missingId;
      }

      id = R.id.layoutBio;
      LinearLayout layoutBio = ViewBindings.findChildViewById(rootView, id);
      if (layoutBio == null) {
        break missingId;
      }

      id = R.id.layoutDob;
      LinearLayout layoutDob = ViewBindings.findChildViewById(rootView, id);
      if (layoutDob == null) {
        break missingId;
      }

      id = R.id.layoutEmail;
      LinearLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.layoutNickname;
      LinearLayout layoutNickname = ViewBindings.findChildViewById(rootView, id);
      if (layoutNickname == null) {
        break missingId;
      }

      id = R.id.layoutOfficialBadge;
      LinearLayout layoutOfficialBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutOfficialBadge == null) {
        break missingId;
      }

      id = R.id.layoutPhone;
      LinearLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      id = R.id.layoutUserId;
      LinearLayout layoutUserId = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserId == null) {
        break missingId;
      }

      id = R.id.layoutUsername;
      LinearLayout layoutUsername = ViewBindings.findChildViewById(rootView, id);
      if (layoutUsername == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvBlock;
      TextView tvBlock = ViewBindings.findChildViewById(rootView, id);
      if (tvBlock == null) {
        break missingId;
      }

      id = R.id.tvUserBio;
      TextView tvUserBio = ViewBindings.findChildViewById(rootView, id);
      if (tvUserBio == null) {
        break missingId;
      }

      id = R.id.tvUserDob;
      TextView tvUserDob = ViewBindings.findChildViewById(rootView, id);
      if (tvUserDob == null) {
        break missingId;
      }

      id = R.id.tvUserEmail;
      TextView tvUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvUserEmail == null) {
        break missingId;
      }

      id = R.id.tvUserId;
      TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      id = R.id.tvUserNickname;
      TextView tvUserNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvUserNickname == null) {
        break missingId;
      }

      id = R.id.tvUserPhone;
      TextView tvUserPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvUserPhone == null) {
        break missingId;
      }

      id = R.id.tvUserStatus;
      TextView tvUserStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvUserStatus == null) {
        break missingId;
      }

      id = R.id.tvUserUsername;
      TextView tvUserUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUserUsername == null) {
        break missingId;
      }

      // Reached only when all 35 lookups succeeded; arguments are passed positionally, so their
      // order must match the constructor's parameter list exactly.
      return new ActivityViewUserProfileBinding((CoordinatorLayout) rootView, appBarLayout,
          btnAddContact, btnBlockUser, btnMessage, btnRenameContact, btnReportUser,
          collapsingToolbar, dividerAddContact, dividerBlock, dividerDob, dividerEmail,
          dividerPhone, dividerRename, dividerReport, ivBlock, ivEditNickname, ivUserImageLarge,
          layoutBio, layoutDob, layoutEmail, layoutNickname, layoutOfficialBadge, layoutPhone,
          layoutUserId, layoutUsername, toolbar, tvBlock, tvUserBio, tvUserDob, tvUserEmail,
          tvUserId, tvUserNickname, tvUserPhone, tvUserStatus, tvUserUsername);
    }
    // Example: if tvUserBio is absent, lookups from appBarLayout through tvBlock succeed, id holds
    // R.id.tvUserBio at the break, and getResourceName turns it into the package:id/tvUserBio form
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partially bound object and
    // need no null checks on the fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
