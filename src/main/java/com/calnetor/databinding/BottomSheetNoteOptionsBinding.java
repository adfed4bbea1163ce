/*
 * Holds typed references to the root LinearLayout of the bottom_sheet_note_options layout and to
 * five views inside it. Both inflate overloads inflate that layout and hand its root to bind. bind
 * looks each view up by id and either returns a complete instance or throws, so no returned
 * binding ever carries a null field.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

/**
 * The private constructor leaves bind as the only way to obtain an instance, so the lookups always
 * run first.
 */
public final class BottomSheetNoteOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout optionCopy;

  @NonNull
  public final LinearLayout optionMute;

  @NonNull
  public final LinearLayout optionReport;

  @NonNull
  public final LinearLayout optionViewProfile;

  @NonNull
  public final TextView tvMuteText;

  private BottomSheetNoteOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout optionCopy, @NonNull LinearLayout optionMute,
      @NonNull LinearLayout optionReport, @NonNull LinearLayout optionViewProfile,
      @NonNull TextView tvMuteText) {
    this.rootView = rootView;
    this.optionCopy = optionCopy;
    this.optionMute = optionMute;
    this.optionReport = optionReport;
    this.optionViewProfile = optionViewProfile;
    this.tvMuteText = tvMuteText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetNoteOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so no parent's layout parameters apply to the root and the
    // view is left detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetNoteOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is what bind needs; when attachToParent is true the parent must be non-null for the
    // addView below.
    View root = inflater.inflate(R.layout.bottom_sheet_note_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetNoteOptionsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id set, which is then reported.
    int id;
    // The block ends in a return, so the lines after it run only when one of the breaks leaves it.
    missingId: {
      id = R.id.optionCopy;
      LinearLayout optionCopy = ViewBindings.findChildViewById(rootView, id);
      if (optionCopy == null) {
        break missingId;
      }

      id = R.id.optionMute;
      LinearLayout optionMute = ViewBindings.findChildViewById(rootView, id);
      if (optionMute == null) {
        break missingId;
      }

      id = R.id.optionReport;
      LinearLayout optionReport = ViewBindings.findChildViewById(rootView, id);
      if (optionReport == null) {
        break missingId;
      }

      id = R.id.optionViewProfile;
      LinearLayout optionViewProfile = ViewBindings.findChildViewById(rootView, id);
      if (optionViewProfile == null) {
        break missingId;
      }

      id = R.id.tvMuteText;
      TextView tvMuteText = ViewBindings.findChildViewById(rootView, id);
      if (tvMuteText == null) {
        break missingId;
      }

      return new BottomSheetNoteOptionsBinding((LinearLayout) rootView, optionCopy, optionMute,
          optionReport, optionViewProfile, tvMuteText);
    }
    // Example: if optionReport is absent, id still holds R.id.optionReport here, so the message
    // names that entry; optionCopy and optionMute, already found, are discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
