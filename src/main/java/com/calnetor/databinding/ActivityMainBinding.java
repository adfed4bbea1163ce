/*
 * Binds the main chat-list layout: bottom navigation, a new-chat floating button, the main list
 * and stories lists, a swipe-refresh container, folder tabs and a toolbar. The activity calls one
 * of the inflate overloads, which routes the inflated root through bind. bind resolves every id
 * and then hands the views to the private constructor. Because any missing view throws inside
 * bind, no instance is ever built with some fields unset.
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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.calnetor.R;

/**
 * Main chat list screen — view binding.
 */
public final class ActivityMainBinding implements ViewBinding {

    /**
     * Exposed only through getRoot, which returns it as a CoordinatorLayout so callers need no
     * cast of their own.
     */
    @NonNull private final CoordinatorLayout rootView;
    @NonNull public final BottomNavigationView     bottomNavigation;
    @NonNull public final FloatingActionButton     fabNewChat;
    @NonNull public final RecyclerView             recyclerViewMain;
    @NonNull public final RecyclerView             rvStories;
    @NonNull public final SwipeRefreshLayout       swipeRefreshMain;
    @NonNull public final TabLayout                tabLayoutFolders;
    @NonNull public final Toolbar                  toolbar;

    /**
     * Parameter order must match the argument order used in bind. Two parameters share the
     * RecyclerView type, so swapping them would compile and silently cross the lists.
     */
    private ActivityMainBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull BottomNavigationView bottomNavigation,
            @NonNull FloatingActionButton fabNewChat,
            @NonNull RecyclerView recyclerViewMain,
            @NonNull RecyclerView rvStories,
            @NonNull SwipeRefreshLayout swipeRefreshMain,
            @NonNull TabLayout tabLayoutFolders,
            @NonNull Toolbar toolbar) {
        this.rootView          = rootView;
        this.bottomNavigation  = bottomNavigation;
        this.fabNewChat        = fabNewChat;
        this.recyclerViewMain  = recyclerViewMain;
        this.rvStories         = rvStories;
        this.swipeRefreshMain  = swipeRefreshMain;
        this.tabLayoutFolders  = tabLayoutFolders;
        this.toolbar           = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() { return rootView; }

    /**
     * Shortcut with a null parent and attachToParent false, for use as activity content.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is left to the next line so that this call returns the layout root, not the
        // parent, and bind can search beneath it.
        @NonNull View root = inflater.inflate(R.layout.activity_main, parent, false);
        // With attachToParent true, the parent must not be null.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;

        // All seven lookups finish before the constructor runs. The first absent id in this order
        // ends bind with a NullPointerException naming that resource.
        id = R.id.bottomNavigation;
        @Nullable BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
        if (bottomNavigation == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.fabNewChat;
        @Nullable FloatingActionButton fabNewChat = ViewBindings.findChildViewById(rootView, id);
        if (fabNewChat == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.recyclerViewMain;
        @Nullable RecyclerView recyclerViewMain = ViewBindings.findChildViewById(rootView, id);
        if (recyclerViewMain == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // The stories list and the main list have the same type. Only the id tells them apart, so
        // an id mix-up here would bind the wrong list without any error.
        id = R.id.rvStories;
        @Nullable RecyclerView rvStories = ViewBindings.findChildViewById(rootView, id);
        if (rvStories == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.swipeRefreshMain;
        @Nullable SwipeRefreshLayout swipeRefreshMain = ViewBindings.findChildViewById(rootView, id);
        if (swipeRefreshMain == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.tabLayoutFolders;
        @Nullable TabLayout tabLayoutFolders = ViewBindings.findChildViewById(rootView, id);
        if (tabLayoutFolders == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.toolbar;
        @Nullable Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // Throws ClassCastException if the view given to bind is not a CoordinatorLayout.
        return new ActivityMainBinding(
                (CoordinatorLayout) rootView, bottomNavigation, fabNewChat,
                recyclerViewMain, rvStories, swipeRefreshMain, tabLayoutFolders, toolbar);
    }
}
