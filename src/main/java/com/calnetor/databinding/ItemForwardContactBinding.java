/*
 * Binds the forward target row layout: a root LinearLayout with a circular avatar, a selection
 * overlay image and name and status texts. inflate builds a row and hands the new root to bind.
 * bind can also bind a row view that already exists. bind resolves all four ids first and only
 * then constructs the binding. A missing view raises a NullPointerException with that id's
 * resource name instead of returning a partly empty binding.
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
 * Forward target row (contact or group): view binding for R.layout.item_forward_contact.
 * Instances come only from bind, which checks all 4 child views first.
 */
public final class ItemForwardContactBinding implements ViewBinding {
  /**
   * Exposed through getRoot. It is the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as the CircleImageView class, so the view under this id must be one. Otherwise the
   * typed lookup in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ImageView selectionOverlay;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvStatus;

  private ItemForwardContactBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView ivAvatar, @NonNull ImageView selectionOverlay,
      @NonNull TextView tvName, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.selectionOverlay = selectionOverlay;
    this.tvName = tvName;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so the row is detached and gets no parent layout params.
   */
  @NonNull
  public static ItemForwardContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemForwardContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.item_forward_contact, parent, false);
    // attachToParent true needs a non-null parent. Adding here rather than in inflate keeps root
    // as the row's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemForwardContactBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each lookup first stores its id, so a break leaves id naming the missing view. With ivAvatar
    // checked first and tvStatus last, several gaps report only the earliest.
    missingId: {
      id = R.id.ivAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.selectionOverlay;
      ImageView selectionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (selectionOverlay == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ItemForwardContactBinding((LinearLayout) rootView, ivAvatar, selectionOverlay,
          tvName, tvStatus);
    }
    // Only reachable through a break. getResourceName supplies the readable id name used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
