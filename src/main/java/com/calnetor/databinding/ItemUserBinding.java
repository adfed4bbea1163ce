/*
 * Binds the item_user layout: a CardView root holding a circular profile image, a verified badge,
 * an admin label, a name and a status text. Callers either inflate a fresh tree or bind an
 * existing one. In both cases bind walks the five required IDs and produces the holder only when
 * every one resolves. Otherwise it throws a NullPointerException naming the first absent view.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemUserBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed as CircleImageView, so the view under this ID must be that class or a subclass.
   */
  @NonNull
  public final CircleImageView ivUserImage;

  @NonNull
  public final ImageView ivVerifiedBadge;

  @NonNull
  public final TextView tvAdminLabel;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvUserStatus;

  private ItemUserBinding(@NonNull CardView rootView, @NonNull CircleImageView ivUserImage,
      @NonNull ImageView ivVerifiedBadge, @NonNull TextView tvAdminLabel,
      @NonNull TextView tvUserName, @NonNull TextView tvUserStatus) {
    this.rootView = rootView;
    this.ivUserImage = ivUserImage;
    this.ivVerifiedBadge = ivVerifiedBadge;
    this.tvAdminLabel = tvAdminLabel;
    this.tvUserName = tvUserName;
    this.tvUserStatus = tvUserStatus;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a detached root; nothing is added to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent without attaching keeps the parent's layout params on the root.
    // When the flag is true, the explicit addView attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup jumps out of this block with id set to the ID just tried. If only
    // tvAdminLabel is missing, the badge and image were already found, and the message names
    // tvAdminLabel.
    missingId: {
      id = R.id.ivUserImage;
      CircleImageView ivUserImage = ViewBindings.findChildViewById(rootView, id);
      if (ivUserImage == null) {
        break missingId;
      }

      id = R.id.ivVerifiedBadge;
      ImageView ivVerifiedBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivVerifiedBadge == null) {
        break missingId;
      }

      id = R.id.tvAdminLabel;
      TextView tvAdminLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAdminLabel == null) {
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

      // The root is cast rather than looked up, so a non-CardView root fails with
      // ClassCastException after all children were found.
      return new ItemUserBinding((CardView) rootView, ivUserImage, ivVerifiedBadge, tvAdminLabel,
          tvUserName, tvUserStatus);
    }
    // Reached only via break, never after a successful return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
