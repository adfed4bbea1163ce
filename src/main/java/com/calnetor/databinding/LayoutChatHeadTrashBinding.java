/*
 * Binds layout_chat_head_trash, a FrameLayout root with a single required icon view. inflate
 * produces the tree and bind looks up that one child. bind either returns the holder or throws
 * naming the icon's ID.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class LayoutChatHeadTrashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView chatHeadTrashIcon;

  private LayoutChatHeadTrashBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView chatHeadTrashIcon) {
    this.rootView = rootView;
    this.chatHeadTrashIcon = chatHeadTrashIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatHeadTrashBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a root with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatHeadTrashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params; a true flag adds the root explicitly and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_chat_head_trash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatHeadTrashBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, the break can only leave id as R.id.chat_head_trash_icon.
    missingId: {
      id = R.id.chat_head_trash_icon;
      ImageView chatHeadTrashIcon = ViewBindings.findChildViewById(rootView, id);
      if (chatHeadTrashIcon == null) {
        break missingId;
      }

      // The cast enforces that the root is a FrameLayout.
      return new LayoutChatHeadTrashBinding((FrameLayout) rootView, chatHeadTrashIcon);
    }
    // Reached only when the icon was not found beneath the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
