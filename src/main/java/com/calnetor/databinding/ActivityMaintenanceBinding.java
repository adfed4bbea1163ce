/*
 * Binds the maintenance layout, a LinearLayout root holding one retry Button. Either inflate
 * overload inflates the layout and passes it to bind, which finds the button or throws naming its
 * id.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

/**
 * Holds the root and the retry button. Both fields are final and set once by bind.
 */
public final class ActivityMaintenanceBinding implements ViewBinding {

    @NonNull private final LinearLayout rootView;
    @NonNull public final Button        btnRetry;

    private ActivityMaintenanceBinding(
            @NonNull LinearLayout rootView,
            @NonNull Button btnRetry) {
        this.rootView = rootView;
        this.btnRetry = btnRetry;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityMaintenanceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMaintenanceBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Never attaches during inflation; the parent only shapes the layout params.
        @NonNull View root = inflater.inflate(R.layout.activity_maintenance, parent, false);
        // Needs a non-null parent whenever attachToParent is true.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityMaintenanceBinding bind(@NonNull View rootView) {
        int id = R.id.btnRetry;
        @Nullable Button btnRetry = ViewBindings.findChildViewById(rootView, id);
        if (btnRetry == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // Fails with ClassCastException if the top element of the layout is not a LinearLayout.
        return new ActivityMaintenanceBinding((LinearLayout) rootView, btnRetry);
    }
}
