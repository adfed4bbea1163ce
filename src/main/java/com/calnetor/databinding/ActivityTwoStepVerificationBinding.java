/*
 * Gathers the views of the two-step verification layout behind typed fields: two card views, a
 * button, a progress bar, a toolbar and three text views. Callers either inflate the layout
 * through one of the overloads, which forwards the new root to bind, or call bind on an existing
 * tree. bind searches the ids one after another and either builds the binding or throws for the
 * first absent id, so a returned object holds no null view.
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
import com.google.android.material.card.MaterialCardView;
import com.calnetor.R;

public final class ActivityTwoStepVerificationBinding implements ViewBinding {
  /**
   * The root is not looked up by id. bind casts the view it receives to CoordinatorLayout, so any
   * other root type fails with ClassCastException after all eight lookups succeed.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Typed as MaterialCardView, not as a button class, although the name begins with btn. The same
   * holds for btnPinMethod.
   */
  @NonNull
  public final MaterialCardView btnAuthAppMethod;

  @NonNull
  public final MaterialButton btnEnableDisable;

  @NonNull
  public final MaterialCardView btnPinMethod;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAuthStatus;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPinStatus;

  private ActivityTwoStepVerificationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialCardView btnAuthAppMethod, @NonNull MaterialButton btnEnableDisable,
      @NonNull MaterialCardView btnPinMethod, @NonNull ProgressBar progressBar,
      @NonNull Toolbar toolbar, @NonNull TextView tvAuthStatus, @NonNull TextView tvDescription,
      @NonNull TextView tvPinStatus) {
    this.rootView = rootView;
    this.btnAuthAppMethod = btnAuthAppMethod;
    this.btnEnableDisable = btnEnableDisable;
    this.btnPinMethod = btnPinMethod;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvAuthStatus = tvAuthStatus;
    this.tvDescription = tvDescription;
    this.tvPinStatus = tvPinStatus;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTwoStepVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument overload with no parent, so the root gets no layout
    // parameters from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTwoStepVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the next step so that the same bind call runs whether or not the view
    // is added. A true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_two_step_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTwoStepVerificationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // For example, if only tvDescription is missing, the six lookups before it succeed and the
    // break leaves id at R.id.tvDescription. tvPinStatus is never searched.
    missingId: {
      id = R.id.btnAuthAppMethod;
      MaterialCardView btnAuthAppMethod = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthAppMethod == null) {
        break missingId;
      }

      id = R.id.btnEnableDisable;
      MaterialButton btnEnableDisable = ViewBindings.findChildViewById(rootView, id);
      if (btnEnableDisable == null) {
        break missingId;
      }

      id = R.id.btnPinMethod;
      MaterialCardView btnPinMethod = ViewBindings.findChildViewById(rootView, id);
      if (btnPinMethod == null) {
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

      id = R.id.tvAuthStatus;
      TextView tvAuthStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthStatus == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvPinStatus;
      TextView tvPinStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPinStatus == null) {
        break missingId;
      }

      return new ActivityTwoStepVerificationBinding((CoordinatorLayout) rootView, btnAuthAppMethod,
          btnEnableDisable, btnPinMethod, progressBar, toolbar, tvAuthStatus, tvDescription,
          tvPinStatus);
    }
    // The message carries the resource name, such as com.calnetor:id/toolbar, rather than the
    // raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
