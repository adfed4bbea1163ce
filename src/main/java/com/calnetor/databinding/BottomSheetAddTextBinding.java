/*
 * Gives typed access to the add-text bottom sheet: a text input, close and done controls, and two
 * RecyclerViews for colors and fonts. The inflate overloads produce the view tree and pass it to
 * bind. bind resolves all five views in field order and constructs the binding only when every one
 * is present. The binding holds references only and configures none of the views.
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

import com.calnetor.R;

public final class BottomSheetAddTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCloseText;

  /**
   * A TextView rather than a button. bind's typed local means the layout's view with this id must
   * be a TextView or subclass, otherwise the assignment throws ClassCastException.
   */
  @NonNull
  public final TextView btnDoneText;

  @NonNull
  public final EditText etTextInput;

  @NonNull
  public final RecyclerView rvColors;

  @NonNull
  public final RecyclerView rvFonts;

  private BottomSheetAddTextBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCloseText, @NonNull TextView btnDoneText,
      @NonNull EditText etTextInput, @NonNull RecyclerView rvColors,
      @NonNull RecyclerView rvFonts) {
    this.rootView = rootView;
    this.btnCloseText = btnCloseText;
    this.btnDoneText = btnDoneText;
    this.etTextInput = etTextInput;
    this.rvColors = rvColors;
    this.rvFonts = rvFonts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetAddTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetAddTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root take the parent's layout
    // params. addView then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_add_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetAddTextBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.btnCloseText;
      ImageButton btnCloseText = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseText == null) {
        break missingId;
      }

      id = R.id.btnDoneText;
      TextView btnDoneText = ViewBindings.findChildViewById(rootView, id);
      if (btnDoneText == null) {
        break missingId;
      }

      id = R.id.etTextInput;
      EditText etTextInput = ViewBindings.findChildViewById(rootView, id);
      if (etTextInput == null) {
        break missingId;
      }

      id = R.id.rvColors;
      RecyclerView rvColors = ViewBindings.findChildViewById(rootView, id);
      if (rvColors == null) {
        break missingId;
      }

      id = R.id.rvFonts;
      RecyclerView rvFonts = ViewBindings.findChildViewById(rootView, id);
      if (rvFonts == null) {
        break missingId;
      }

      // Only reached after all five lookups succeed. The root cast assumes the layout's top
      // element is a LinearLayout.
      return new BottomSheetAddTextBinding((LinearLayout) rootView, btnCloseText, btnDoneText,
          etTextInput, rvColors, rvFonts);
    }
    // id holds the last value assigned before the break, for example R.id.rvColors when the first
    // three lookups succeeded and the fourth did not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
