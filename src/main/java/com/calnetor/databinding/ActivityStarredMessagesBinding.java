/*
 * Holds typed references to the starred messages layout's root CoordinatorLayout and four child
 * views: a progress bar, a RecyclerView, a toolbar and an empty-state text. Both inflate overloads
 * end in bind, which finds each id under the root. It builds the binding only when all four are
 * present; otherwise it throws a NullPointerException naming the first absent id. Fields are final
 * and set once, so a binding always points at one view tree.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

/**
 * Starred messages screen: view binding for R.layout.activity_starred_messages.
 * Instances come only from bind, which checks all 4 child views first.
 */
public final class ActivityStarredMessagesBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is the view given to bind, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewStarred;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvEmptyState;

  /**
   * Private, so the only way in is bind, after all four lookups have succeeded.
   */
  private ActivityStarredMessagesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerViewStarred,
      @NonNull Toolbar toolbar, @NonNull TextView tvEmptyState) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerViewStarred = recyclerViewStarred;
    this.toolbar = toolbar;
    this.tvEmptyState = tvEmptyState;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent: the root is neither attached nor given parent layout
   * params.
   */
  @NonNull
  public static ActivityStarredMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStarredMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.activity_starred_messages, parent, false);
    // parent must be non-null when this is true. Adding the view here rather than inside inflate
    // keeps root as the layout's own root for bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStarredMessagesBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id always holds the id most recently looked up, so after a break it names the view that was
    // missing. The four checks run in a fixed order, so progressBar is reported ahead of the
    // others when several are absent.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewStarred;
      RecyclerView recyclerViewStarred = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewStarred == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvEmptyState;
      TextView tvEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyState == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ActivityStarredMessagesBinding((CoordinatorLayout) rootView, progressBar,
          recyclerViewStarred, toolbar, tvEmptyState);
    }
    // Reached only through a break. The id is converted to its resource name so the message
    // identifies the view by name instead of by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
