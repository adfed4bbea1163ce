/*
 * Wraps one inflated account-settings layout and keeps direct references to eight of its
 * descendant views, so callers reach them without repeated lookups. Both inflate methods end in
 * bind, and callers who already hold an inflated view call bind directly. bind looks each view up
 * by id in a fixed order and builds an instance only when all of them are present. Every field is
 * final and set once in the private constructor, so a binding never changes which views it points
 * to.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class ActivityAccountSettingsBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout to match the cast in bind, and exposed only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each view field is non-null after construction, because bind throws before it reaches the
   * constructor if any lookup returns null.
   */
  @NonNull
  public final LinearLayout layoutActiveSessions;

  @NonNull
  public final LinearLayout layoutChangeNumber;

  @NonNull
  public final LinearLayout layoutChangePassword;

  @NonNull
  public final LinearLayout layoutDeleteAccount;

  @NonNull
  public final LinearLayout layoutRequestInfo;

  @NonNull
  public final LinearLayout layoutSecurity;

  @NonNull
  public final LinearLayout layoutTwoStep;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Seven parameters share the LinearLayout type, so swapping two arguments here would still
   * compile but would point fields at the wrong views.
   */
  private ActivityAccountSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout layoutActiveSessions, @NonNull LinearLayout layoutChangeNumber,
      @NonNull LinearLayout layoutChangePassword, @NonNull LinearLayout layoutDeleteAccount,
      @NonNull LinearLayout layoutRequestInfo, @NonNull LinearLayout layoutSecurity,
      @NonNull LinearLayout layoutTwoStep, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.layoutActiveSessions = layoutActiveSessions;
    this.layoutChangeNumber = layoutChangeNumber;
    this.layoutChangePassword = layoutChangePassword;
    this.layoutDeleteAccount = layoutDeleteAccount;
    this.layoutRequestInfo = layoutRequestInfo;
    this.layoutSecurity = layoutSecurity;
    this.layoutTwoStep = layoutTwoStep;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets it supply layout parameters for the root, while attach stays false so
    // the call returns the inflated view itself rather than parent, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_account_settings, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.layoutActiveSessions;
      LinearLayout layoutActiveSessions = ViewBindings.findChildViewById(rootView, id);
      if (layoutActiveSessions == null) {
        break missingId;
      }

      id = R.id.layoutChangeNumber;
      LinearLayout layoutChangeNumber = ViewBindings.findChildViewById(rootView, id);
      if (layoutChangeNumber == null) {
        break missingId;
      }

      id = R.id.layoutChangePassword;
      LinearLayout layoutChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (layoutChangePassword == null) {
        break missingId;
      }

      id = R.id.layoutDeleteAccount;
      LinearLayout layoutDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (layoutDeleteAccount == null) {
        break missingId;
      }

      id = R.id.layoutRequestInfo;
      LinearLayout layoutRequestInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutRequestInfo == null) {
        break missingId;
      }

      id = R.id.layoutSecurity;
      LinearLayout layoutSecurity = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecurity == null) {
        break missingId;
      }

      id = R.id.layoutTwoStep;
      LinearLayout layoutTwoStep = ViewBindings.findChildViewById(rootView, id);
      if (layoutTwoStep == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast throws ClassCastException if
      // rootView is not a CoordinatorLayout.
      return new ActivityAccountSettingsBinding((CoordinatorLayout) rootView, layoutActiveSessions,
          layoutChangeNumber, layoutChangePassword, layoutDeleteAccount, layoutRequestInfo,
          layoutSecurity, layoutTwoStep, toolbar);
    }
    // id still holds the failed lookup: if the first two views exist and layoutChangePassword does
    // not, the message names R.id.layoutChangePassword in its package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
