/*
 * Wraps the item_nearby_user layout, whose root is a MaterialCardView, with final references to
 * its button, its profile image and four text views. inflate builds the tree and passes it to
 * bind, which checks the six child ids in order. bind builds an instance only when all six are
 * found; otherwise it throws a NullPointerException naming the first missing id.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.calnetor.R;

public final class ItemNearbyUserBinding implements ViewBinding {
  /**
   * Root returned by getRoot. bind casts the incoming view to MaterialCardView, so the root passed
   * to bind must be of that class.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnWave;

  @NonNull
  public final ImageView ivProfileImage;

  @NonNull
  public final TextView tvBio;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvLastSeen;

  @NonNull
  public final TextView tvUserName;

  private ItemNearbyUserBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnWave, @NonNull ImageView ivProfileImage, @NonNull TextView tvBio,
      @NonNull TextView tvDistance, @NonNull TextView tvLastSeen, @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.btnWave = btnWave;
    this.ivProfileImage = ivProfileImage;
    this.tvBio = tvBio;
    this.tvDistance = tvDistance;
    this.tvLastSeen = tvLastSeen;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNearbyUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without letting the inflater attach, so the returned root is the card itself. When
   * attachToParent is true, parent must be non-null, because addView is called on it before
   * binding.
   */
  @NonNull
  public static ItemNearbyUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_nearby_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNearbyUserBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block leaves id set to the lookup that returned null. Example: if tvBio
    // is absent, the third lookup breaks and the message after the block names tvBio.
    missingId: {
      id = R.id.btnWave;
      MaterialButton btnWave = ViewBindings.findChildViewById(rootView, id);
      if (btnWave == null) {
        break missingId;
      }

      id = R.id.ivProfileImage;
      ImageView ivProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileImage == null) {
        break missingId;
      }

      id = R.id.tvBio;
      TextView tvBio = ViewBindings.findChildViewById(rootView, id);
      if (tvBio == null) {
        break missingId;
      }

      id = R.id.tvDistance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tvLastSeen;
      TextView tvLastSeen = ViewBindings.findChildViewById(rootView, id);
      if (tvLastSeen == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      return new ItemNearbyUserBinding((MaterialCardView) rootView, btnWave, ivProfileImage, tvBio,
          tvDistance, tvLastSeen, tvUserName);
    }
    // Runs only after a break and resolves the failed id to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
