/*
 * Gives typed access to the banned screen layout, whose root is a LinearLayout with three required
 * child views. inflate inflates the layout resource and passes its root to bind. bind looks the
 * children up by id in order and throws if any is absent.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class ActivityBannedBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, unlike the other bindings' roots, because bind casts the root to that
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnContactSupport;

  @NonNull
  public final TextView tvBanReason;

  @NonNull
  public final TextView tvLogout;

  /**
   * Only bind calls this, with all three views already checked as non-null.
   */
  private ActivityBannedBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnContactSupport, @NonNull TextView tvBanReason,
      @NonNull TextView tvLogout) {
    this.rootView = rootView;
    this.btnContactSupport = btnContactSupport;
    this.tvBanReason = tvBanReason;
    this.tvLogout = tvLogout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBannedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and gets no parent-generated layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBannedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root is returned for bind, while a given parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_banned, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must be non-null, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBannedBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id holds the id of the last lookup, so a break leaves the failing one for the message below.
    missingId: {
      id = R.id.btnContactSupport;
      Button btnContactSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnContactSupport == null) {
        break missingId;
      }

      id = R.id.tvBanReason;
      TextView tvBanReason = ViewBindings.findChildViewById(rootView, id);
      if (tvBanReason == null) {
        break missingId;
      }

      id = R.id.tvLogout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; throws ClassCastException if the root is
      // not a LinearLayout.
      return new ActivityBannedBinding((LinearLayout) rootView, btnContactSupport, tvBanReason,
          tvLogout);
    }
    // getResourceName turns the id into its package:type/entry name, so a missing logout text
    // would be reported as id/tvLogout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
