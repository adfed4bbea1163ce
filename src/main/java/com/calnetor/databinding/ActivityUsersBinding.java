/*
 * Binds the users layout, a recycler view, a swipe-refresh container, a tab layout and a toolbar,
 * to final typed fields on one object. Inflation goes through inflate, which hands the new root to
 * bind. bind resolves each id and throws on the first one missing, so every field is non-null once
 * construction succeeds.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.calnetor.R;

public final class ActivityUsersBinding implements ViewBinding {
  /**
   * Set from the view passed to bind after a cast to CoordinatorLayout. A layout with a different
   * root type fails with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewUsers;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshUsers;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivityUsersBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView recyclerViewUsers, @NonNull SwipeRefreshLayout swipeRefreshUsers,
      @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerViewUsers = recyclerViewUsers;
    this.swipeRefreshUsers = swipeRefreshUsers;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false supplies layout parameters without attaching. The addView below
    // attaches only when asked, and it needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.activity_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUsersBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in the order recyclerViewUsers, swipeRefreshUsers, tabLayout, toolbar. If both
    // tabLayout and toolbar are absent, the error names tabLayout.
    missingId: {
      id = R.id.recyclerViewUsers;
      RecyclerView recyclerViewUsers = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewUsers == null) {
        break missingId;
      }

      id = R.id.swipeRefreshUsers;
      SwipeRefreshLayout swipeRefreshUsers = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshUsers == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityUsersBinding((CoordinatorLayout) rootView, recyclerViewUsers,
          swipeRefreshUsers, tabLayout, toolbar);
    }
    // id is assigned before each search, so after a break it holds the resource whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
