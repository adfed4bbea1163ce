/*
 * Binds the status privacy contact selection layout: a root CoordinatorLayout with a floating done
 * button, a contacts RecyclerView, a SwipeRefreshLayout and a toolbar. Both inflate overloads
 * inflate the layout and then call bind on the new root. bind checks all four ids before the
 * private constructor runs. The first id that finds no view is named in a NullPointerException,
 * and no binding is returned.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calnetor.R;

/**
 * Status privacy contact selection screen: view binding for R.layout.activity_status_privacy_selection.
 * Instances come only from bind, which checks all 4 child views first.
 */
public final class ActivityStatusPrivacySelectionBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot. It is the view passed to bind, cast to
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Typed as FloatingActionButton, so bind requires that class under this id. Any other view class
   * makes the typed assignment throw ClassCastException.
   */
  @NonNull
  public final FloatingActionButton fabDone;

  @NonNull
  public final RecyclerView rvContacts;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final Toolbar toolbar;

  private ActivityStatusPrivacySelectionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fabDone, @NonNull RecyclerView rvContacts,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.fabDone = fabDone;
    this.rvContacts = rvContacts;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout params and is not attached.
   */
  @NonNull
  public static ActivityStatusPrivacySelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatusPrivacySelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.activity_status_privacy_selection, parent, false);
    // A true attachToParent needs a non-null parent for addView. Attaching here keeps root as the
    // layout's own root for bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatusPrivacySelectionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id tracks the lookup in progress, so a break leaves it naming the missing view. The checks
    // run fabDone, rvContacts, swipeRefresh, toolbar, and only the first absent one is reported.
    missingId: {
      id = R.id.fabDone;
      FloatingActionButton fabDone = ViewBindings.findChildViewById(rootView, id);
      if (fabDone == null) {
        break missingId;
      }

      id = R.id.rvContacts;
      RecyclerView rvContacts = ViewBindings.findChildViewById(rootView, id);
      if (rvContacts == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ActivityStatusPrivacySelectionBinding((CoordinatorLayout) rootView, fabDone,
          rvContacts, swipeRefresh, toolbar);
    }
    // Reached only after a break. getResourceName gives the readable name of the missing id for
    // the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
