/*
 * Wraps the item_wallpaper_theme layout, whose MaterialCardView root contains a preview image and
 * a name label. The inflate overloads produce the tree and delegate to bind. bind verifies both
 * children exist before building the holder. A missing child makes bind throw with the child's
 * resource name instead of returning a partial object.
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

import com.google.android.material.card.MaterialCardView;
import com.calnetor.R;

public final class ItemWallpaperThemeBinding implements ViewBinding {
  /**
   * The MaterialCardView root returned by getRoot.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivWallpaperPreview;

  @NonNull
  public final TextView tvWallpaperName;

  private ItemWallpaperThemeBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ivWallpaperPreview, @NonNull TextView tvWallpaperName) {
    this.rootView = rootView;
    this.ivWallpaperPreview = ivWallpaperPreview;
    this.tvWallpaperName = tvWallpaperName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWallpaperThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWallpaperThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params at inflation. Attachment, when requested, is the
    // explicit addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_wallpaper_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWallpaperThemeBinding bind(@NonNull View rootView) {
    int id;
    // With two lookups, id at the throw is either R.id.ivWallpaperPreview, when the first is
    // missing, or R.id.tvWallpaperName, when only the second is.
    missingId: {
      id = R.id.ivWallpaperPreview;
      ImageView ivWallpaperPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivWallpaperPreview == null) {
        break missingId;
      }

      id = R.id.tvWallpaperName;
      TextView tvWallpaperName = ViewBindings.findChildViewById(rootView, id);
      if (tvWallpaperName == null) {
        break missingId;
      }

      // A root other than MaterialCardView fails this cast with ClassCastException.
      return new ItemWallpaperThemeBinding((MaterialCardView) rootView, ivWallpaperPreview,
          tvWallpaperName);
    }
    // Only a break reaches here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
