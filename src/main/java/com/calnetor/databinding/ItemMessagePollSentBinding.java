/*
 * Keeps direct references to the views of the item_message_poll_sent layout, so callers can fill a
 * sent poll message without looking views up again. Both inflate methods build the layout and pass
 * its root to bind. bind finds each required child by id. It then either returns a binding that
 * holds all six or throws, naming the first child it could not find.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class ItemMessagePollSentBinding implements ViewBinding {
  /**
   * This is the layout's top-level view; because bind casts the root it receives to FrameLayout,
   * the layout must have a FrameLayout at its root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutPollOptions;

  @NonNull
  public final CardView messageBubble;

  @NonNull
  public final TextView tvPollQuestion;

  @NonNull
  public final TextView tvPollVotes;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTime;

  private ItemMessagePollSentBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutPollOptions, @NonNull CardView messageBubble,
      @NonNull TextView tvPollQuestion, @NonNull TextView tvPollVotes, @NonNull TextView tvStatus,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.layoutPollOptions = layoutPollOptions;
    this.messageBubble = messageBubble;
    this.tvPollQuestion = tvPollQuestion;
    this.tvPollVotes = tvPollVotes;
    this.tvStatus = tvStatus;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessagePollSentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no layout params from a container and stays unattached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessagePollSentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given here only so the root's layout params are resolved against it; attaching
    // happens separately below, and when attachToParent is true the parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.item_message_poll_sent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessagePollSentBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Views are checked in a fixed order, so if several are absent the exception names the first
      // in this sequence, for example tvStatus when both tvStatus and tvTime are missing.
      id = R.id.layoutPollOptions;
      LinearLayout layoutPollOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutPollOptions == null) {
        break missingId;
      }

      id = R.id.messageBubble;
      CardView messageBubble = ViewBindings.findChildViewById(rootView, id);
      if (messageBubble == null) {
        break missingId;
      }

      id = R.id.tvPollQuestion;
      TextView tvPollQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvPollQuestion == null) {
        break missingId;
      }

      id = R.id.tvPollVotes;
      TextView tvPollVotes = ViewBindings.findChildViewById(rootView, id);
      if (tvPollVotes == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new ItemMessagePollSentBinding((FrameLayout) rootView, layoutPollOptions,
          messageBubble, tvPollQuestion, tvPollVotes, tvStatus, tvTime);
    }
    // Turns the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
