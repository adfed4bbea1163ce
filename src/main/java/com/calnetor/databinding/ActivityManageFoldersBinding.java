/*
 * Binds the folder-management layout, a LinearLayout root with a toolbar, a folders RecyclerView
 * and a create-folder button. The inflate overloads inflate the layout without attaching it,
 * optionally add it to a parent, and then call bind. bind resolves the three ids, throwing on the
 * first one missing, and builds the instance only after all are found.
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

import com.google.android.material.button.MaterialButton;
import com.calnetor.R;

/**
 * Manage Folders screen — view binding.
 *
 * Bindings:
 *   R.id.toolbar              → toolbar
 *   R.id.recyclerViewFolders  → recyclerViewFolders
 *   R.id.btnCreateFolder      → btnCreateFolder
 */
public final class ActivityManageFoldersBinding implements ViewBinding {

    /**
     * Returned by getRoot. Its declared type must match the layout's top element, or the cast in
     * bind fails.
     */
    @NonNull private final LinearLayout    rootView;
    @NonNull public final MaterialButton   btnCreateFolder;
    @NonNull public final RecyclerView     recyclerViewFolders;
    @NonNull public final Toolbar          toolbar;

    private ActivityManageFoldersBinding(
            @NonNull LinearLayout rootView,
            @NonNull MaterialButton btnCreateFolder,
            @NonNull RecyclerView recyclerViewFolders,
            @NonNull Toolbar toolbar) {
        this.rootView           = rootView;
        this.btnCreateFolder    = btnCreateFolder;
        this.recyclerViewFolders = recyclerViewFolders;
        this.toolbar            = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityManageFoldersBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityManageFoldersBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is given so the root's layout params come from it, but attaching happens
        // separately on the next line.
        @NonNull View root = inflater.inflate(R.layout.activity_manage_folders, parent, false);
        // Calls addView on the parent directly, so a null parent with attachToParent true throws.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityManageFoldersBinding bind(@NonNull View rootView) {
        int id;

        // Lookups run button, list, toolbar. This order, not the one in the class comment, decides
        // which missing id the exception reports first.
        id = R.id.btnCreateFolder;
        @Nullable MaterialButton btnCreateFolder = ViewBindings.findChildViewById(rootView, id);
        if (btnCreateFolder == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.recyclerViewFolders;
        @Nullable RecyclerView recyclerViewFolders = ViewBindings.findChildViewById(rootView, id);
        if (recyclerViewFolders == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.toolbar;
        @Nullable Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // The cast is why bind must receive the layout's own root rather than one of its children.
        return new ActivityManageFoldersBinding(
                (LinearLayout) rootView, btnCreateFolder, recyclerViewFolders, toolbar);
    }
}
