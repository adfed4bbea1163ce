/*
 * Gives typed access to the four child views of the saved account row, including its ImageButton.
 * Both inflate overloads build the tree from the layout and route its root through bind. bind
 * looks the views up in the order btnMore, ivAvatar, tvNotificationStatus, tvUserName. It calls
 * the private constructor only after all four are found, so the final fields are set once and are
 * never null.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;
import com.calnetor.R;

/**
 * Saved account row: view binding for R.layout.item_saved_account.
 * Instances come only from bind, which checks all 4 child views first.
 */
public final class ItemSavedAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final TextView tvNotificationStatus;

  @NonNull
  public final TextView tvUserName;

  private ItemSavedAccountBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnMore,
      @NonNull CircleImageView ivAvatar, @NonNull TextView tvNotificationStatus,
      @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.ivAvatar = ivAvatar;
    this.tvNotificationStatus = tvNotificationStatus;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returned as LinearLayout rather than View, which narrows the ViewBinding contract.
    return rootView;
  }

  @NonNull
  public static ItemSavedAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSavedAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.item_saved_account, parent, false);
    // When true, a non-null parent is required; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSavedAccountBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is assigned before each lookup, so after a break it holds the failing id; with btnMore
    // and tvUserName both absent, only btnMore is reported because it is tried first.
    missingId: {
      id = R.id.btnMore;
      // The generic lookup result is cast to ImageButton on assignment, so a different view type
      // with this id throws ClassCastException.
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tvNotificationStatus;
      TextView tvNotificationStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationStatus == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ItemSavedAccountBinding((LinearLayout) rootView, btnMore, ivAvatar,
          tvNotificationStatus, tvUserName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
