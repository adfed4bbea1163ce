/*
 * Gives typed access to the three child views of the selected contact chip. inflate creates the
 * tree and passes its root to bind. bind checks btnRemove, ivAvatar and tvName in that order and
 * calls the private constructor only when all three exist, so the final fields are set once and
 * never null.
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
 * Chip for a selected forward target: view binding for R.layout.item_selected_contact_chip.
 * Instances come only from bind, which checks all 3 child views first.
 */
public final class ItemSelectedContactChipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnRemove;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final TextView tvName;

  private ItemSelectedContactChipBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnRemove, @NonNull CircleImageView ivAvatar, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.btnRemove = btnRemove;
    this.ivAvatar = ivAvatar;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectedContactChipBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectedContactChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.item_selected_contact_chip, parent, false);
    // Passing true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectedContactChipBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is updated before every lookup, so a break leaves the failing id in it; if ivAvatar and
    // tvName are both absent, ivAvatar is reported.
    missingId: {
      id = R.id.btnRemove;
      // btnRemove is typed ImageView, so any ImageView subclass with this id binds, while any
      // other view type throws ClassCastException.
      ImageView btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ItemSelectedContactChipBinding((LinearLayout) rootView, btnRemove, ivAvatar,
          tvName);
    }
    // Yields a name such as package:id/btnRemove for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
