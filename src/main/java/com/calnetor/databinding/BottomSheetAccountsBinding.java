/*
 * Binds the accounts bottom sheet layout, a LinearLayout root with an accounts container and an
 * add-account row, to typed fields. inflate creates the view tree and delegates to bind. bind
 * finds both children or throws with the name of the first missing one.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class BottomSheetAccountsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout accountsContainer;

  /**
   * Typed as LinearLayout although named like a button. The layout's view with this id must be a
   * LinearLayout or subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout btnAddAccount;

  private BottomSheetAccountsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout accountsContainer, @NonNull LinearLayout btnAddAccount) {
    this.rootView = rootView;
    this.accountsContainer = accountsContainer;
    this.btnAddAccount = btnAddAccount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, and the view is attached below by addView. A
    // null parent with attachToParent true therefore throws a NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetAccountsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.accountsContainer;
      LinearLayout accountsContainer = ViewBindings.findChildViewById(rootView, id);
      if (accountsContainer == null) {
        break missingId;
      }

      // Checked after accountsContainer, so if both are absent the error names accountsContainer.
      id = R.id.btnAddAccount;
      LinearLayout btnAddAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAccount == null) {
        break missingId;
      }

      return new BottomSheetAccountsBinding((LinearLayout) rootView, accountsContainer,
          btnAddAccount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
