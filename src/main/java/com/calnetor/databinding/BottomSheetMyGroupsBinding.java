/*
 * Gives typed access to the my-groups bottom sheet: a title, a group count, a RecyclerView of
 * groups, an empty-state panel, and close and create-group buttons. inflate builds the tree and
 * hands it to bind. bind resolves all six views or throws naming the first absent one, so every
 * public field is non-null once construction succeeds. Both rvGroups and emptyState are always
 * looked up, so the layout must contain both.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.calnetor.R;

public final class BottomSheetMyGroupsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnClose is an ImageButton while btnCreateGroup is a MaterialButton. Each element in the
   * layout must match these types, or bind throws ClassCastException.
   */
  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final MaterialButton btnCreateGroup;

  /**
   * A view's visibility does not affect lookup by id, so hiding this container does not make bind
   * fail.
   */
  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final RecyclerView rvGroups;

  /**
   * This class sets no text on tvGroupsCount or tvGroupsTitle; it only holds the references.
   */
  @NonNull
  public final TextView tvGroupsCount;

  @NonNull
  public final TextView tvGroupsTitle;

  private BottomSheetMyGroupsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnClose, @NonNull MaterialButton btnCreateGroup,
      @NonNull LinearLayout emptyState, @NonNull RecyclerView rvGroups,
      @NonNull TextView tvGroupsCount, @NonNull TextView tvGroupsTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCreateGroup = btnCreateGroup;
    this.emptyState = emptyState;
    this.rvGroups = rvGroups;
    this.tvGroupsCount = tvGroupsCount;
    this.tvGroupsTitle = tvGroupsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetMyGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and false: the root comes back detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetMyGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The addView below performs the attach so that bind gets the sheet's root. attachToParent
    // true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.bottom_sheet_my_groups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetMyGroupsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      // The lookups run btnClose, btnCreateGroup, emptyState, rvGroups, tvGroupsCount,
      // tvGroupsTitle. With rvGroups and tvGroupsTitle both missing, rvGroups is named.
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnCreateGroup;
      MaterialButton btnCreateGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateGroup == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.rvGroups;
      RecyclerView rvGroups = ViewBindings.findChildViewById(rootView, id);
      if (rvGroups == null) {
        break missingId;
      }

      id = R.id.tvGroupsCount;
      TextView tvGroupsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupsCount == null) {
        break missingId;
      }

      id = R.id.tvGroupsTitle;
      TextView tvGroupsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupsTitle == null) {
        break missingId;
      }

      // Called only when all six lookups succeeded. The cast assumes the layout root is a
      // LinearLayout.
      return new BottomSheetMyGroupsBinding((LinearLayout) rootView, btnClose, btnCreateGroup,
          emptyState, rvGroups, tvGroupsCount, tvGroupsTitle);
    }
    // getResourceName turns the failing id back into its package:type/entry name for the message.
    // An id unknown to these resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
