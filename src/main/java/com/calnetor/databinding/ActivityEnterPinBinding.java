/*
 * Gives typed, final references to the four views of R.layout.activity_enter_pin plus its
 * LinearLayout root. Both inflate overloads end in bind. bind looks up btnVerify, etPin,
 * progressBar and tvForgotPassword in that order and throws on the first one absent, so a caller
 * gets either a complete binding or an exception.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.calnetor.R;

/**
 * Two-step PIN entry screen: view binding for R.layout.activity_enter_pin.
 * Instances come only from bind, which checks all 4 child views first.
 */
public final class ActivityEnterPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnVerify;

  @NonNull
  public final TextInputEditText etPin;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvForgotPassword;

  private ActivityEnterPinBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnVerify,
      @NonNull TextInputEditText etPin, @NonNull ProgressBar progressBar,
      @NonNull TextView tvForgotPassword) {
    this.rootView = rootView;
    this.btnVerify = btnVerify;
    this.etPin = etPin;
    this.progressBar = progressBar;
    this.tvForgotPassword = tvForgotPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind cast and stored.
    return rootView;
  }

  @NonNull
  public static ActivityEnterPinBinding inflate(@NonNull LayoutInflater inflater) {
    // Behaves the same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnterPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.activity_enter_pin, parent, false);
    // A true attachToParent needs a non-null parent because addView is called on it, and the
    // returned binding is the same either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnterPinBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // If etPin and tvForgotPassword are both absent, the break after the etPin lookup leaves this
    // block with id set to R.id.etPin, so only etPin is named in the exception.
    missingId: {
      id = R.id.btnVerify;
      MaterialButton btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.etPin;
      TextInputEditText etPin = ViewBindings.findChildViewById(rootView, id);
      if (etPin == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvForgotPassword;
      TextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPassword == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ActivityEnterPinBinding((LinearLayout) rootView, btnVerify, etPin, progressBar,
          tvForgotPassword);
    }
    // This runs only after a break, since a complete set of lookups returns from inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
