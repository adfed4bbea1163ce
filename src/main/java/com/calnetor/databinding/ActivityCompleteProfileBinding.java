/*
 * Binds the profile completion screen to typed fields: a finish button, two cards, two text
 * inputs, an image preview, a progress bar and three labels. The inflate overloads create the tree
 * from R.layout.activity_complete_profile, and bind then resolves each child by id. bind throws
 * NullPointerException through missing at the first absent view and casts the root to
 * CoordinatorLayout. The binding holds only references and adds no listeners, text or state of its
 * own.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * ViewBinding para activity_complete_profile.xml.
 */
public final class ActivityCompleteProfileBinding implements ViewBinding {

    /**
     * Root of the tree, stored after bind casts it to CoordinatorLayout.
     */
    @NonNull private final CoordinatorLayout rootView;

    @NonNull public final MaterialButton   btnFinish;
    /**
     * cardDob and countryCodeCard are both MaterialCardView. The layout must use that class or a
     * subclass under these ids, or bind fails with ClassCastException.
     */
    @NonNull public final MaterialCardView cardDob;
    @NonNull public final MaterialCardView countryCodeCard;
    /**
     * Typed as TextInputEditText, so the ids etPhone and etUsername must belong to the edit fields
     * themselves. Any layout wrapping them is not bound here.
     */
    @NonNull public final TextInputEditText etPhone;
    @NonNull public final TextInputEditText etUsername;

    @NonNull public final ImageView   ivProfilePreview;
    @NonNull public final ProgressBar progressBar;

    /**
     * tvCountryCode, tvCountryFlag and tvDob are plain TextViews, found independently by their own
     * ids.
     */
    @NonNull public final TextView tvCountryCode;
    @NonNull public final TextView tvCountryFlag;
    @NonNull public final TextView tvDob;

    /**
     * Private constructor with eleven parameters. It keeps the lookup order used by bind, but
     * three adjacent TextViews share a type, so swapping them at the call site would compile
     * unnoticed.
     */
    private ActivityCompleteProfileBinding(@NonNull CoordinatorLayout rootView,
                                           @NonNull MaterialButton    btnFinish,
                                           @NonNull MaterialCardView  cardDob,
                                           @NonNull MaterialCardView  countryCodeCard,
                                           @NonNull TextInputEditText etPhone,
                                           @NonNull TextInputEditText etUsername,
                                           @NonNull ImageView         ivProfilePreview,
                                           @NonNull ProgressBar       progressBar,
                                           @NonNull TextView          tvCountryCode,
                                           @NonNull TextView          tvCountryFlag,
                                           @NonNull TextView          tvDob) {
        this.rootView          = rootView;
        this.btnFinish         = btnFinish;
        this.cardDob           = cardDob;
        this.countryCodeCard   = countryCodeCard;
        this.etPhone           = etPhone;
        this.etUsername        = etUsername;
        this.ivProfilePreview  = ivProfilePreview;
        this.progressBar       = progressBar;
        this.tvCountryCode     = tvCountryCode;
        this.tvCountryFlag     = tvCountryFlag;
        this.tvDob             = tvDob;
    }

    /**
     * Narrows the ViewBinding root type to CoordinatorLayout.
     */
    @NonNull @Override public CoordinatorLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityCompleteProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is neither attached nor given layout parameters by a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCompleteProfileBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup  parent,
                                                         boolean              attachToParent) {
        // attachToRoot is always false. Any attaching happens on the next line, so the returned
        // view is the layout root and bind receives the right view.
        View root = inflater.inflate(R.layout.activity_complete_profile, parent, false);
        // Requires a non-null parent when attachToParent is true, since addView is called on
        // parent directly.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Resolves all ten views in the same order as the constructor parameters and stops at the
     * first one missing. For example, if both btnFinish and tvDob are absent, the message names
     * btnFinish.
     */
    @NonNull
    public static ActivityCompleteProfileBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so missing reports the id that actually failed.
        int id;

        // The id assignment shares a line with the lookup but runs first. Moving it after the
        // lookup would leave missing reporting the previous id.
        id = R.id.btnFinish;            MaterialButton btnFinish        = ViewBindings.findChildViewById(rootView, id);
        if (btnFinish == null) throw missing(rootView, id);

        id = R.id.cardDob;              MaterialCardView cardDob        = ViewBindings.findChildViewById(rootView, id);
        if (cardDob == null) throw missing(rootView, id);

        id = R.id.countryCodeCard;      MaterialCardView countryCodeCard= ViewBindings.findChildViewById(rootView, id);
        if (countryCodeCard == null) throw missing(rootView, id);

        id = R.id.etPhone;              TextInputEditText etPhone       = ViewBindings.findChildViewById(rootView, id);
        if (etPhone == null) throw missing(rootView, id);

        id = R.id.etUsername;           TextInputEditText etUsername    = ViewBindings.findChildViewById(rootView, id);
        if (etUsername == null) throw missing(rootView, id);

        id = R.id.ivProfilePreview;     ImageView ivProfilePreview      = ViewBindings.findChildViewById(rootView, id);
        if (ivProfilePreview == null) throw missing(rootView, id);

        id = R.id.progressBar;          ProgressBar progressBar         = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) throw missing(rootView, id);

        id = R.id.tvCountryCode;        TextView tvCountryCode          = ViewBindings.findChildViewById(rootView, id);
        if (tvCountryCode == null) throw missing(rootView, id);

        id = R.id.tvCountryFlag;        TextView tvCountryFlag          = ViewBindings.findChildViewById(rootView, id);
        if (tvCountryFlag == null) throw missing(rootView, id);

        id = R.id.tvDob;                TextView tvDob                  = ViewBindings.findChildViewById(rootView, id);
        if (tvDob == null) throw missing(rootView, id);

        // The cast throws ClassCastException if rootView is not a CoordinatorLayout. Arguments
        // match the constructor in order and type.
        return new ActivityCompleteProfileBinding(
                (CoordinatorLayout) rootView,
                btnFinish, cardDob, countryCodeCard,
                etPhone, etUsername, ivProfilePreview, progressBar,
                tvCountryCode, tvCountryFlag, tvDob);
    }

    /**
     * Builds the NullPointerException for callers to throw. The message gives the full resource
     * name of the missing id, not its numeric value.
     */
    private static NullPointerException missing(@NonNull View root, int id) {
        return new NullPointerException(
                "Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
