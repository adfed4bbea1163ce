/*
 * Holds the eleven views of R.layout.activity_forward_message as typed final fields beside its
 * CoordinatorLayout root. They are a search field, two RecyclerViews with their headers, a
 * horizontal scroll area with a container for selected contacts, an empty-state block, a progress
 * bar, a toolbar and an extended FAB. inflate creates the tree and passes it to bind. bind looks
 * up every field by id in a fixed order and builds the binding only when all are present;
 * otherwise it throws naming the first missing id.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.calnetor.R;

/**
 * Forward message screen: view binding for R.layout.activity_forward_message.
 * Instances come only from bind, which checks all 11 child views first.
 */
public final class ActivityForwardMessageBinding implements ViewBinding {
  /**
   * getRoot returns this field, which is the same view passed to bind, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ExtendedFloatingActionButton fabForward;

  @NonNull
  public final LinearLayout layoutSelectedContacts;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvContacts;

  @NonNull
  public final RecyclerView rvGroups;

  @NonNull
  public final HorizontalScrollView scrollSelectedContacts;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvContactsHeader;

  @NonNull
  public final TextView tvGroupsHeader;

  /**
   * Only bind calls this constructor, and it passes views it has already found, so every field is
   * non-null as annotated.
   */
  private ActivityForwardMessageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout emptyState, @NonNull EditText etSearch,
      @NonNull ExtendedFloatingActionButton fabForward,
      @NonNull LinearLayout layoutSelectedContacts, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvContacts, @NonNull RecyclerView rvGroups,
      @NonNull HorizontalScrollView scrollSelectedContacts, @NonNull Toolbar toolbar,
      @NonNull TextView tvContactsHeader, @NonNull TextView tvGroupsHeader) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.etSearch = etSearch;
    this.fabForward = fabForward;
    this.layoutSelectedContacts = layoutSelectedContacts;
    this.progressBar = progressBar;
    this.rvContacts = rvContacts;
    this.rvGroups = rvGroups;
    this.scrollSelectedContacts = scrollSelectedContacts;
    this.toolbar = toolbar;
    this.tvContactsHeader = tvContactsHeader;
    this.tvGroupsHeader = tvGroupsHeader;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForwardMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, so the tree is inflated standalone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForwardMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.activity_forward_message, parent, false);
    // When this is true, parent must be non-null since addView is called on it, and the root is
    // then added as its last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForwardMessageBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Eleven lookups run in order from emptyState to tvGroupsHeader. The first null breaks out of
    // the block, so the later lookups are never tried and cannot change id.
    missingId: {
      id = R.id.emptyState;
      // Lookups search the root's descendants and skip the root itself. If the root is not a
      // ViewGroup, this first lookup returns null and the throw names emptyState.
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.fabForward;
      ExtendedFloatingActionButton fabForward = ViewBindings.findChildViewById(rootView, id);
      if (fabForward == null) {
        break missingId;
      }

      id = R.id.layoutSelectedContacts;
      LinearLayout layoutSelectedContacts = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectedContacts == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvContacts;
      RecyclerView rvContacts = ViewBindings.findChildViewById(rootView, id);
      if (rvContacts == null) {
        break missingId;
      }

      id = R.id.rvGroups;
      RecyclerView rvGroups = ViewBindings.findChildViewById(rootView, id);
      if (rvGroups == null) {
        break missingId;
      }

      id = R.id.scrollSelectedContacts;
      // The view must match the declared type HorizontalScrollView, and a view of another class
      // under this id throws ClassCastException at this assignment rather than the missing-view
      // exception.
      HorizontalScrollView scrollSelectedContacts = ViewBindings.findChildViewById(rootView, id);
      if (scrollSelectedContacts == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvContactsHeader;
      TextView tvContactsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvContactsHeader == null) {
        break missingId;
      }

      id = R.id.tvGroupsHeader;
      TextView tvGroupsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupsHeader == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ActivityForwardMessageBinding((CoordinatorLayout) rootView, emptyState, etSearch,
          fabForward, layoutSelectedContacts, progressBar, rvContacts, rvGroups,
          scrollSelectedContacts, toolbar, tvContactsHeader, tvGroupsHeader);
    }
    // getResourceName expands the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
