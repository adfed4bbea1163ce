/*
 * Wraps the item_new_chat_action layout, rooted at a LinearLayout, with final references to its
 * two images and its title text. inflate produces the tree, and bind resolves the three ids in
 * order. bind returns an instance only when each id is present; otherwise it throws a
 * NullPointerException that names the first missing id.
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

public final class ItemNewChatActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivActionIcon;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final TextView tvActionTitle;

  private ItemNewChatActionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivActionIcon, @NonNull ImageView ivQrCode,
      @NonNull TextView tvActionTitle) {
    this.rootView = rootView;
    this.ivActionIcon = ivActionIcon;
    this.ivQrCode = ivQrCode;
    this.tvActionTitle = tvActionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No-parent shortcut: the root is neither attached nor given layout parameters by a parent, so
   * the caller must add getRoot to a hierarchy.
   */
  @NonNull
  public static ItemNewChatActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewChatActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_new_chat_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewChatActionBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out with id still set to it. Example: if ivQrCode is missing,
    // the second lookup breaks and tvActionTitle is never checked.
    missingId: {
      id = R.id.ivActionIcon;
      ImageView ivActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivActionIcon == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.tvActionTitle;
      TextView tvActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The cast requires rootView to be a
      // LinearLayout.
      return new ItemNewChatActionBinding((LinearLayout) rootView, ivActionIcon, ivQrCode,
          tvActionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
