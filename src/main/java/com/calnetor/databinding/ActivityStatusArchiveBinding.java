/*
 * Binds the status archive layout: a root CoordinatorLayout plus an empty-state LinearLayout, a
 * progress bar, the archive RecyclerView and a toolbar. inflate creates the views and hands the
 * new root to bind. bind can also be called directly on a tree inflated elsewhere. Either way,
 * bind returns a binding only after all four child lookups succeed; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

/**
 * Status archive screen: view binding for R.layout.activity_status_archive.
 * Instances come only from bind, which checks all 4 child views first.
 */
public final class ActivityStatusArchiveBinding implements ViewBinding {
  /**
   * Private, reachable through getRoot. It is the view bind was given, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvArchive;

  @NonNull
  public final Toolbar toolbar;

  private ActivityStatusArchiveBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout layoutEmpty, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvArchive, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.layoutEmpty = layoutEmpty;
    this.progressBar = progressBar;
    this.rvArchive = rvArchive;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the new root has no parent layout params and is attached
   * nowhere.
   */
  @NonNull
  public static ActivityStatusArchiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatusArchiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.activity_status_archive, parent, false);
    // Calling addView with a null parent would fail, so attachToParent true needs a real parent.
    // Attaching after inflating keeps root pointing at the layout's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a CoordinatorLayout holding all four ids, for example one set
   * through setContentView.
   */
  @NonNull
  public static ActivityStatusArchiveBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the failed view. Checks run
    // in the order layoutEmpty, progressBar, rvArchive, toolbar, and only the first gap is
    // reported.
    missingId: {
      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvArchive;
      RecyclerView rvArchive = ViewBindings.findChildViewById(rootView, id);
      if (rvArchive == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ActivityStatusArchiveBinding((CoordinatorLayout) rootView, layoutEmpty,
          progressBar, rvArchive, toolbar);
    }
    // Only a break gets here. getResourceName maps the id to its readable name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
