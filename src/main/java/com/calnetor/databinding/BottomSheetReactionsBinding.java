/*
 * Holds typed references to the root CardView of the bottom_sheet_reactions layout and to eight
 * views inside it: one ImageView and seven TextViews. Both inflate overloads finish in bind, which
 * checks every id in field order before the private constructor runs, so any returned binding has
 * all eight fields non-null. The root type here is CardView, not LinearLayout, and getRoot returns
 * it with that type.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class BottomSheetReactionsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView btnMoreReactions;

  /**
   * The seven emoji fields are plain TextViews; bind gives them no content or listeners, only
   * references.
   */
  @NonNull
  public final TextView emojiFire;

  @NonNull
  public final TextView emojiHaha;

  @NonNull
  public final TextView emojiLike;

  @NonNull
  public final TextView emojiLove;

  @NonNull
  public final TextView emojiPray;

  @NonNull
  public final TextView emojiSad;

  @NonNull
  public final TextView emojiWow;

  private BottomSheetReactionsBinding(@NonNull CardView rootView,
      @NonNull ImageView btnMoreReactions, @NonNull TextView emojiFire,
      @NonNull TextView emojiHaha, @NonNull TextView emojiLike, @NonNull TextView emojiLove,
      @NonNull TextView emojiPray, @NonNull TextView emojiSad, @NonNull TextView emojiWow) {
    this.rootView = rootView;
    this.btnMoreReactions = btnMoreReactions;
    this.emojiFire = emojiFire;
    this.emojiHaha = emojiHaha;
    this.emojiLike = emojiLike;
    this.emojiLove = emojiLove;
    this.emojiPray = emojiPray;
    this.emojiSad = emojiSad;
    this.emojiWow = emojiWow;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetReactionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated root detached, with no parent to resolve its layout parameters against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetReactionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the CardView root itself, which bind casts;
    // attaching, if asked for, is done by addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_reactions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetReactionsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id set, which is then reported.
    int id;
    // Each break leaves id at the value of the lookup that failed, and the final return inside
    // means the error path is reached only through a break.
    missingId: {
      id = R.id.btnMoreReactions;
      ImageView btnMoreReactions = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreReactions == null) {
        break missingId;
      }

      id = R.id.emojiFire;
      TextView emojiFire = ViewBindings.findChildViewById(rootView, id);
      if (emojiFire == null) {
        break missingId;
      }

      id = R.id.emojiHaha;
      TextView emojiHaha = ViewBindings.findChildViewById(rootView, id);
      if (emojiHaha == null) {
        break missingId;
      }

      id = R.id.emojiLike;
      TextView emojiLike = ViewBindings.findChildViewById(rootView, id);
      if (emojiLike == null) {
        break missingId;
      }

      id = R.id.emojiLove;
      TextView emojiLove = ViewBindings.findChildViewById(rootView, id);
      if (emojiLove == null) {
        break missingId;
      }

      id = R.id.emojiPray;
      TextView emojiPray = ViewBindings.findChildViewById(rootView, id);
      if (emojiPray == null) {
        break missingId;
      }

      id = R.id.emojiSad;
      TextView emojiSad = ViewBindings.findChildViewById(rootView, id);
      if (emojiSad == null) {
        break missingId;
      }

      id = R.id.emojiWow;
      TextView emojiWow = ViewBindings.findChildViewById(rootView, id);
      if (emojiWow == null) {
        break missingId;
      }

      // The CardView cast comes after all eight lookups, so a root of another type passes the
      // checks and then throws ClassCastException here.
      return new BottomSheetReactionsBinding((CardView) rootView, btnMoreReactions, emojiFire,
          emojiHaha, emojiLike, emojiLove, emojiPray, emojiSad, emojiWow);
    }
    // getResourceName yields the full package:type/entry form; for example a missing emojiLove,
    // the fifth lookup, is reported by that entry's full name after four successful finds are
    // dropped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
