/*
 * Binds the wallpaper selection layout's RecyclerView and Toolbar to final fields, with inflate
 * creating the view tree and bind checking both ids before building the object. A missing id stops
 * binding with a NullPointerException naming it.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class ActivityWallpaperSelectionBinding implements ViewBinding {
  /**
   * bind casts the root to CoordinatorLayout, so a layout with a different top element fails with
   * ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewThemes;

  @NonNull
  public final Toolbar toolbar;

  private ActivityWallpaperSelectionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView recyclerViewThemes, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerViewThemes = recyclerViewThemes;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWallpaperSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWallpaperSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching so the root gets layout params for that parent,
    // while attachToParent controls the separate addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_wallpaper_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWallpaperSelectionBinding bind(@NonNull View rootView) {
    int id;
    // The toolbar is looked up only after recyclerViewThemes succeeds, so if both are absent the
    // error names recyclerViewThemes.
    missingId: {
      id = R.id.recyclerViewThemes;
      RecyclerView recyclerViewThemes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewThemes == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityWallpaperSelectionBinding((CoordinatorLayout) rootView,
          recyclerViewThemes, toolbar);
    }
    // id still holds whichever lookup failed, and getResourceName converts it to a readable
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
