/*
 * Binds the item_chat layout, a LinearLayout row, to typed fields for its nine children: a pin
 * icon, a CircleImageView avatar, a verified badge, five TextViews and a plain View used as an
 * online indicator. inflate creates the tree and passes it to bind; bind can also wrap a view that
 * was inflated elsewhere. bind resolves the children one at a time in a fixed order, exits at the
 * first missing ID and throws with that ID's resource name. A returned binding therefore has all
 * nine fields non-null.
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

import com.calnetor.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPinIcon;

  @NonNull
  public final CircleImageView ivUserImage;

  @NonNull
  public final ImageView ivVerifiedBadge;

  @NonNull
  public final TextView tvLastMessage;

  @NonNull
  public final TextView tvMissedCallCount;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUnreadCount;

  @NonNull
  public final TextView tvUserName;

  /**
   * Typed only as View, so any widget class with this ID satisfies the lookup and callers get only
   * View methods from this field.
   */
  @NonNull
  public final View viewOnlineIndicator;

  private ItemChatBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPinIcon,
      @NonNull CircleImageView ivUserImage, @NonNull ImageView ivVerifiedBadge,
      @NonNull TextView tvLastMessage, @NonNull TextView tvMissedCallCount, @NonNull TextView tvTime,
      @NonNull TextView tvUnreadCount, @NonNull TextView tvUserName,
      @NonNull View viewOnlineIndicator) {
    this.rootView = rootView;
    this.ivPinIcon = ivPinIcon;
    this.ivUserImage = ivUserImage;
    this.ivVerifiedBadge = ivVerifiedBadge;
    this.tvLastMessage = tvLastMessage;
    this.tvMissedCallCount = tvMissedCallCount;
    this.tvTime = tvTime;
    this.tvUnreadCount = tvUnreadCount;
    this.tvUserName = tvUserName;
    this.viewOnlineIndicator = viewOnlineIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_* attributes have no parent to build params from, and
    // the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Parent is passed only so the inflater can create matching layout params; attaching is done
    // by addView below, and attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.item_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // Order is ivPinIcon, ivUserImage, ivVerifiedBadge, tvLastMessage, tvMissedCallCount,
      // tvTime, tvUnreadCount, tvUserName, viewOnlineIndicator; id is updated before each search
      // so the break reports the right one.
      id = R.id.ivPinIcon;
      ImageView ivPinIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPinIcon == null) {
        break missingId;
      }

      id = R.id.ivUserImage;
      // The generic lookup infers CircleImageView from the variable type, so a view with this ID
      // of another class throws ClassCastException here rather than reporting a missing ID.
      CircleImageView ivUserImage = ViewBindings.findChildViewById(rootView, id);
      if (ivUserImage == null) {
        break missingId;
      }

      id = R.id.ivVerifiedBadge;
      ImageView ivVerifiedBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivVerifiedBadge == null) {
        break missingId;
      }

      id = R.id.tvLastMessage;
      TextView tvLastMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLastMessage == null) {
        break missingId;
      }

      id = R.id.tvMissedCallCount;
      TextView tvMissedCallCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMissedCallCount == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvUnreadCount;
      TextView tvUnreadCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUnreadCount == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.viewOnlineIndicator;
      // Any View matches here, so this step can only fail when no child carries the ID at all.
      View viewOnlineIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewOnlineIndicator == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all nine children are found, so a missing
      // child is reported before a wrong root type.
      return new ItemChatBinding((LinearLayout) rootView, ivPinIcon, ivUserImage, ivVerifiedBadge,
          tvLastMessage, tvMissedCallCount, tvTime, tvUnreadCount, tvUserName, viewOnlineIndicator);
    }
    // Example: if tvTime is the first absent child, the five children before it are found, id is
    // R.id.tvTime at the break, and the message names it; the last three are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
