/*
 * Gives typed access to the message options bottom sheet. It holds a reactions card with six emoji
 * TextViews and a more-emojis icon, plus reply, copy, pin, delete and more rows. bind performs
 * thirteen lookups in a fixed order inside one labeled block, and the first null breaks out to a
 * shared throw. The constructor is called only when every view is found, so each final field is
 * set once and is non-null.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.calnetor.R;

public final class BottomSheetMessageOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The action rows are LinearLayouts, and btnMoreEmojis alone is an ImageView. The layout must
   * match each declared type or bind fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout btnCopy;

  @NonNull
  public final LinearLayout btnDelete;

  @NonNull
  public final LinearLayout btnMore;

  @NonNull
  public final ImageView btnMoreEmojis;

  @NonNull
  public final LinearLayout btnPin;

  @NonNull
  public final LinearLayout btnReply;

  /**
   * Bound as a MaterialCardView from the Material library, so the layout element must be that
   * class or a subclass.
   */
  @NonNull
  public final MaterialCardView cardReactions;

  /**
   * The six emoji entries are plain TextViews, and what each one displays is defined by the
   * layout, not here.
   */
  @NonNull
  public final TextView emojiAngry;

  @NonNull
  public final TextView emojiCry;

  @NonNull
  public final TextView emojiHeart;

  @NonNull
  public final TextView emojiLaugh;

  @NonNull
  public final TextView emojiThumbsUp;

  @NonNull
  public final TextView emojiWow;

  /**
   * Takes every view already resolved. Being private, it can only be reached through bind, which
   * passes it non-null arguments.
   */
  private BottomSheetMessageOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnCopy, @NonNull LinearLayout btnDelete, @NonNull LinearLayout btnMore,
      @NonNull ImageView btnMoreEmojis, @NonNull LinearLayout btnPin,
      @NonNull LinearLayout btnReply, @NonNull MaterialCardView cardReactions,
      @NonNull TextView emojiAngry, @NonNull TextView emojiCry, @NonNull TextView emojiHeart,
      @NonNull TextView emojiLaugh, @NonNull TextView emojiThumbsUp, @NonNull TextView emojiWow) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnDelete = btnDelete;
    this.btnMore = btnMore;
    this.btnMoreEmojis = btnMoreEmojis;
    this.btnPin = btnPin;
    this.btnReply = btnReply;
    this.cardReactions = cardReactions;
    this.emojiAngry = emojiAngry;
    this.emojiCry = emojiCry;
    this.emojiHeart = emojiHeart;
    this.emojiLaugh = emojiLaugh;
    this.emojiThumbsUp = emojiThumbsUp;
    this.emojiWow = emojiWow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetMessageOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetMessageOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params here, and attachment is done by addView below.
    // Asking to attach with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_message_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetMessageOptionsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      // The thirteen lookups run in field order, so with several views absent the message names
      // the earliest. For example, btnPin is reported before cardReactions.
      id = R.id.btnCopy;
      LinearLayout btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      LinearLayout btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnMore;
      LinearLayout btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnMoreEmojis;
      ImageView btnMoreEmojis = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreEmojis == null) {
        break missingId;
      }

      id = R.id.btnPin;
      LinearLayout btnPin = ViewBindings.findChildViewById(rootView, id);
      if (btnPin == null) {
        break missingId;
      }

      id = R.id.btnReply;
      LinearLayout btnReply = ViewBindings.findChildViewById(rootView, id);
      if (btnReply == null) {
        break missingId;
      }

      // By this point all action rows have been found. The remaining checks cover the reaction
      // card and its six emoji views.
      id = R.id.cardReactions;
      MaterialCardView cardReactions = ViewBindings.findChildViewById(rootView, id);
      if (cardReactions == null) {
        break missingId;
      }

      id = R.id.emojiAngry;
      TextView emojiAngry = ViewBindings.findChildViewById(rootView, id);
      if (emojiAngry == null) {
        break missingId;
      }

      id = R.id.emojiCry;
      TextView emojiCry = ViewBindings.findChildViewById(rootView, id);
      if (emojiCry == null) {
        break missingId;
      }

      id = R.id.emojiHeart;
      TextView emojiHeart = ViewBindings.findChildViewById(rootView, id);
      if (emojiHeart == null) {
        break missingId;
      }

      id = R.id.emojiLaugh;
      TextView emojiLaugh = ViewBindings.findChildViewById(rootView, id);
      if (emojiLaugh == null) {
        break missingId;
      }

      id = R.id.emojiThumbsUp;
      TextView emojiThumbsUp = ViewBindings.findChildViewById(rootView, id);
      if (emojiThumbsUp == null) {
        break missingId;
      }

      id = R.id.emojiWow;
      TextView emojiWow = ViewBindings.findChildViewById(rootView, id);
      if (emojiWow == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups return non-null. The root cast requires a
      // LinearLayout at the top of the layout.
      return new BottomSheetMessageOptionsBinding((LinearLayout) rootView, btnCopy, btnDelete,
          btnMore, btnMoreEmojis, btnPin, btnReply, cardReactions, emojiAngry, emojiCry, emojiHeart,
          emojiLaugh, emojiThumbsUp, emojiWow);
    }
    // id still holds the id whose lookup failed, so for a missing emojiWow the message ends in
    // id/emojiWow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
