/*
 * Binds the views of the chat history screen to typed final fields so that callers reach them
 * without repeated lookups. Either inflate overload builds the view tree from
 * R.layout.activity_chat_history and passes the root to bind. bind finds each required child by id
 * and casts the root to CoordinatorLayout. Through break_missing, it throws NullPointerException
 * at the first view that is absent. Once the binding is built, its fields keep the same view
 * objects and are never looked up again.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

/**
 * ViewBinding para activity_chat_history.xml.
 */
public final class ActivityChatHistoryBinding implements ViewBinding {

    /**
     * Root of the inflated tree. bind only accepts a root that is a CoordinatorLayout, because it
     * casts the root before storing it here.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    // ── Layouts de acción clave ───────────────────────────────────

    /**
     * Botón "Archivar Todos".
     * ID en XML: R.id.layoutArchiveAll
     */
    @NonNull
    public final LinearLayout layoutArchiveAll;

    /**
     * Botón "Eliminar todos los chats".
     * ID en XML: R.id.layoutClearAll
     */
    @NonNull
    public final LinearLayout layoutClearAll;

    /**
     * Botón "Borrar Historial".
     * ID en XML: R.id.layoutDeleteAll
     */
    @NonNull
    public final LinearLayout layoutDeleteAll;

    /**
     * Botón "Exportar Chat".
     * ID en XML: R.id.layoutExportChat
     */
    @NonNull
    public final LinearLayout layoutExportChat;

    // ── Otros componentes ─────────────────────────────────────────

    /** Indicador de carga. */
    @NonNull
    public final ProgressBar progressBar;

    /** Toolbar de la activity. */
    @NonNull
    public final Toolbar toolbar;

    // ─────────────────────────────────────────────────────────────

    private ActivityChatHistoryBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull LinearLayout      layoutArchiveAll,
            @NonNull LinearLayout      layoutClearAll,
            @NonNull LinearLayout      layoutDeleteAll,
            @NonNull LinearLayout      layoutExportChat,
            @NonNull ProgressBar       progressBar,
            @NonNull Toolbar           toolbar
    ) {
        // Every field is final and set once, here. The constructor is private, so only bind
        // creates instances, and only after all six lookups have returned a view.
        this.rootView         = rootView;
        this.layoutArchiveAll = layoutArchiveAll;
        this.layoutClearAll   = layoutClearAll;
        this.layoutDeleteAll  = layoutDeleteAll;
        this.layoutExportChat = layoutExportChat;
        this.progressBar      = progressBar;
        this.toolbar          = toolbar;
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and is not
     * attached to anything.
     */
    @NonNull
    public static ActivityChatHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityChatHistoryBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing parent with attachToRoot false still lets the parent build layout parameters
        // from the root's XML attributes. The returned view stays the layout root instead of
        // becoming parent.
        View root = inflater.inflate(R.layout.activity_chat_history, parent, false);
        // attachToParent true needs a non-null parent, because parent.addView is called directly.
        // The one-argument overload passes null together with false, so it never reaches this
        // call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the views in field order, and the first null stops binding with an exception. For
     * example, a layout missing both layoutClearAll and toolbar reports only layoutClearAll.
     */
    @NonNull
    public static ActivityChatHistoryBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so it holds the id being checked when break_missing
        // reports it.
        int id;

        id = R.id.layoutArchiveAll;
        // findChildViewById is generic in its return type, so the assignment casts the found view
        // to LinearLayout. A view of another class under this id fails with ClassCastException.
        LinearLayout layoutArchiveAll =
                ViewBindings.findChildViewById(rootView, id);
        // break_missing is declared void but always throws. Execution never continues past a null
        // view, and the constructor never receives one.
        if (layoutArchiveAll == null) break_missing(rootView, id);

        id = R.id.layoutClearAll;
        LinearLayout layoutClearAll =
                ViewBindings.findChildViewById(rootView, id);
        if (layoutClearAll == null) break_missing(rootView, id);

        id = R.id.layoutDeleteAll;
        LinearLayout layoutDeleteAll =
                ViewBindings.findChildViewById(rootView, id);
        if (layoutDeleteAll == null) break_missing(rootView, id);

        id = R.id.layoutExportChat;
        LinearLayout layoutExportChat =
                ViewBindings.findChildViewById(rootView, id);
        if (layoutExportChat == null) break_missing(rootView, id);

        id = R.id.progressBar;
        ProgressBar progressBar =
                ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) break_missing(rootView, id);

        id = R.id.toolbar;
        Toolbar toolbar =
                ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) break_missing(rootView, id);

        // The cast throws ClassCastException if rootView is not a CoordinatorLayout. Arguments
        // follow the constructor's parameter order.
        return new ActivityChatHistoryBinding(
                (CoordinatorLayout) rootView,
                layoutArchiveAll,
                layoutClearAll,
                layoutDeleteAll,
                layoutExportChat,
                progressBar,
                toolbar
        );
    }

    // ── Helper ────────────────────────────────────────────────────
    // Lanza NullPointerException con mensaje descriptivo si un ID no se encuentra.
    private static void break_missing(@NonNull View rootView, int id) {
        // getResourceName gives the full name, so the message reads like "Missing required view
        // with ID: com.calnetor:id/toolbar".
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
