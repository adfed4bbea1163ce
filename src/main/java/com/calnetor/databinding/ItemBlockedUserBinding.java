/*
 * Binds the item_blocked_user layout, a LinearLayout root with an unblock Button, a
 * ShapeableImageView avatar and two TextViews, to typed final fields. inflate creates the tree,
 * optionally attaches it, then calls bind, which is also the entry point for a view inflated
 * elsewhere. bind resolves the four children in a fixed order and either returns a fully populated
 * binding or throws, so no field is ever left null. The stored root is what getRoot() returns.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.calnetor.R;

public final class ItemBlockedUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnUnblock;

  @NonNull
  public final ShapeableImageView ivUserAvatar;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvUserStatus;

  private ItemBlockedUserBinding(@NonNull LinearLayout rootView, @NonNull Button btnUnblock,
      @NonNull ShapeableImageView ivUserAvatar, @NonNull TextView tvUserName,
      @NonNull TextView tvUserStatus) {
    this.rootView = rootView;
    this.btnUnblock = btnUnblock;
    this.ivUserAvatar = ivUserAvatar;
    this.tvUserName = tvUserName;
    this.tvUserStatus = tvUserStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBlockedUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBlockedUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout params from that parent while false defers the attach
    // to addView below; attachToParent with a null parent would fail there.
    View root = inflater.inflate(R.layout.item_blocked_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBlockedUserBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // Lookups run in field order btnUnblock, ivUserAvatar, tvUserName, tvUserStatus; id is
      // assigned before each search, so a break leaves id naming the view that failed.
      id = R.id.btnUnblock;
      Button btnUnblock = ViewBindings.findChildViewById(rootView, id);
      if (btnUnblock == null) {
        break missingId;
      }

      id = R.id.ivUserAvatar;
      ShapeableImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tvUserStatus;
      TextView tvUserStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvUserStatus == null) {
        break missingId;
      }

      // The root is cast only after all four children are found, so a missing child is reported
      // before a wrong root type could raise ClassCastException.
      return new ItemBlockedUserBinding((LinearLayout) rootView, btnUnblock, ivUserAvatar,
          tvUserName, tvUserStatus);
    }
    // Example: if ivUserAvatar is absent, btnUnblock is found, id becomes R.id.ivUserAvatar, its
    // lookup returns null, and the message ends with that ID's resource name; tvUserName and
    // tvUserStatus are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
