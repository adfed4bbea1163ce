/*
 * Holds typed references to the root LinearLayout of the bottom_sheet_viewers layout and to its
 * RecyclerView and TextView. The inflate overloads inflate the layout and pass its root to bind,
 * which finds both ids or throws naming the first absent one.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class BottomSheetViewersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvViewers;

  @NonNull
  public final TextView tvTitle;

  private BottomSheetViewersBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvViewers, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvViewers = rvViewers;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetViewersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetViewersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root, not the parent, reaches bind; a true
    // attachToParent requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.bottom_sheet_viewers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetViewersBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id set, which is then reported.
    int id;
    missingId: {
      id = R.id.rvViewers;
      RecyclerView rvViewers = ViewBindings.findChildViewById(rootView, id);
      if (rvViewers == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the cast then requires the root to be a
      // LinearLayout.
      return new BottomSheetViewersBinding((LinearLayout) rootView, rvViewers, tvTitle);
    }
    // Example: a layout lacking rvViewers reports R.id.rvViewers and never looks for tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
