/*
 * Binds the chat settings screen to typed fields: option rows, two value labels, three switches
 * and a toolbar. The inflate overloads build the tree from R.layout.activity_chat_settings and
 * pass the root to bind. bind resolves all eleven children by id and casts the root to
 * CoordinatorLayout. If any view is absent, bind throws the NullPointerException built by missing.
 * The private constructor only stores references, so every field holds a view of the given tree
 * for as long as the binding exists.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.calnetor.R;

/**
 * ActivityChatSettingsBinding — ViewBinding para activity_chat_settings.xml
 */
public final class ActivityChatSettingsBinding implements ViewBinding {

    /**
     * Root of the inflated tree, returned by getRoot. bind casts it to CoordinatorLayout before
     * storing it.
     */
    @NonNull private final CoordinatorLayout rootView;

    // ── Tema ─────────────────────────────────────────────────────────────────
    @NonNull public final LinearLayout layoutTheme;
    /**
     * Bound separately from layoutTheme. Both ids must exist under the root, or bind throws.
     */
    @NonNull public final TextView     tvThemeValue;

    // ── Fondo de chat ─────────────────────────────────────────────────────────
    @NonNull public final LinearLayout layoutWallpaper;

    // ── Tamaño de letra ──────────────────────────────────────────────────────
    /** Fila de tamaño de letra. */
    @NonNull public final LinearLayout layoutFontSize;

    /** Valor actual del tamaño de letra. */
    @NonNull public final TextView     tvFontSizeValue;

    // ── Historial / respaldo ──────────────────────────────────────────────────
    @NonNull public final LinearLayout layoutChatHistory;
    @NonNull public final LinearLayout layoutChatBackup;

    // ── Switches (opciones on/off) ────────────────────────────────────────────
    @NonNull public final SwitchMaterial switchEnterSend;
    /**
     * The view under switchMediaVisibility must be a SwitchMaterial or a subclass of it. Otherwise
     * the generic lookup in bind fails with ClassCastException.
     */
    @NonNull public final SwitchMaterial switchMediaVisibility;
    @NonNull public final SwitchMaterial switchMessageSounds;

    @NonNull public final Toolbar toolbar;

    /**
     * Parameters follow the field grouping, not the alphabetical lookup order used in bind.
     * Several parameters share the same type: five LinearLayouts, two TextViews and three
     * SwitchMaterials. Swapping two of the same type still compiles and silently binds the wrong
     * view to a field.
     */
    private ActivityChatSettingsBinding(
            @NonNull  CoordinatorLayout rootView,
            @NonNull  LinearLayout layoutTheme,
            @NonNull  TextView     tvThemeValue,
            @NonNull  LinearLayout layoutWallpaper,
            @NonNull  LinearLayout layoutFontSize,
            @NonNull  TextView     tvFontSizeValue,
            @NonNull  LinearLayout layoutChatHistory,
            @NonNull  LinearLayout layoutChatBackup,
            @NonNull  SwitchMaterial switchEnterSend,
            @NonNull  SwitchMaterial switchMediaVisibility,
            @NonNull  SwitchMaterial switchMessageSounds,
            @NonNull  Toolbar toolbar
    ) {
        this.rootView            = rootView;
        this.layoutTheme         = layoutTheme;
        this.tvThemeValue        = tvThemeValue;
        this.layoutWallpaper     = layoutWallpaper;
        this.layoutFontSize      = layoutFontSize;
        this.tvFontSizeValue     = tvFontSizeValue;
        this.layoutChatHistory   = layoutChatHistory;
        this.layoutChatBackup    = layoutChatBackup;
        this.switchEnterSend     = switchEnterSend;
        this.switchMediaVisibility = switchMediaVisibility;
        this.switchMessageSounds   = switchMessageSounds;
        this.toolbar             = toolbar;
    }

    /**
     * Narrows the View return type of ViewBinding.getRoot to CoordinatorLayout, so callers can use
     * it without a cast.
     */
    @NonNull @Override
    public CoordinatorLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityChatSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is not attached and takes no layout parameters from
        // a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityChatSettingsBinding inflate(
            @NonNull  LayoutInflater inflater,
            @Nullable ViewGroup      parent,
            boolean                  attachToParent) {
        // The inflater never attaches by itself. Attaching is done by hand on the next line, so
        // bind always receives the layout root rather than parent.
        View root = inflater.inflate(R.layout.activity_chat_settings, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Looks up ids in alphabetical order of their names, not in field order, and throws at the
     * first one missing. For example, if switchEnterSend and tvThemeValue are both absent, the
     * message names switchEnterSend.
     */
    @NonNull
    public static ActivityChatSettingsBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup, so the id passed to missing is always the one that just
        // failed.
        int id;

        id = R.id.layoutChatBackup;
        LinearLayout layoutChatBackup = ViewBindings.findChildViewById(rootView, id);
        // missing only builds the exception, and the throw happens here. The compiler therefore
        // sees the branch end, and each local is known to be non-null afterwards.
        if (layoutChatBackup == null) throw missing(rootView, id);

        id = R.id.layoutChatHistory;
        LinearLayout layoutChatHistory = ViewBindings.findChildViewById(rootView, id);
        if (layoutChatHistory == null) throw missing(rootView, id);

        id = R.id.layoutFontSize;
        LinearLayout layoutFontSize = ViewBindings.findChildViewById(rootView, id);
        if (layoutFontSize == null) throw missing(rootView, id);

        id = R.id.layoutTheme;
        LinearLayout layoutTheme = ViewBindings.findChildViewById(rootView, id);
        if (layoutTheme == null) throw missing(rootView, id);

        id = R.id.layoutWallpaper;
        LinearLayout layoutWallpaper = ViewBindings.findChildViewById(rootView, id);
        if (layoutWallpaper == null) throw missing(rootView, id);

        id = R.id.switchEnterSend;
        SwitchMaterial switchEnterSend = ViewBindings.findChildViewById(rootView, id);
        if (switchEnterSend == null) throw missing(rootView, id);

        id = R.id.switchMediaVisibility;
        SwitchMaterial switchMediaVisibility = ViewBindings.findChildViewById(rootView, id);
        if (switchMediaVisibility == null) throw missing(rootView, id);

        id = R.id.switchMessageSounds;
        SwitchMaterial switchMessageSounds = ViewBindings.findChildViewById(rootView, id);
        if (switchMessageSounds == null) throw missing(rootView, id);

        id = R.id.toolbar;
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) throw missing(rootView, id);

        id = R.id.tvFontSizeValue;
        TextView tvFontSizeValue = ViewBindings.findChildViewById(rootView, id);
        if (tvFontSizeValue == null) throw missing(rootView, id);

        id = R.id.tvThemeValue;
        TextView tvThemeValue = ViewBindings.findChildViewById(rootView, id);
        if (tvThemeValue == null) throw missing(rootView, id);

        // Arguments are listed in constructor order, which differs from the lookup order above.
        // When adding a view, match it by name to the right parameter.
        return new ActivityChatSettingsBinding(
                (CoordinatorLayout) rootView,
                layoutTheme, tvThemeValue,
                layoutWallpaper,
                layoutFontSize, tvFontSizeValue,
                layoutChatHistory, layoutChatBackup,
                switchEnterSend, switchMediaVisibility, switchMessageSounds,
                toolbar
        );
    }

    /**
     * Returns the exception instead of throwing it, so each call site can write throw and end its
     * branch. The message uses the full resource name from getResourceName instead of the raw
     * integer id.
     */
    private static NullPointerException missing(@NonNull View root, int id) {
        return new NullPointerException(
                "Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
