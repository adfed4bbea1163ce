/*
 * Finds the twelve child views of the activity_register layout and keeps them in final fields
 * under a CoordinatorLayout root. The children are text inputs, a register button, two cards, a
 * progress bar and text views. inflate creates the tree and passes it to bind. bind checks each id
 * in a fixed order and builds the binding only when all of them are present; otherwise it throws
 * naming the first id it could not find.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.calnetor.R;

/**
 * Instances come only from bind, through the private constructor, so no field is ever null or
 * reassigned.
 */
public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * btnGoogle and countryCodeCard are MaterialCardView references, not buttons. Click handling on
   * them goes through the card's View API.
   */
  @NonNull
  public final MaterialCardView btnGoogle;

  @NonNull
  public final MaterialButton btnRegister;

  @NonNull
  public final MaterialCardView countryCodeCard;

  @NonNull
  public final TextInputEditText etConfirmPassword;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etName;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvCountryCode;

  @NonNull
  public final TextView tvCountryFlag;

  @NonNull
  public final TextView tvLogin;

  /**
   * Argument order must match the call in bind. Five parameters share the TextInputEditText type,
   * so a swap still compiles but silently binds the wrong field.
   */
  private ActivityRegisterBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialCardView btnGoogle, @NonNull MaterialButton btnRegister,
      @NonNull MaterialCardView countryCodeCard, @NonNull TextInputEditText etConfirmPassword,
      @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etName,
      @NonNull TextInputEditText etPassword, @NonNull TextInputEditText etPhone,
      @NonNull ProgressBar progressBar, @NonNull TextView tvCountryCode,
      @NonNull TextView tvCountryFlag, @NonNull TextView tvLogin) {
    this.rootView = rootView;
    this.btnGoogle = btnGoogle;
    this.btnRegister = btnRegister;
    this.countryCodeCard = countryCodeCard;
    this.etConfirmPassword = etConfirmPassword;
    this.etEmail = etEmail;
    this.etName = etName;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.progressBar = progressBar;
    this.tvCountryCode = tvCountryCode;
    this.tvCountryFlag = tvCountryFlag;
    this.tvLogin = tvLogin;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the result stays detached until a caller attaches it, for example by
    // setting it as content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so the returned view is the layout root, not the parent.
    // Attaching happens separately and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its ID.
    int id;
    // Each lookup that yields null breaks out with id still set to that lookup's resource id. This
    // skips the return and reaches the throw.
    missingId: {
      id = R.id.btnGoogle;
      // The cast to MaterialCardView happens at this assignment. A view of a different class under
      // btnGoogle throws ClassCastException instead of breaking out.
      MaterialCardView btnGoogle = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogle == null) {
        break missingId;
      }

      id = R.id.btnRegister;
      MaterialButton btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.countryCodeCard;
      MaterialCardView countryCodeCard = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeCard == null) {
        break missingId;
      }

      id = R.id.etConfirmPassword;
      TextInputEditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etName;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etPhone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvCountryCode;
      TextView tvCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryCode == null) {
        break missingId;
      }

      id = R.id.tvCountryFlag;
      TextView tvCountryFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryFlag == null) {
        break missingId;
      }

      // Checked last, so tvLogin is reported only when all eleven earlier ids were found.
      id = R.id.tvLogin;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      // Casting the root happens only after all twelve lookups succeed. A root of another class
      // throws ClassCastException here.
      return new ActivityRegisterBinding((CoordinatorLayout) rootView, btnGoogle, btnRegister,
          countryCodeCard, etConfirmPassword, etEmail, etName, etPassword, etPhone, progressBar,
          tvCountryCode, tvCountryFlag, tvLogin);
    }
    // Converts the id to its package:id/entry name. A missing etEmail, for example, is reported as
    // package:id/etEmail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
