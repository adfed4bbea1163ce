/*
 * Binds the country picker screen to a ListView, a SearchView and a Toolbar, under a LinearLayout
 * root. The inflate overloads create the tree from R.layout.activity_country_picker and pass the
 * root to bind. bind looks up the three children by id and throws NullPointerException through
 * nullPointer at the first one absent. It then casts the root to LinearLayout.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

/**
 * ViewBinding para activity_country_picker.xml.
 */
public final class ActivityCountryPickerBinding implements ViewBinding {

    /**
     * Unlike the CoordinatorLayout screens, this root is a LinearLayout, and bind casts it to that
     * type.
     */
    @NonNull private final LinearLayout rootView;
    @NonNull public final ListView      listViewCountries;
    /**
     * This is the androidx.appcompat SearchView. A framework android.widget.SearchView under this
     * id would fail the cast in bind.
     */
    @NonNull public final SearchView    searchView;
    @NonNull public final Toolbar       toolbar;

    private ActivityCountryPickerBinding(@NonNull LinearLayout rootView,
                                         @NonNull ListView      listViewCountries,
                                         @NonNull SearchView    searchView,
                                         @NonNull Toolbar       toolbar) {
        this.rootView          = rootView;
        this.listViewCountries = listViewCountries;
        this.searchView        = searchView;
        this.toolbar           = toolbar;
    }

    @NonNull @Override public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityCountryPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCountryPickerBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_country_picker, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Checks listViewCountries, then searchView, then toolbar. Only the first missing id is
     * reported.
     */
    @NonNull
    public static ActivityCountryPickerBinding bind(@NonNull View rootView) {
        int viewId;

        viewId = R.id.listViewCountries;
        ListView listViewCountries = ViewBindings.findChildViewById(rootView, viewId);
        if (listViewCountries == null) throw nullPointer(rootView, viewId);

        viewId = R.id.searchView;
        SearchView searchView = ViewBindings.findChildViewById(rootView, viewId);
        if (searchView == null) throw nullPointer(rootView, viewId);

        viewId = R.id.toolbar;
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, viewId);
        if (toolbar == null) throw nullPointer(rootView, viewId);

        // Throws ClassCastException if rootView is not a LinearLayout.
        return new ActivityCountryPickerBinding(
                (LinearLayout) rootView, listViewCountries, searchView, toolbar);
    }

    /**
     * Builds the exception with the resource name of the missing id and leaves the throw to bind.
     */
    private static NullPointerException nullPointer(@NonNull View root, int id) {
        return new NullPointerException(
                "Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
