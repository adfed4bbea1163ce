/*
 * Holds typed references to six views of the account-switching layout under a ConstraintLayout
 * root: two MaterialButtons, two ImageViews, a RecyclerView and a TextView. Instances come only
 * from bind, which either receives an existing view or is called by the inflate methods right
 * after inflation. Lookups run in field order and stop at the first absent id, which is reported
 * through a NullPointerException rather than a partly filled binding.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.calnetor.R;

public final class ActivityAccountSwitchingBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout, the type that bind casts the root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCreateNewAccount;

  @NonNull
  public final MaterialButton btnLogIntoAnother;

  @NonNull
  public final ImageView ivFooterLogo;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final RecyclerView rvSavedAccounts;

  @NonNull
  public final TextView tvFooterParams;

  /**
   * Private, so only bind calls it, and only after every lookup has returned a view; no field is
   * ever null.
   */
  private ActivityAccountSwitchingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCreateNewAccount, @NonNull MaterialButton btnLogIntoAnother,
      @NonNull ImageView ivFooterLogo, @NonNull ImageView ivLogo,
      @NonNull RecyclerView rvSavedAccounts, @NonNull TextView tvFooterParams) {
    this.rootView = rootView;
    this.btnCreateNewAccount = btnCreateNewAccount;
    this.btnLogIntoAnother = btnLogIntoAnother;
    this.ivFooterLogo = ivFooterLogo;
    this.ivLogo = ivLogo;
    this.rvSavedAccounts = rvSavedAccounts;
    this.tvFooterParams = tvFooterParams;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSwitchingBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent and never attaches, leaving the caller to
    // place the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSwitchingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always passed as false here so the returned view is the layout root; attaching, if
    // requested, happens separately below with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_account_switching, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSwitchingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A failed lookup breaks out of this block, skipping the return and falling through to the
    // exception, with id left at the view that was not found.
    missingId: {
      id = R.id.btnCreateNewAccount;
      MaterialButton btnCreateNewAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateNewAccount == null) {
        break missingId;
      }

      id = R.id.btnLogIntoAnother;
      MaterialButton btnLogIntoAnother = ViewBindings.findChildViewById(rootView, id);
      if (btnLogIntoAnother == null) {
        break missingId;
      }

      id = R.id.ivFooterLogo;
      ImageView ivFooterLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivFooterLogo == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.rvSavedAccounts;
      RecyclerView rvSavedAccounts = ViewBindings.findChildViewById(rootView, id);
      if (rvSavedAccounts == null) {
        break missingId;
      }

      id = R.id.tvFooterParams;
      TextView tvFooterParams = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterParams == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is some other layout type.
      return new ActivityAccountSwitchingBinding((ConstraintLayout) rootView,
          btnCreateNewAccount, btnLogIntoAnother, ivFooterLogo, ivLogo, rvSavedAccounts,
          tvFooterParams);
    }
    // For example, with both buttons and both logos present but rvSavedAccounts absent, the
    // message ends with the resource name of R.id.rvSavedAccounts.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
