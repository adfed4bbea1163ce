/*
 * Binds the item_contact_new_chat layout, a LinearLayout row with a CircleImageView avatar and
 * name and status TextViews, to typed final fields. Both inflate overloads end in bind, which
 * resolves the three children in order and throws with the resource name of the first one missing.
 * A binding is returned only when all three are found, so its fields are never null.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemContactNewChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView ivUserImage;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvUserStatus;

  private ItemContactNewChatBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView ivUserImage, @NonNull TextView tvUserName,
      @NonNull TextView tvUserStatus) {
    this.rootView = rootView;
    this.ivUserImage = ivUserImage;
    this.tvUserName = tvUserName;
    this.tvUserStatus = tvUserStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactNewChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactNewChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used here only to build layout params; the attach, when asked for, happens below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_contact_new_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactNewChatBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // Lookups go ivUserImage, tvUserName, tvUserStatus; id is set before each search, so at a
      // break it names the view that was not found.
      id = R.id.ivUserImage;
      // The lookup is generic, so a view with this ID that is not a CircleImageView throws
      // ClassCastException here instead of breaking out.
      CircleImageView ivUserImage = ViewBindings.findChildViewById(rootView, id);
      if (ivUserImage == null) {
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

      // The root is cast last, after all children are found, so a missing child is reported before
      // a non-LinearLayout root would fail.
      return new ItemContactNewChatBinding((LinearLayout) rootView, ivUserImage, tvUserName,
          tvUserStatus);
    }
    // Example: if only tvUserStatus is absent, the first two lookups succeed, id is
    // R.id.tvUserStatus, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
