/*
 * Binds R.layout.activity_forgot_password to five typed view fields and its CoordinatorLayout
 * root. Callers get an instance from one of the inflate methods or by passing an existing view
 * tree to bind. In every case bind does the lookups in a fixed order, then either builds the
 * binding through the private constructor or throws for the first missing id. The constructor only
 * stores references, so nothing here reads or changes the views' state.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.calnetor.R;

/**
 * Password reset screen: view binding for R.layout.activity_forgot_password.
 * Instances come only from bind, which checks all 5 child views first.
 */
public final class ActivityForgotPasswordBinding implements ViewBinding {
  /**
   * This field is private but returned by getRoot, which narrows the ViewBinding return type to
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnSendReset;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvBackToLogin;

  private ActivityForgotPasswordBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnSendReset, @NonNull TextInputEditText etEmail,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar, @NonNull TextView tvBackToLogin) {
    this.rootView = rootView;
    this.btnSendReset = btnSendReset;
    this.etEmail = etEmail;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvBackToLogin = tvBackToLogin;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not applied as layout params, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is updated before every lookup, so after any break it holds the id that was not found.
    missingId: {
      id = R.id.btnSendReset;
      // The target type is inferred from the variable, so a view with this id but of another class
      // fails with a ClassCastException at this assignment.
      MaterialButton btnSendReset = ViewBindings.findChildViewById(rootView, id);
      if (btnSendReset == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvBackToLogin;
      TextView tvBackToLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvBackToLogin == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ActivityForgotPasswordBinding((CoordinatorLayout) rootView, btnSendReset, etEmail,
          progressBar, toolbar, tvBackToLogin);
    }
    // This is reached only by a break, and the message carries the full resource name of that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
