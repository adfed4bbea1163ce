/*
 * Gives typed access to the six child views of the received poll message row, with a FrameLayout
 * as root. inflate builds the tree and hands its root to bind. bind resolves the views in a fixed
 * order and calls the private constructor only when all six are found, so every field is set once
 * and is non-null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;
import com.calnetor.R;

/**
 * Received poll message row: view binding for R.layout.item_message_poll_received.
 * Instances come only from bind, which checks all 6 child views first.
 */
public final class ItemMessagePollReceivedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final LinearLayout layoutPollOptions;

  @NonNull
  public final TextView tvPollQuestion;

  @NonNull
  public final TextView tvPollVotes;

  @NonNull
  public final TextView tvSenderName;

  @NonNull
  public final TextView tvTime;

  private ItemMessagePollReceivedBinding(@NonNull FrameLayout rootView,
      @NonNull CircleImageView ivAvatar, @NonNull LinearLayout layoutPollOptions,
      @NonNull TextView tvPollQuestion, @NonNull TextView tvPollVotes,
      @NonNull TextView tvSenderName, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.layoutPollOptions = layoutPollOptions;
    this.tvPollQuestion = tvPollQuestion;
    this.tvPollVotes = tvPollVotes;
    this.tvSenderName = tvSenderName;
    this.tvTime = tvTime;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, so callers get the root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessagePollReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessagePollReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.item_message_poll_received, parent, false);
    // attachToParent true needs a parent; a null one makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessagePollReceivedBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each step stores the id before looking it up, so a break leaves id pointing at the first
    // absent view; for example, if only tvTime is absent, five lookups pass and the message names
    // tvTime.
    missingId: {
      id = R.id.ivAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.layoutPollOptions;
      // A view with this id that is not a LinearLayout throws ClassCastException on assignment,
      // since the generic result takes the local's type.
      LinearLayout layoutPollOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutPollOptions == null) {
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

      id = R.id.tvSenderName;
      TextView tvSenderName = ViewBindings.findChildViewById(rootView, id);
      if (tvSenderName == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ItemMessagePollReceivedBinding((FrameLayout) rootView, ivAvatar, layoutPollOptions,
          tvPollQuestion, tvPollVotes, tvSenderName, tvTime);
    }
    // getResourceName turns the failing id into a name of the form package:id/entry, such as
    // package:id/tvTime, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
