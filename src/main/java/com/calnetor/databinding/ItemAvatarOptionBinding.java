/*
 * Binds the item_avatar_option layout, a MaterialCardView root with an ImageView child named
 * ivOptionPreview, to typed fields. inflate builds the view tree and hands it to bind, which
 * resolves the child and throws with that ID's resource name if the layout lacks it. The card root
 * also serves as the public cardOption field, so cardOption and getRoot() return the same object.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.calnetor.R;

public final class ItemAvatarOptionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardOption;

  @NonNull
  public final ImageView ivOptionPreview;

  private ItemAvatarOptionBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardOption, @NonNull ImageView ivOptionPreview) {
    this.rootView = rootView;
    this.cardOption = cardOption;
    this.ivOptionPreview = ivOptionPreview;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAvatarOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAvatarOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only to size the root here; attaching happens below, and only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_avatar_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAvatarOptionBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // The root cast comes first, so a root of another type throws ClassCastException before the
      // child lookup runs.
      MaterialCardView cardOption = (MaterialCardView) rootView;

      id = R.id.ivOptionPreview;
      ImageView ivOptionPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivOptionPreview == null) {
        break missingId;
      }

      return new ItemAvatarOptionBinding((MaterialCardView) rootView, cardOption, ivOptionPreview);
    }
    // Only one ID is checked, so reaching this line means id is R.id.ivOptionPreview;
    // getResourceName turns it into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
