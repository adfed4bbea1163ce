/*
 * Holds typed references to the root LinearLayout of the bottom_sheet_select_contacts layout and
 * to six views inside it, including a Material Components MaterialButton, an EditText and a
 * RecyclerView. The inflate overloads inflate that layout and pass its root to bind. bind, the
 * only caller of the private constructor, looks up all six ids in field order and either returns a
 * complete binding or throws for the first one missing.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.calnetor.R;

public final class BottomSheetSelectContactsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final MaterialButton btnDone;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RecyclerView rvContacts;

  @NonNull
  public final TextView tvSelectedCount;

  @NonNull
  public final TextView tvTitle;

  private BottomSheetSelectContactsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnClose, @NonNull MaterialButton btnDone, @NonNull EditText etSearch,
      @NonNull RecyclerView rvContacts, @NonNull TextView tvSelectedCount,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnDone = btnDone;
    this.etSearch = etSearch;
    this.rvContacts = rvContacts;
    this.tvSelectedCount = tvSelectedCount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetSelectContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetSelectContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so bind receives the layout root; parent only shapes its
    // layout parameters unless attachToParent asks for addView, which needs parent non-null.
    View root = inflater.inflate(R.layout.bottom_sheet_select_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetSelectContactsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id set, which is then reported.
    int id;
    // Order of the checks matches the field order, and the block ends with a return, so the
    // reporting lines below are reached only through a break.
    missingId: {
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnDone;
      // The generic lookup result is cast to MaterialButton on this assignment, so a view of
      // another class under this id throws ClassCastException here instead of breaking out.
      MaterialButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.rvContacts;
      RecyclerView rvContacts = ViewBindings.findChildViewById(rootView, id);
      if (rvContacts == null) {
        break missingId;
      }

      id = R.id.tvSelectedCount;
      TextView tvSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCount == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new BottomSheetSelectContactsBinding((LinearLayout) rootView, btnClose, btnDone,
          etSearch, rvContacts, tvSelectedCount, tvTitle);
    }
    // Example: if etSearch is absent, the third lookup breaks with id equal to R.id.etSearch, and
    // rvContacts, tvSelectedCount and tvTitle are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
