/*
 * Binds the more-options bottom sheet, a LinearLayout with edit, forward and star entries held as
 * TextViews. bind finds the three entries in order and builds the binding only when all exist.
 * Otherwise it throws with the first missing id's name.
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

public final class BottomSheetMoreOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The options are TextViews, so the layout's elements with these ids must be TextView or a
   * subclass.
   */
  @NonNull
  public final TextView optionEdit;

  @NonNull
  public final TextView optionForward;

  @NonNull
  public final TextView optionStar;

  private BottomSheetMoreOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView optionEdit, @NonNull TextView optionForward,
      @NonNull TextView optionStar) {
    this.rootView = rootView;
    this.optionEdit = optionEdit;
    this.optionForward = optionForward;
    this.optionStar = optionStar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetMoreOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetMoreOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching so that inflate returns the sheet's own root, not the
    // parent. addView then attaches it, and needs a non-null parent to do so.
    View root = inflater.inflate(R.layout.bottom_sheet_more_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetMoreOptionsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      // Order matters only for the error: with optionForward and optionStar both absent,
      // optionForward is reported.
      id = R.id.optionEdit;
      TextView optionEdit = ViewBindings.findChildViewById(rootView, id);
      if (optionEdit == null) {
        break missingId;
      }

      id = R.id.optionForward;
      TextView optionForward = ViewBindings.findChildViewById(rootView, id);
      if (optionForward == null) {
        break missingId;
      }

      id = R.id.optionStar;
      TextView optionStar = ViewBindings.findChildViewById(rootView, id);
      if (optionStar == null) {
        break missingId;
      }

      return new BottomSheetMoreOptionsBinding((LinearLayout) rootView, optionEdit, optionForward,
          optionStar);
    }
    // Runs only after a break, so id is the id of the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
