/*
 * Binds the create group screen to a next button, a progress bar, a contacts RecyclerView and a
 * toolbar, under a CoordinatorLayout root. inflate builds the tree from
 * R.layout.activity_create_group. bind resolves the four children by id in field order. If a child
 * is absent, bind throws the NullPointerException built by missing. The binding holds only view
 * references, and callers configure the views.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * ViewBinding para activity_create_group.xml.
 */
public final class ActivityCreateGroupBinding implements ViewBinding {

    @NonNull private final CoordinatorLayout rootView;

    /**
     * Typed as Button. MaterialButton extends AppCompatButton, which extends Button, so either
     * class under this id binds without a cast error.
     */
    @NonNull public final Button       btnNext;
    @NonNull public final ProgressBar  progressBar;
    /**
     * Stored as found. bind sets no adapter or layout manager on it.
     */
    @NonNull public final RecyclerView rvContacts;
    @NonNull public final Toolbar      toolbar;

    /**
     * Private, so instances come only from bind, after all four views have been found.
     */
    private ActivityCreateGroupBinding(@NonNull CoordinatorLayout rootView,
                                       @NonNull Button       btnNext,
                                       @NonNull ProgressBar  progressBar,
                                       @NonNull RecyclerView rvContacts,
                                       @NonNull Toolbar      toolbar) {
        this.rootView    = rootView;
        this.btnNext     = btnNext;
        this.progressBar = progressBar;
        this.rvContacts  = rvContacts;
        this.toolbar     = toolbar;
    }

    /**
     * Narrows the ViewBinding root type to CoordinatorLayout.
     */
    @NonNull @Override public CoordinatorLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityCreateGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCreateGroupBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // Always inflates with attachToRoot false, so the returned view is the layout root even
        // when a parent is given.
        View root = inflater.inflate(R.layout.activity_create_group, parent, false);
        // A true attachToParent requires a non-null parent.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Looks up btnNext, progressBar, rvContacts and toolbar in that order, and throws at the first
     * null.
     */
    @NonNull
    public static ActivityCreateGroupBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.btnNext;
        Button btnNext = ViewBindings.findChildViewById(rootView, id);
        if (btnNext == null) throw missing(rootView, id);

        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) throw missing(rootView, id);

        id = R.id.rvContacts;
        RecyclerView rvContacts = ViewBindings.findChildViewById(rootView, id);
        if (rvContacts == null) throw missing(rootView, id);

        id = R.id.toolbar;
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) throw missing(rootView, id);

        // Throws ClassCastException if rootView is not a CoordinatorLayout.
        return new ActivityCreateGroupBinding(
                (CoordinatorLayout) rootView, btnNext, progressBar, rvContacts, toolbar);
    }

    /**
     * Returns the exception, with the resource name of the missing id, for bind to throw.
     */
    private static NullPointerException missing(@NonNull View root, int id) {
        return new NullPointerException(
                "Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
