/*
 * Wraps the wallpaper settings layout, whose root is a CoordinatorLayout, in an object with typed
 * references to its two buttons, its preview image and its toolbar. Both inflate overloads lead
 * into bind. bind resolves every reference once and either returns a fully populated instance or
 * throws. Callers therefore never see a partly filled binding, and every public field is non-null
 * once an instance exists.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.calnetor.R;

public final class ActivityWallpaperSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the return type to
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnChangeWallpaper;

  @NonNull
  public final MaterialButton btnResetWallpaper;

  @NonNull
  public final ImageView ivWallpaperPreview;

  @NonNull
  public final Toolbar toolbar;

  private ActivityWallpaperSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnChangeWallpaper, @NonNull MaterialButton btnResetWallpaper,
      @NonNull ImageView ivWallpaperPreview, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnChangeWallpaper = btnChangeWallpaper;
    this.btnResetWallpaper = btnResetWallpaper;
    this.ivWallpaperPreview = ivWallpaperPreview;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWallpaperSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWallpaperSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here even when attaching, so the parent only supplies layout params. The
    // addView below does the attaching, which requires parent to be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_wallpaper_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWallpaperSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.btnChangeWallpaper;
      MaterialButton btnChangeWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeWallpaper == null) {
        break missingId;
      }

      id = R.id.btnResetWallpaper;
      MaterialButton btnResetWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (btnResetWallpaper == null) {
        break missingId;
      }

      id = R.id.ivWallpaperPreview;
      ImageView ivWallpaperPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivWallpaperPreview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view handed to bind is not a CoordinatorLayout.
      return new ActivityWallpaperSettingsBinding((CoordinatorLayout) rootView, btnChangeWallpaper,
          btnResetWallpaper, ivWallpaperPreview, toolbar);
    }
    // Reached only by a break, so id still holds the resource that failed. For example, it is
    // R.id.ivWallpaperPreview if both buttons were found but the image was not. Its name comes
    // back in package:type/entry form, ending in id/ivWallpaperPreview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
