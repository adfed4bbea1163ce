/*
 * Binds the poll creation screen to its buttons, question field, options container, multiple
 * answer switch and toolbar, under a LinearLayout root. inflate builds the tree from
 * R.layout.activity_create_poll and passes the root to bind. bind resolves the six children by id
 * with explicit casts, and throws NullPointerException through missing at the first absent view.
 * It then casts the root to LinearLayout. The binding keeps only references, and nothing is added
 * to layoutOptions here.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

/**
 * ViewBinding para activity_create_poll.xml.
 */
public final class ActivityCreatePollBinding implements ViewBinding {

    /**
     * The root is a LinearLayout, distinct from layoutOptions, which is a child found by its own
     * id.
     */
    @NonNull private final LinearLayout rootView;

    @NonNull public final AppCompatButton btnAddOption;
    @NonNull public final AppCompatButton btnCreatePoll;
    @NonNull public final EditText        etQuestion;
    @NonNull public final LinearLayout    layoutOptions;
    /**
     * Typed as SwitchCompat, so a SwitchMaterial, which extends it, also binds under this id.
     */
    @NonNull public final SwitchCompat    switchMultipleAnswers;
    @NonNull public final Toolbar         toolbar;

    /**
     * Private, and called only from bind once all six views are found.
     */
    private ActivityCreatePollBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatButton btnAddOption,
            @NonNull AppCompatButton btnCreatePoll,
            @NonNull EditText etQuestion,
            @NonNull LinearLayout layoutOptions,
            @NonNull SwitchCompat switchMultipleAnswers,
            @NonNull Toolbar toolbar) {
        this.rootView               = rootView;
        this.btnAddOption           = btnAddOption;
        this.btnCreatePoll          = btnCreatePoll;
        this.etQuestion             = etQuestion;
        this.layoutOptions          = layoutOptions;
        this.switchMultipleAnswers  = switchMultipleAnswers;
        this.toolbar                = toolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityCreatePollBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent to supply layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCreatePollBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_create_poll, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Resolves the views in the same order as the constructor parameters, and reports only the
     * first missing id.
     */
    @NonNull
    public static ActivityCreatePollBinding bind(@NonNull View root) {
        int id;

        id = R.id.btnAddOption;
        // The explicit cast gives the same result as the generic inference used elsewhere. A view
        // of the wrong class fails with ClassCastException before the null check runs. A null
        // passes the cast, so the null check still catches a missing view.
        AppCompatButton btnAddOption = (AppCompatButton) ViewBindings.findChildViewById(root, id);
        if (btnAddOption == null) throw missing(root, id);

        id = R.id.btnCreatePoll;
        AppCompatButton btnCreatePoll = (AppCompatButton) ViewBindings.findChildViewById(root, id);
        if (btnCreatePoll == null) throw missing(root, id);

        id = R.id.etQuestion;
        EditText etQuestion = (EditText) ViewBindings.findChildViewById(root, id);
        if (etQuestion == null) throw missing(root, id);

        id = R.id.layoutOptions;
        LinearLayout layoutOptions = (LinearLayout) ViewBindings.findChildViewById(root, id);
        if (layoutOptions == null) throw missing(root, id);

        id = R.id.switchMultipleAnswers;
        SwitchCompat switchMultipleAnswers = (SwitchCompat) ViewBindings.findChildViewById(root, id);
        if (switchMultipleAnswers == null) throw missing(root, id);

        id = R.id.toolbar;
        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(root, id);
        if (toolbar == null) throw missing(root, id);

        // Throws ClassCastException if root is not a LinearLayout.
        return new ActivityCreatePollBinding(
                (LinearLayout) root,
                btnAddOption, btnCreatePoll, etQuestion, layoutOptions,
                switchMultipleAnswers, toolbar);
    }

    /**
     * Builds, but does not throw, the exception naming the missing resource. The caller's throw
     * ends the branch.
     */
    private static NullPointerException missing(@NonNull View root, int id) {
        return new NullPointerException(
                "Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
