/*
 * Holds typed references to the root LinearLayout of the bottom_sheet_reaction_viewers layout and
 * to three views inside it: a LinearLayout, a RecyclerView and a TextView. Inflation through
 * either inflate overload ends in bind. bind either returns an instance with all three set or
 * throws, naming the first id it could not find.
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

public final class BottomSheetReactionViewersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout emojiTabsContainer;

  @NonNull
  public final RecyclerView rvReactors;

  @NonNull
  public final TextView tvTotalCount;

  private BottomSheetReactionViewersBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout emojiTabsContainer, @NonNull RecyclerView rvReactors,
      @NonNull TextView tvTotalCount) {
    this.rootView = rootView;
    this.emojiTabsContainer = emojiTabsContainer;
    this.rvReactors = rvReactors;
    this.tvTotalCount = tvTotalCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetReactionViewersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetReactionViewersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached so the call returns the layout root; the parent, if any, supplies
    // layout parameters, and addView below needs it non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_reaction_viewers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetReactionViewersBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id set, which is then reported.
    int id;
    // The three checks run in field order; the return closing the block means the lines after it
    // run only on a break.
    missingId: {
      id = R.id.emojiTabsContainer;
      LinearLayout emojiTabsContainer = ViewBindings.findChildViewById(rootView, id);
      if (emojiTabsContainer == null) {
        break missingId;
      }

      id = R.id.rvReactors;
      RecyclerView rvReactors = ViewBindings.findChildViewById(rootView, id);
      if (rvReactors == null) {
        break missingId;
      }

      id = R.id.tvTotalCount;
      TextView tvTotalCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCount == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout makes this cast throw ClassCastException, even
      // though every child was found.
      return new BottomSheetReactionViewersBinding((LinearLayout) rootView, emojiTabsContainer,
          rvReactors, tvTotalCount);
    }
    // Example: if rvReactors is absent, id holds R.id.rvReactors, the second value set, and
    // tvTotalCount is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
