/*
 * Holds typed references to the root LinearLayout of the bottom_sheet_status_privacy layout and to
 * nine views inside it: three MaterialButtons, four RadioButtons, a RadioGroup and a TextView.
 * Both inflate overloads end in bind, which resolves every id before calling the private
 * constructor, so a returned binding never has a null field. The references are final, so one
 * binding stays tied to one inflated view tree.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.calnetor.R;

public final class BottomSheetStatusPrivacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnApply;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnSelectContacts;

  /**
   * Each RadioButton is found by its own id from the root, so bind does not require these buttons
   * to be children of rgPrivacyOptions.
   */
  @NonNull
  public final RadioButton rbAllContacts;

  @NonNull
  public final RadioButton rbAllExcept;

  @NonNull
  public final RadioButton rbNobody;

  @NonNull
  public final RadioButton rbOnlyShareWith;

  @NonNull
  public final RadioGroup rgPrivacyOptions;

  @NonNull
  public final TextView tvSelectedContacts;

  private BottomSheetStatusPrivacyBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnApply, @NonNull MaterialButton btnCancel,
      @NonNull MaterialButton btnSelectContacts, @NonNull RadioButton rbAllContacts,
      @NonNull RadioButton rbAllExcept, @NonNull RadioButton rbNobody,
      @NonNull RadioButton rbOnlyShareWith, @NonNull RadioGroup rgPrivacyOptions,
      @NonNull TextView tvSelectedContacts) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnCancel = btnCancel;
    this.btnSelectContacts = btnSelectContacts;
    this.rbAllContacts = rbAllContacts;
    this.rbAllExcept = rbAllExcept;
    this.rbNobody = rbNobody;
    this.rbOnlyShareWith = rbOnlyShareWith;
    this.rgPrivacyOptions = rgPrivacyOptions;
    this.tvSelectedContacts = tvSelectedContacts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetStatusPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching; the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetStatusPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the LinearLayout root needed by bind; addView below runs only
    // when attachToParent is true and then requires parent to be non-null.
    View root = inflater.inflate(R.layout.bottom_sheet_status_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetStatusPrivacyBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id set, which is then reported.
    int id;
    // Nine lookups run in field order; a break at any of them leaves id at that step's value, and
    // the closing return keeps the reporting code unreachable otherwise.
    missingId: {
      id = R.id.btnApply;
      MaterialButton btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSelectContacts;
      MaterialButton btnSelectContacts = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectContacts == null) {
        break missingId;
      }

      id = R.id.rbAllContacts;
      RadioButton rbAllContacts = ViewBindings.findChildViewById(rootView, id);
      if (rbAllContacts == null) {
        break missingId;
      }

      id = R.id.rbAllExcept;
      RadioButton rbAllExcept = ViewBindings.findChildViewById(rootView, id);
      if (rbAllExcept == null) {
        break missingId;
      }

      id = R.id.rbNobody;
      RadioButton rbNobody = ViewBindings.findChildViewById(rootView, id);
      if (rbNobody == null) {
        break missingId;
      }

      id = R.id.rbOnlyShareWith;
      RadioButton rbOnlyShareWith = ViewBindings.findChildViewById(rootView, id);
      if (rbOnlyShareWith == null) {
        break missingId;
      }

      id = R.id.rgPrivacyOptions;
      RadioGroup rgPrivacyOptions = ViewBindings.findChildViewById(rootView, id);
      if (rgPrivacyOptions == null) {
        break missingId;
      }

      id = R.id.tvSelectedContacts;
      TextView tvSelectedContacts = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedContacts == null) {
        break missingId;
      }

      // The root cast happens last, after every child lookup has passed, so a non-LinearLayout
      // root still throws ClassCastException.
      return new BottomSheetStatusPrivacyBinding((LinearLayout) rootView, btnApply, btnCancel,
          btnSelectContacts, rbAllContacts, rbAllExcept, rbNobody, rbOnlyShareWith,
          rgPrivacyOptions, tvSelectedContacts);
    }
    // Example: if rbNobody and tvSelectedContacts are both absent, the sixth lookup breaks first
    // and the message names only rbNobody's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
