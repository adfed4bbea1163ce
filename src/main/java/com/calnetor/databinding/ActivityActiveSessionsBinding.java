/*
 * Binds the active-sessions layout to six typed fields under a CoordinatorLayout root: a
 * MaterialCardView, a ProgressBar, a RecyclerView, a Toolbar and two TextViews. inflate creates
 * the view tree and hands it to bind, which resolves every id beneath the root in field order
 * before it constructs anything. A binding therefore either holds all six views or is never
 * created.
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

import com.google.android.material.card.MaterialCardView;
import com.calnetor.R;

public final class ActivityActiveSessionsBinding implements ViewBinding {
  /**
   * Only getRoot exposes the root; it is not one of the looked-up views.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialCardView cardTerminateAll;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvNoSessions;

  @NonNull
  public final TextView tvSessionCount;

  /**
   * Arguments arrive in the order the fields are declared; the two TextView parameters can be
   * swapped without a compile error, so their order matters.
   */
  private ActivityActiveSessionsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialCardView cardTerminateAll, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar,
      @NonNull TextView tvNoSessions, @NonNull TextView tvSessionCount) {
    this.rootView = rootView;
    this.cardTerminateAll = cardTerminateAll;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.tvNoSessions = tvNoSessions;
    this.tvSessionCount = tvSessionCount;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActiveSessionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActiveSessionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false even when a parent is given, so the returned view is the
    // layout root that bind expects; parent only contributes layout parameters.
    View root = inflater.inflate(R.layout.activity_active_sessions, parent, false);
    // Requires a non-null parent when true; the root is added as parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActiveSessionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each lookup sets id first, so a break leaves id naming the view that returned null.
    missingId: {
      id = R.id.cardTerminateAll;
      MaterialCardView cardTerminateAll = ViewBindings.findChildViewById(rootView, id);
      if (cardTerminateAll == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvNoSessions;
      TextView tvNoSessions = ViewBindings.findChildViewById(rootView, id);
      if (tvNoSessions == null) {
        break missingId;
      }

      id = R.id.tvSessionCount;
      TextView tvSessionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionCount == null) {
        break missingId;
      }

      // Runs only after all six lookups succeed; the cast fails with ClassCastException if the
      // root is not a CoordinatorLayout.
      return new ActivityActiveSessionsBinding((CoordinatorLayout) rootView, cardTerminateAll,
          progressBar, recyclerView, toolbar, tvNoSessions, tvSessionCount);
    }
    // A missing tvNoSessions, for instance, gives a message ending with that id's full resource
    // name, and views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
