/*
 * Gives typed access to the views of the authenticator app setup layout. inflate inflates the
 * layout resource and passes its root to bind. bind looks up seven child views by id in a fixed
 * order and hands them, with the root, to the private constructor. It throws if any one is absent,
 * so a constructed binding never holds a null field.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.google.android.material.textfield.TextInputEditText;
import com.calnetor.R;

public final class ActivityAuthAppSetupBinding implements ViewBinding {
  /**
   * Private root, typed as CoordinatorLayout because bind casts to it; callers reach it only
   * through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnFinish;

  /**
   * Bound as TextInputEditText; if the layout declares another type under this id, the generic
   * lookup in bind throws ClassCastException at the assignment.
   */
  @NonNull
  public final TextInputEditText etVerifyCode;

  @NonNull
  public final ImageView ivQRCode;

  @NonNull
  public final MaterialCardView layoutSecretKey;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvSecretKey;

  /**
   * Only bind calls this, after checking each view; the constructor just stores the references.
   */
  private ActivityAuthAppSetupBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnFinish, @NonNull TextInputEditText etVerifyCode,
      @NonNull ImageView ivQRCode, @NonNull MaterialCardView layoutSecretKey,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar, @NonNull TextView tvSecretKey) {
    this.rootView = rootView;
    this.btnFinish = btnFinish;
    this.etVerifyCode = etVerifyCode;
    this.ivQRCode = ivQRCode;
    this.layoutSecretKey = layoutSecretKey;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvSecretKey = tvSecretKey;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthAppSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached and gets no parent-generated layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthAppSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root, which bind needs; the parent,
    // when present, still supplies layout params.
    View root = inflater.inflate(R.layout.activity_auth_app_setup, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    // Runs after addView, so a missing view throws with the root already attached.
    return bind(root);
  }

  @NonNull
  public static ActivityAuthAppSetupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id keeps the last id tried, so after any break the code below the labeled block reports
    // exactly the lookup that failed.
    missingId: {
      // Checked in this order: if btnFinish and tvSecretKey are both missing, the message names
      // btnFinish only.
      id = R.id.btnFinish;
      MaterialButton btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.etVerifyCode;
      TextInputEditText etVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (etVerifyCode == null) {
        break missingId;
      }

      id = R.id.ivQRCode;
      ImageView ivQRCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQRCode == null) {
        break missingId;
      }

      id = R.id.layoutSecretKey;
      MaterialCardView layoutSecretKey = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecretKey == null) {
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

      id = R.id.tvSecretKey;
      TextView tvSecretKey = ViewBindings.findChildViewById(rootView, id);
      if (tvSecretKey == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; throws ClassCastException if the root is
      // not a CoordinatorLayout.
      return new ActivityAuthAppSetupBinding((CoordinatorLayout) rootView, btnFinish, etVerifyCode,
          ivQRCode, layoutSecretKey, progressBar, toolbar, tvSecretKey);
    }
    // Converts the numeric id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
