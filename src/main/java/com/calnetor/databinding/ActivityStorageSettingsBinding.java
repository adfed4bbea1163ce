/*
 * Holds typed references to the views of the storage settings layout so callers avoid repeated id
 * lookups. Either inflate overload builds the view tree and passes its root to bind, which looks
 * up the button, the toolbar and the two text views and throws if any is absent. bind can also be
 * called directly on a tree inflated elsewhere. The resulting object stores the references in
 * final fields and never reassigns them.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.calnetor.R;

public final class ActivityStorageSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the inflated root to LinearLayout, so a
   * layout whose root is another type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClearCache;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvNetworkUsage;

  @NonNull
  public final TextView tvStorageUsage;

  private ActivityStorageSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClearCache, @NonNull Toolbar toolbar,
      @NonNull TextView tvNetworkUsage, @NonNull TextView tvStorageUsage) {
    this.rootView = rootView;
    this.btnClearCache = btnClearCache;
    this.toolbar = toolbar;
    this.tvNetworkUsage = tvNetworkUsage;
    this.tvStorageUsage = tvStorageUsage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStorageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout parameters, and
    // attaching is done by hand below. When attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.activity_storage_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStorageSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnClearCache;
      MaterialButton btnClearCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCache == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvNetworkUsage;
      TextView tvNetworkUsage = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkUsage == null) {
        break missingId;
      }

      id = R.id.tvStorageUsage;
      TextView tvStorageUsage = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageUsage == null) {
        break missingId;
      }

      return new ActivityStorageSettingsBinding((LinearLayout) rootView, btnClearCache, toolbar,
          tvNetworkUsage, tvStorageUsage);
    }
    // Reached only through a break, so id still names the lookup that failed. For example, a
    // missing toolbar after a found btnClearCache leaves id equal to R.id.toolbar, and the message
    // ends in that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
