/*
 * Binds the group row layout: a root LinearLayout with the group image, a pin icon, and texts for
 * group name, last message, member count and time. The inflate overloads create a row and call
 * bind on its root. For list rows, passing the list as parent with attachToParent false gives the
 * row layout params without attaching it. bind checks all six ids before the private constructor
 * runs. The first id that finds no view is named in a NullPointerException.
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

import de.hdodenhof.circleimageview.CircleImageView;
import com.calnetor.R;

/**
 * Group row in the chat list: view binding for R.layout.item_group.
 * Instances come only from bind, which checks all 6 child views first.
 */
public final class ItemGroupBinding implements ViewBinding {
  /**
   * Private and returned by getRoot. It is the same view bind received, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as CircleImageView, while ivPinIcon is a plain ImageView. Each must match its declared
   * class in the layout, or the typed lookup in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView ivGroupImage;

  @NonNull
  public final ImageView ivPinIcon;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final TextView tvLastMessage;

  @NonNull
  public final TextView tvMemberCount;

  @NonNull
  public final TextView tvTime;

  /**
   * Private, so every instance comes from bind after all six lookups succeeded.
   */
  private ItemGroupBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView ivGroupImage,
      @NonNull ImageView ivPinIcon, @NonNull TextView tvGroupName, @NonNull TextView tvLastMessage,
      @NonNull TextView tvMemberCount, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.ivGroupImage = ivGroupImage;
    this.ivPinIcon = ivPinIcon;
    this.tvGroupName = tvGroupName;
    this.tvLastMessage = tvLastMessage;
    this.tvMemberCount = tvMemberCount;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and false, so the row gets no parent layout params and stays
   * detached.
   */
  @NonNull
  public static ItemGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.item_group, parent, false);
    // A true attachToParent requires a non-null parent for addView. Attaching after inflation
    // keeps root as the row's own root for bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is assigned before each of the six lookups, so after a break it names the view that came
    // back null. For example, if tvMemberCount and tvTime are both missing, only tvMemberCount is
    // reported because it is checked first.
    missingId: {
      id = R.id.ivGroupImage;
      CircleImageView ivGroupImage = ViewBindings.findChildViewById(rootView, id);
      if (ivGroupImage == null) {
        break missingId;
      }

      id = R.id.ivPinIcon;
      ImageView ivPinIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPinIcon == null) {
        break missingId;
      }

      id = R.id.tvGroupName;
      TextView tvGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      id = R.id.tvLastMessage;
      TextView tvLastMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLastMessage == null) {
        break missingId;
      }

      id = R.id.tvMemberCount;
      TextView tvMemberCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberCount == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ItemGroupBinding((LinearLayout) rootView, ivGroupImage, ivPinIcon, tvGroupName,
          tvLastMessage, tvMemberCount, tvTime);
    }
    // Reached only through a break. The id is turned into its resource name so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
