/*
 * Gives typed access to the LinearLayout root of the activity_change_dob layout and four views
 * inside it. inflate inflates the layout and calls bind. bind finds the four views in order and
 * either builds the binding or throws for the first one missing.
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

public final class ActivityChangeDobBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLastChanged;

  @NonNull
  public final TextView tvSelectedDate;

  /**
   * Private, so the four fields are always set from views that bind has found.
   */
  private ActivityChangeDobBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnSave,
      @NonNull Toolbar toolbar, @NonNull TextView tvLastChanged, @NonNull TextView tvSelectedDate) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.toolbar = toolbar;
    this.tvLastChanged = tvLastChanged;
    this.tvSelectedDate = tvSelectedDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeDobBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without parent layout parameters and left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeDobBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. A true attachToParent adds the root to parent afterwards and
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_change_dob, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeDobBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups stop at the first null, and id then names that view. For example, a missing btnSave
    // gives "Missing required view with ID: com.calnetor:id/btnSave".
    missingId: {
      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // Reached only when btnSave was found; a missing btnSave means toolbar and the rest are
      // never looked up.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvLastChanged;
      TextView tvLastChanged = ViewBindings.findChildViewById(rootView, id);
      if (tvLastChanged == null) {
        break missingId;
      }

      id = R.id.tvSelectedDate;
      TextView tvSelectedDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedDate == null) {
        break missingId;
      }

      // Throws ClassCastException unless the layout's root view is a LinearLayout.
      return new ActivityChangeDobBinding((LinearLayout) rootView, btnSave, toolbar, tvLastChanged,
          tvSelectedDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName expands the int ID into its full resource name, so the message can show
    // which view was missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
