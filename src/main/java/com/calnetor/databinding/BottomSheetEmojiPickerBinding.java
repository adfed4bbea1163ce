/*
 * Binds the emoji picker bottom sheet, a LinearLayout holding a single RecyclerView. With only one
 * child to find, bind checks it directly instead of using a labeled block. It then returns the
 * binding or throws.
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

import com.calnetor.R;

public final class BottomSheetEmojiPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvEmoji;

  private BottomSheetEmojiPickerBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvEmoji) {
    this.rootView = rootView;
    this.rvEmoji = rvEmoji;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetEmojiPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetEmojiPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_emoji_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetEmojiPickerBinding bind(@NonNull View rootView) {
    // A null result means the inflated tree has no view with this id. The message then names it,
    // with a name ending in id/rvEmoji.
    int id = R.id.rvEmoji;
    RecyclerView rvEmoji = ViewBindings.findChildViewById(rootView, id);
    if (rvEmoji == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          rootView.getResources().getResourceName(id)));
    }

    // The root must be a LinearLayout for this cast to succeed, otherwise ClassCastException is
    // thrown.
    return new BottomSheetEmojiPickerBinding((LinearLayout) rootView, rvEmoji);
  }
}
