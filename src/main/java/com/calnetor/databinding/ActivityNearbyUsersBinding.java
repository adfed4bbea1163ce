/*
 * Binds the nearby-users layout, giving typed references to its toolbar, info and visibility
 * cards, visibility switch and status text, distance slider and value text, and section header. It
 * also covers the loading, empty and distance containers, the results list and a refresh button.
 * Either inflate overload inflates the layout and passes the root to bind. bind looks up all
 * thirteen ids and throws on the first missing one, so every constructed instance has every field
 * set. getRoot returns the CoordinatorLayout root for use as activity content.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.calnetor.R;

/**
 * Nearby Users screen — view binding.
 *
 * Bindings:
 *   R.id.toolbar            → toolbar
 *   R.id.cardInfo           → cardInfo
 *   R.id.cardVisibility     → cardVisibility
 *   R.id.switchVisibility   → switchVisibility
 *   R.id.tvVisibilityStatus → tvVisibilityStatus
 *   R.id.sliderDistance     → sliderDistance
 *   R.id.tvDistanceValue    → tvDistanceValue
 *   R.id.layoutDistance     → layoutDistance
 *   R.id.tvSectionHeader    → tvSectionHeader
 *   R.id.layoutLoading      → layoutLoading
 *   R.id.layoutEmpty        → layoutEmpty
 *   R.id.recyclerView       → recyclerView
 *   R.id.fabRefresh         → fabRefresh
 */
public final class ActivityNearbyUsersBinding implements ViewBinding {

    /**
     * Private; callers reach it only via getRoot. The layout's top element must be a
     * CoordinatorLayout for bind's cast to succeed.
     */
    @NonNull private final CoordinatorLayout        rootView;
    /**
     * Both cards share the MaterialCardView type, so only their ids keep them from being confused.
     */
    @NonNull public final MaterialCardView          cardInfo;
    @NonNull public final MaterialCardView          cardVisibility;
    @NonNull public final FloatingActionButton      fabRefresh;
    /**
     * The three LinearLayout fields share one type. A wrong id in bind, or a misplaced argument to
     * the constructor, would compile and bind the wrong container.
     */
    @NonNull public final LinearLayout              layoutDistance;
    @NonNull public final LinearLayout              layoutEmpty;
    @NonNull public final LinearLayout              layoutLoading;
    @NonNull public final RecyclerView              recyclerView;
    @NonNull public final Slider                    sliderDistance;
    @NonNull public final SwitchMaterial            switchVisibility;
    @NonNull public final Toolbar                   toolbar;
    /**
     * Three TextView fields share a type, and the same caution about argument order applies to
     * them as to the layouts.
     */
    @NonNull public final TextView                  tvDistanceValue;
    @NonNull public final TextView                  tvSectionHeader;
    @NonNull public final TextView                  tvVisibilityStatus;

    /**
     * Only bind calls this. Its argument list must follow this exact parameter order, because
     * positions with the same type cannot be checked by the compiler.
     */
    private ActivityNearbyUsersBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull MaterialCardView cardInfo,
            @NonNull MaterialCardView cardVisibility,
            @NonNull FloatingActionButton fabRefresh,
            @NonNull LinearLayout layoutDistance,
            @NonNull LinearLayout layoutEmpty,
            @NonNull LinearLayout layoutLoading,
            @NonNull RecyclerView recyclerView,
            @NonNull Slider sliderDistance,
            @NonNull SwitchMaterial switchVisibility,
            @NonNull Toolbar toolbar,
            @NonNull TextView tvDistanceValue,
            @NonNull TextView tvSectionHeader,
            @NonNull TextView tvVisibilityStatus) {
        this.rootView             = rootView;
        this.cardInfo             = cardInfo;
        this.cardVisibility       = cardVisibility;
        this.fabRefresh           = fabRefresh;
        this.layoutDistance       = layoutDistance;
        this.layoutEmpty          = layoutEmpty;
        this.layoutLoading        = layoutLoading;
        this.recyclerView         = recyclerView;
        this.sliderDistance       = sliderDistance;
        this.switchVisibility     = switchVisibility;
        this.toolbar              = toolbar;
        this.tvDistanceValue      = tvDistanceValue;
        this.tvSectionHeader      = tvSectionHeader;
        this.tvVisibilityStatus   = tvVisibilityStatus;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() { return rootView; }

    /**
     * Passes a null parent and false, so the root is inflated standalone.
     */
    @NonNull
    public static ActivityNearbyUsersBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNearbyUsersBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation never attaches here, so the returned view is the layout root and bind can
        // search below it.
        @NonNull View root = inflater.inflate(R.layout.activity_nearby_users, parent, false);
        // With attachToParent true, parent has to be non-null, since addView is called on it
        // without a check.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityNearbyUsersBinding bind(@NonNull View rootView) {
        // Reused for each lookup so the failure message can name the id that was not found.
        int id;

        // Lookups run in alphabetical order of the field names. If cardInfo and toolbar were both
        // absent, the exception would name cardInfo's resource, because the search stops at the
        // first miss.
        id = R.id.cardInfo;
        @Nullable MaterialCardView cardInfo = ViewBindings.findChildViewById(rootView, id);
        if (cardInfo == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.cardVisibility;
        @Nullable MaterialCardView cardVisibility = ViewBindings.findChildViewById(rootView, id);
        if (cardVisibility == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.fabRefresh;
        @Nullable FloatingActionButton fabRefresh = ViewBindings.findChildViewById(rootView, id);
        if (fabRefresh == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.layoutDistance;
        @Nullable LinearLayout layoutDistance = ViewBindings.findChildViewById(rootView, id);
        if (layoutDistance == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.layoutEmpty;
        @Nullable LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
        if (layoutEmpty == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.layoutLoading;
        @Nullable LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
        if (layoutLoading == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.recyclerView;
        @Nullable RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // Slider and SwitchMaterial come from the Material Components library, so the layout must
        // use those exact classes for the typed result to match at runtime.
        id = R.id.sliderDistance;
        @Nullable Slider sliderDistance = ViewBindings.findChildViewById(rootView, id);
        if (sliderDistance == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.switchVisibility;
        @Nullable SwitchMaterial switchVisibility = ViewBindings.findChildViewById(rootView, id);
        if (switchVisibility == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.toolbar;
        @Nullable Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.tvDistanceValue;
        @Nullable TextView tvDistanceValue = ViewBindings.findChildViewById(rootView, id);
        if (tvDistanceValue == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.tvSectionHeader;
        @Nullable TextView tvSectionHeader = ViewBindings.findChildViewById(rootView, id);
        if (tvSectionHeader == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.tvVisibilityStatus;
        @Nullable TextView tvVisibilityStatus = ViewBindings.findChildViewById(rootView, id);
        if (tvVisibilityStatus == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // The arguments follow the constructor's parameter order. The cast throws
        // ClassCastException if rootView is not a CoordinatorLayout.
        return new ActivityNearbyUsersBinding(
                (CoordinatorLayout) rootView,
                cardInfo, cardVisibility, fabRefresh, layoutDistance, layoutEmpty,
                layoutLoading, recyclerView, sliderDistance, switchVisibility,
                toolbar, tvDistanceValue, tvSectionHeader, tvVisibilityStatus);
    }
}
