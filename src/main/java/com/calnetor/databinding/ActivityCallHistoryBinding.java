/*
 * Gives typed access to the activity_call_history layout: a LinearLayout root and six views inside
 * it. The inflate overloads inflate that layout and pass the root to bind, and bind may also be
 * called on a root inflated elsewhere. bind looks the six views up in a fixed order. It either
 * wraps them in a new instance with final fields or throws, naming the first view it could not
 * find.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calnetor.R;

public final class ActivityCallHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FloatingActionButton fabNewCall;

  @NonNull
  public final LinearLayout layoutEmptyState;

  @NonNull
  public final LottieAnimationView lottieEmptyState;

  @NonNull
  public final RecyclerView rvCallHistory;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after all six lookups have returned non-null views.
   */
  private ActivityCallHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FloatingActionButton fabNewCall,
      @NonNull LinearLayout layoutEmptyState, @NonNull LottieAnimationView lottieEmptyState,
      @NonNull RecyclerView rvCallHistory, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.fabNewCall = fabNewCall;
    this.layoutEmptyState = layoutEmptyState;
    this.lottieEmptyState = lottieEmptyState;
    this.rvCallHistory = rvCallHistory;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. When attachToParent is true the root is added to
    // parent just after, which fails with NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_call_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so when a break leaves the block it still holds the
    // missing view's ID. With bottomNavigation present and fabNewCall absent, id is
    // R.id.fabNewCall and the message names fabNewCall.
    missingId: {
      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.fabNewCall;
      FloatingActionButton fabNewCall = ViewBindings.findChildViewById(rootView, id);
      if (fabNewCall == null) {
        break missingId;
      }

      id = R.id.layoutEmptyState;
      LinearLayout layoutEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyState == null) {
        break missingId;
      }

      id = R.id.lottieEmptyState;
      LottieAnimationView lottieEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (lottieEmptyState == null) {
        break missingId;
      }

      id = R.id.rvCallHistory;
      RecyclerView rvCallHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvCallHistory == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout, or it throws ClassCastException.
      return new ActivityCallHistoryBinding((LinearLayout) rootView, bottomNavigation, fabNewCall,
          layoutEmptyState, lottieEmptyState, rvCallHistory, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so id here is always an ID whose lookup returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
