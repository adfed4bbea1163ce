/*
 * Binds the new-chat layout: a contacts RecyclerView inside a swipe-refresh container, plus a
 * toolbar, under a CoordinatorLayout root. Both inflate overloads inflate without attaching,
 * optionally add the root to a parent, and call bind. bind resolves the three ids, throwing on the
 * first absent one, before building the instance.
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

import com.calnetor.R;

/**
 * New Chat screen — view binding.
 */
public final class ActivityNewChatBinding implements ViewBinding {

    /**
     * Returned by getRoot. The layout's top element has to be a CoordinatorLayout for the cast in
     * bind.
     */
    @NonNull private final CoordinatorLayout  rootView;
    @NonNull public final RecyclerView        rvContacts;
    @NonNull public final SwipeRefreshLayout  swipeRefresh;
    @NonNull public final Toolbar             toolbar;

    private ActivityNewChatBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull RecyclerView rvContacts,
            @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull Toolbar toolbar) {
        this.rootView     = rootView;
        this.rvContacts   = rvContacts;
        this.swipeRefresh = swipeRefresh;
        this.toolbar      = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityNewChatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNewChatBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only shapes layout params here, and attaching is done on the next line.
        @NonNull View root = inflater.inflate(R.layout.activity_new_chat, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityNewChatBinding bind(@NonNull View rootView) {
        int id;

        // Lookups go contacts list, refresh container, toolbar. The first one missing in that
        // order is the one named in the exception.
        id = R.id.rvContacts;
        @Nullable RecyclerView rvContacts = ViewBindings.findChildViewById(rootView, id);
        if (rvContacts == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.swipeRefresh;
        @Nullable SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
        if (swipeRefresh == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.toolbar;
        @Nullable Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // Only reached once all three lookups succeed. The cast fails if bind was given anything
        // but the layout root.
        return new ActivityNewChatBinding((CoordinatorLayout) rootView, rvContacts, swipeRefresh, toolbar);
    }
}
