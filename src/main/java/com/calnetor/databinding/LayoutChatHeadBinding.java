/*
 * Binds layout_chat_head: a FrameLayout root containing a CardView container, a circular profile
 * image and a badge text. inflate creates the tree, and bind locates the three children in order.
 * The holder is built only when all three exist. Layout IDs are snake_case while fields are
 * camelCase, so R.id.chat_head_badge is stored as chatHeadBadge.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class LayoutChatHeadBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A TextView found under R.id.chat_head_badge.
   */
  @NonNull
  public final TextView chatHeadBadge;

  /**
   * Found by its own ID like the other children, so it is a descendant of the root and distinct
   * from it.
   */
  @NonNull
  public final CardView chatHeadContainer;

  @NonNull
  public final CircleImageView chatHeadProfileImage;

  private LayoutChatHeadBinding(@NonNull FrameLayout rootView, @NonNull TextView chatHeadBadge,
      @NonNull CardView chatHeadContainer, @NonNull CircleImageView chatHeadProfileImage) {
    this.rootView = rootView;
    this.chatHeadBadge = chatHeadBadge;
    this.chatHeadContainer = chatHeadContainer;
    this.chatHeadProfileImage = chatHeadProfileImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against the parent for layout params, but attachment waits for the
    // explicit check below. A true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_chat_head, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatHeadBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is badge, container, image. With the badge present but the container missing,
    // id stays R.id.chat_head_container and the image search is skipped.
    missingId: {
      id = R.id.chat_head_badge;
      TextView chatHeadBadge = ViewBindings.findChildViewById(rootView, id);
      if (chatHeadBadge == null) {
        break missingId;
      }

      id = R.id.chat_head_container;
      CardView chatHeadContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatHeadContainer == null) {
        break missingId;
      }

      id = R.id.chat_head_profile_image;
      CircleImageView chatHeadProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (chatHeadProfileImage == null) {
        break missingId;
      }

      // Requires a FrameLayout root; any other root class raises ClassCastException.
      return new LayoutChatHeadBinding((FrameLayout) rootView, chatHeadBadge, chatHeadContainer,
          chatHeadProfileImage);
    }
    // The exception text carries the resource name of the first missing ID, as a string such as
    // com.calnetor:id/chat_head_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
