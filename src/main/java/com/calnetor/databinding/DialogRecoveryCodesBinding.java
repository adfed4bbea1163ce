/*
 * Binds the recovery codes dialog layout, whose root is a LinearLayout rather than a
 * CoordinatorLayout, together with three buttons and a RecyclerView. inflate builds the views and
 * passes the root to bind. bind confirms all four children exist before constructing the binding.
 * Because the root is cast to LinearLayout, bind accepts only trees whose top view is that class;
 * a missing child ends in a NullPointerException naming its id.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.calnetor.R;

/**
 * Recovery codes dialog: view binding for R.layout.dialog_recovery_codes.
 * Instances come only from bind, which checks all 4 child views first.
 */
public final class DialogRecoveryCodesBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, matching the cast in bind and the return type of getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three MaterialButton fields must each be that class in the layout, or the typed lookup in
   * bind throws ClassCastException.
   */
  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnCopy;

  @NonNull
  public final MaterialButton btnDownload;

  @NonNull
  public final RecyclerView rvRecoveryCodes;

  private DialogRecoveryCodesBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnCopy,
      @NonNull MaterialButton btnDownload, @NonNull RecyclerView rvRecoveryCodes) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCopy = btnCopy;
    this.btnDownload = btnDownload;
    this.rvRecoveryCodes = rvRecoveryCodes;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers can use the root directly, for
   * example as a dialog's content view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, leaving the root detached and without parent layout params.
   */
  @NonNull
  public static DialogRecoveryCodesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecoveryCodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.dialog_recovery_codes, parent, false);
    // A true attachToParent requires a non-null parent. Attaching after inflating keeps root as
    // the layout's own root view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecoveryCodesBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each id is stored before its lookup, so after a break id names the view that was null.
    // Checks run btnClose, btnCopy, btnDownload, rvRecoveryCodes, and only the first missing one
    // is reported.
    missingId: {
      id = R.id.btnClose;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnCopy;
      MaterialButton btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnDownload;
      MaterialButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.rvRecoveryCodes;
      RecyclerView rvRecoveryCodes = ViewBindings.findChildViewById(rootView, id);
      if (rvRecoveryCodes == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new DialogRecoveryCodesBinding((LinearLayout) rootView, btnClose, btnCopy, btnDownload,
          rvRecoveryCodes);
    }
    // Only a break leads here. The id's resource name goes into the message so the missing view
    // can be found by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
