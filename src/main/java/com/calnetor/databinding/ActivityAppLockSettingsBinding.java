/*
 * Gives typed access to the views of the app lock settings layout, so callers skip repeated id
 * lookups and casts. Instances come only from bind: callers either pass an already inflated view,
 * or call inflate, which inflates the layout resource and then passes its root to bind. bind looks
 * up thirteen child views by id in a fixed order and hands them, with the root, to the private
 * constructor. If any lookup comes back null it throws instead of building a partial binding.
 * Every reference is final, so the fields stay pointed at the views found at bind time even if the
 * tree later changes.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.calnetor.R;

public final class ActivityAppLockSettingsBinding implements ViewBinding {
  /**
   * Root of the layout, kept private and reached only through getRoot; typed as CoordinatorLayout
   * because bind casts the root to that type when constructing.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The three dividers are bound as plain View, so only generic View operations such as changing
   * visibility are available on them without a cast.
   */
  @NonNull
  public final View dividerBiometric;

  @NonNull
  public final View dividerChangePin;

  @NonNull
  public final View dividerLockTimeout;

  @NonNull
  public final LinearLayout layoutAppLock;

  @NonNull
  public final LinearLayout layoutBiometric;

  @NonNull
  public final LinearLayout layoutChangePin;

  @NonNull
  public final LinearLayout layoutLockTimeout;

  @NonNull
  public final LinearLayout layoutSecurityQuestion;

  /**
   * findChildViewById is generic, so the type check happens at the assignment in bind: a layout
   * that puts another view type under this id fails there with ClassCastException, not through the
   * null check.
   */
  @NonNull
  public final SwitchMaterial switchAppLock;

  @NonNull
  public final SwitchMaterial switchBiometric;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLockTimeoutValue;

  @NonNull
  public final TextView tvSecurityQuestionStatus;

  /**
   * Private, so only bind can create instances, and bind has already checked that every argument
   * is non-null; the constructor itself does no checks and only stores each reference.
   */
  private ActivityAppLockSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull View dividerBiometric, @NonNull View dividerChangePin,
      @NonNull View dividerLockTimeout, @NonNull LinearLayout layoutAppLock,
      @NonNull LinearLayout layoutBiometric, @NonNull LinearLayout layoutChangePin,
      @NonNull LinearLayout layoutLockTimeout, @NonNull LinearLayout layoutSecurityQuestion,
      @NonNull SwitchMaterial switchAppLock, @NonNull SwitchMaterial switchBiometric,
      @NonNull Toolbar toolbar, @NonNull TextView tvLockTimeoutValue,
      @NonNull TextView tvSecurityQuestionStatus) {
    this.rootView = rootView;
    this.dividerBiometric = dividerBiometric;
    this.dividerChangePin = dividerChangePin;
    this.dividerLockTimeout = dividerLockTimeout;
    this.layoutAppLock = layoutAppLock;
    this.layoutBiometric = layoutBiometric;
    this.layoutChangePin = layoutChangePin;
    this.layoutLockTimeout = layoutLockTimeout;
    this.layoutSecurityQuestion = layoutSecurityQuestion;
    this.switchAppLock = switchAppLock;
    this.switchBiometric = switchBiometric;
    this.toolbar = toolbar;
    this.tvLockTimeoutValue = tvLockTimeoutValue;
    this.tvSecurityQuestionStatus = tvSecurityQuestionStatus;
  }

  /**
   * Returns the root captured at bind time; every public field refers to a view somewhere under
   * it.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params generated from a parent and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityAppLockSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true requires a non-null parent, because addView is then called on
   * it; with a null parent that call throws NullPointerException.
   */
  @NonNull
  public static ActivityAppLockSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root itself, which bind needs, while a
    // non-null parent still supplies layout params; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_app_lock_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the exception is thrown with the root
    // already added to the parent.
    return bind(root);
  }

  /**
   * Accepts any view whose descendants carry these ids, not only one made by inflate, but the root
   * itself must be a CoordinatorLayout for the final cast to succeed.
   */
  @NonNull
  public static ActivityAppLockSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id always holds the last id tried, so each break leaves the failing id in it for the shared
    // error path after the labeled block.
    missingId: {
      // Lookups run in this order and the first failure wins: if both dividerChangePin and toolbar
      // are absent, only dividerChangePin is reported.
      id = R.id.dividerBiometric;
      View dividerBiometric = ViewBindings.findChildViewById(rootView, id);
      if (dividerBiometric == null) {
        break missingId;
      }

      id = R.id.dividerChangePin;
      View dividerChangePin = ViewBindings.findChildViewById(rootView, id);
      if (dividerChangePin == null) {
        break missingId;
      }

      id = R.id.dividerLockTimeout;
      View dividerLockTimeout = ViewBindings.findChildViewById(rootView, id);
      if (dividerLockTimeout == null) {
        break missingId;
      }

      id = R.id.layoutAppLock;
      LinearLayout layoutAppLock = ViewBindings.findChildViewById(rootView, id);
      if (layoutAppLock == null) {
        break missingId;
      }

      id = R.id.layoutBiometric;
      LinearLayout layoutBiometric = ViewBindings.findChildViewById(rootView, id);
      if (layoutBiometric == null) {
        break missingId;
      }

      id = R.id.layoutChangePin;
      LinearLayout layoutChangePin = ViewBindings.findChildViewById(rootView, id);
      if (layoutChangePin == null) {
        break missingId;
      }

      id = R.id.layoutLockTimeout;
      LinearLayout layoutLockTimeout = ViewBindings.findChildViewById(rootView, id);
      if (layoutLockTimeout == null) {
        break missingId;
      }

      id = R.id.layoutSecurityQuestion;
      LinearLayout layoutSecurityQuestion = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecurityQuestion == null) {
        break missingId;
      }

      id = R.id.switchAppLock;
      SwitchMaterial switchAppLock = ViewBindings.findChildViewById(rootView, id);
      if (switchAppLock == null) {
        break missingId;
      }

      id = R.id.switchBiometric;
      SwitchMaterial switchBiometric = ViewBindings.findChildViewById(rootView, id);
      if (switchBiometric == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvLockTimeoutValue;
      TextView tvLockTimeoutValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLockTimeoutValue == null) {
        break missingId;
      }

      id = R.id.tvSecurityQuestionStatus;
      TextView tvSecurityQuestionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSecurityQuestionStatus == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast throws ClassCastException if
      // the root is not a CoordinatorLayout.
      return new ActivityAppLockSettingsBinding((CoordinatorLayout) rootView, dividerBiometric,
          dividerChangePin, dividerLockTimeout, layoutAppLock, layoutBiometric, layoutChangePin,
          layoutLockTimeout, layoutSecurityQuestion, switchAppLock, switchBiometric, toolbar,
          tvLockTimeoutValue, tvSecurityQuestionStatus);
    }
    // getResourceName turns the numeric id into its full package:type/entry form so the message
    // names the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    // The resolved name is appended to the message, which for a failed toolbar lookup ends in
    // id/toolbar.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
