/*
 * Wraps the inflated login layout so an activity gets typed references to its back button, Google
 * card, login button, email and password inputs, progress bar and two text links. Both inflate
 * overloads end in bind, which looks up every id under the root and throws before construction if
 * any is absent. A built instance therefore holds all eight child views plus the CoordinatorLayout
 * root that getRoot returns.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.calnetor.R;

/**
 * Login screen — view binding.
 */
public final class ActivityLoginBinding implements ViewBinding {

    /**
     * Private and reachable only through getRoot. The cast in bind means the layout's top element
     * must be a CoordinatorLayout.
     */
    @NonNull private final CoordinatorLayout   rootView;
    @NonNull public final ImageButton          btnBack;
    /** Google sign-in button (a MaterialCardView). */
    @NonNull public final MaterialCardView     btnGoogle;
    @NonNull public final MaterialButton       btnLogin;
    @NonNull public final TextInputEditText    etEmail;
    @NonNull public final TextInputEditText    etPassword;
    @NonNull public final ProgressBar          progressBar;
    @NonNull public final TextView             tvForgotPassword;
    @NonNull public final TextView             tvRegister;

    private ActivityLoginBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull ImageButton btnBack,
            @NonNull MaterialCardView btnGoogle,
            @NonNull MaterialButton btnLogin,
            @NonNull TextInputEditText etEmail,
            @NonNull TextInputEditText etPassword,
            @NonNull ProgressBar progressBar,
            @NonNull TextView tvForgotPassword,
            @NonNull TextView tvRegister) {
        this.rootView         = rootView;
        this.btnBack          = btnBack;
        this.btnGoogle        = btnGoogle;
        this.btnLogin         = btnLogin;
        this.etEmail          = etEmail;
        this.etPassword       = etPassword;
        this.progressBar      = progressBar;
        this.tvForgotPassword = tvForgotPassword;
        this.tvRegister       = tvRegister;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() { return rootView; }

    /**
     * Inflates with no parent and no attaching, the usual form when the root is handed straight to
     * setContentView.
     */
    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is never asked to attach here. The parent is passed only so the root gets
        // layout params suited to it, and the returned view is the layout root itself, which is
        // what bind needs.
        @NonNull View root = inflater.inflate(R.layout.activity_login, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // One id variable is reused for each lookup so the failure message can name the resource
        // that was just searched for.
        int id;

        id = R.id.btnBack;
        // Lookups run in this fixed order and stop at the first miss. If btnBack and tvRegister
        // were both absent, only btnBack's resource name would appear in the exception.
        @Nullable ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
        if (btnBack == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.btnGoogle;
        @Nullable MaterialCardView btnGoogle = ViewBindings.findChildViewById(rootView, id);
        if (btnGoogle == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.btnLogin;
        @Nullable MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
        if (btnLogin == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.etEmail;
        @Nullable TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
        if (etEmail == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.etPassword;
        @Nullable TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
        if (etPassword == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.progressBar;
        @Nullable ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.tvForgotPassword;
        @Nullable TextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
        if (tvForgotPassword == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.tvRegister;
        @Nullable TextView tvRegister = ViewBindings.findChildViewById(rootView, id);
        if (tvRegister == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // If rootView is not a CoordinatorLayout, for example when bind is given a child view
        // instead of the layout root, this cast throws ClassCastException.
        return new ActivityLoginBinding(
                (CoordinatorLayout) rootView, btnBack, btnGoogle, btnLogin,
                etEmail, etPassword, progressBar, tvForgotPassword, tvRegister);
    }
}
