/*
 * Holds typed references to the root LinearLayout of the bottom_sheet_premium_emoji_picker layout
 * and to ten views inside it: eight ImageButtons, a LinearLayout and a RecyclerView. The inflate
 * overloads inflate that layout and pass the root to bind, and bind is the only path to an
 * instance because the constructor is private. bind checks every id before it builds anything, so
 * a returned binding has all ten fields set, and a missing view ends in an exception rather than a
 * partly filled object.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class BottomSheetPremiumEmojiPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCatActivities;

  @NonNull
  public final ImageButton btnCatFlags;

  @NonNull
  public final ImageButton btnCatFood;

  @NonNull
  public final ImageButton btnCatNature;

  @NonNull
  public final ImageButton btnCatPeople;

  @NonNull
  public final ImageButton btnCatRecent;

  @NonNull
  public final ImageButton btnCatSmileys;

  @NonNull
  public final ImageButton btnCatSymbols;

  /**
   * Found by its own id like the buttons; bind does not check that the buttons sit inside this
   * layout.
   */
  @NonNull
  public final LinearLayout layoutCategories;

  @NonNull
  public final RecyclerView rvEmojis;

  private BottomSheetPremiumEmojiPickerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCatActivities, @NonNull ImageButton btnCatFlags,
      @NonNull ImageButton btnCatFood, @NonNull ImageButton btnCatNature,
      @NonNull ImageButton btnCatPeople, @NonNull ImageButton btnCatRecent,
      @NonNull ImageButton btnCatSmileys, @NonNull ImageButton btnCatSymbols,
      @NonNull LinearLayout layoutCategories, @NonNull RecyclerView rvEmojis) {
    this.rootView = rootView;
    this.btnCatActivities = btnCatActivities;
    this.btnCatFlags = btnCatFlags;
    this.btnCatFood = btnCatFood;
    this.btnCatNature = btnCatNature;
    this.btnCatPeople = btnCatPeople;
    this.btnCatRecent = btnCatRecent;
    this.btnCatSmileys = btnCatSmileys;
    this.btnCatSymbols = btnCatSymbols;
    this.layoutCategories = layoutCategories;
    this.rvEmojis = rvEmojis;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetPremiumEmojiPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument inflate with no parent and no attaching; the root then gets
    // no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetPremiumEmojiPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind casts; parent is
    // still used for layout parameters, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_premium_emoji_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetPremiumEmojiPickerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id set, which is then reported.
    int id;
    // Lookups run in field order and stop at the first miss; the block's final return means the
    // reporting lines below are reached only through a break.
    missingId: {
      id = R.id.btnCatActivities;
      ImageButton btnCatActivities = ViewBindings.findChildViewById(rootView, id);
      if (btnCatActivities == null) {
        break missingId;
      }

      id = R.id.btnCatFlags;
      ImageButton btnCatFlags = ViewBindings.findChildViewById(rootView, id);
      if (btnCatFlags == null) {
        break missingId;
      }

      id = R.id.btnCatFood;
      ImageButton btnCatFood = ViewBindings.findChildViewById(rootView, id);
      if (btnCatFood == null) {
        break missingId;
      }

      id = R.id.btnCatNature;
      ImageButton btnCatNature = ViewBindings.findChildViewById(rootView, id);
      if (btnCatNature == null) {
        break missingId;
      }

      id = R.id.btnCatPeople;
      ImageButton btnCatPeople = ViewBindings.findChildViewById(rootView, id);
      if (btnCatPeople == null) {
        break missingId;
      }

      id = R.id.btnCatRecent;
      ImageButton btnCatRecent = ViewBindings.findChildViewById(rootView, id);
      if (btnCatRecent == null) {
        break missingId;
      }

      id = R.id.btnCatSmileys;
      ImageButton btnCatSmileys = ViewBindings.findChildViewById(rootView, id);
      if (btnCatSmileys == null) {
        break missingId;
      }

      id = R.id.btnCatSymbols;
      ImageButton btnCatSymbols = ViewBindings.findChildViewById(rootView, id);
      if (btnCatSymbols == null) {
        break missingId;
      }

      id = R.id.layoutCategories;
      LinearLayout layoutCategories = ViewBindings.findChildViewById(rootView, id);
      if (layoutCategories == null) {
        break missingId;
      }

      id = R.id.rvEmojis;
      RecyclerView rvEmojis = ViewBindings.findChildViewById(rootView, id);
      if (rvEmojis == null) {
        break missingId;
      }

      // The cast runs only after all ten lookups succeed, so a root that is not a LinearLayout
      // surfaces as a ClassCastException here rather than a missing-view error.
      return new BottomSheetPremiumEmojiPickerBinding((LinearLayout) rootView, btnCatActivities,
          btnCatFlags, btnCatFood, btnCatNature, btnCatPeople, btnCatRecent, btnCatSmileys,
          btnCatSymbols, layoutCategories, rvEmojis);
    }
    // Example: with both btnCatFood and rvEmojis absent, the third lookup breaks first and id
    // holds R.id.btnCatFood, so only that name appears; rvEmojis is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
