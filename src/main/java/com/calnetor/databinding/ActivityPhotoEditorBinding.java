/*
 * Wraps the photo editor layout in an object exposing fourteen typed views, seven of them
 * ImageButtons, alongside an EditText, a FloatingActionButton, an ImageView, a RecyclerView and
 * three layout containers. Callers get one from an inflate overload, which creates the tree under
 * an optional parent, or from bind on a tree they already hold. bind resolves the ids one after
 * another and returns an instance only when none is missing, throwing otherwise, so every field of
 * a returned binding refers to a real view inside the CoordinatorLayout that getRoot returns.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calnetor.R;

public final class ActivityPhotoEditorBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout to match the getRoot override; the cast in bind enforces that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnCrop;

  @NonNull
  public final ImageButton btnFilter;

  @NonNull
  public final ImageButton btnMention;

  @NonNull
  public final ImageButton btnSticker;

  @NonNull
  public final ImageButton btnText;

  @NonNull
  public final EditText etCaption;

  @NonNull
  public final FloatingActionButton fabSend;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final LinearLayout layoutCaption;

  @NonNull
  public final FrameLayout layoutImageContainer;

  @NonNull
  public final LinearLayout layoutTopTools;

  @NonNull
  public final RecyclerView rvFilters;

  @NonNull
  public final ImageButton tvDeleteDrop;

  private ActivityPhotoEditorBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton btnClose, @NonNull ImageButton btnCrop, @NonNull ImageButton btnFilter,
      @NonNull ImageButton btnMention, @NonNull ImageButton btnSticker,
      @NonNull ImageButton btnText, @NonNull EditText etCaption,
      @NonNull FloatingActionButton fabSend, @NonNull ImageView ivPreview,
      @NonNull LinearLayout layoutCaption, @NonNull FrameLayout layoutImageContainer,
      @NonNull LinearLayout layoutTopTools, @NonNull RecyclerView rvFilters,
      @NonNull ImageButton tvDeleteDrop) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCrop = btnCrop;
    this.btnFilter = btnFilter;
    this.btnMention = btnMention;
    this.btnSticker = btnSticker;
    this.btnText = btnText;
    this.etCaption = etCaption;
    this.fabSend = fabSend;
    this.ivPreview = ivPreview;
    this.layoutCaption = layoutCaption;
    this.layoutImageContainer = layoutImageContainer;
    this.layoutTopTools = layoutTopTools;
    this.rvFilters = rvFilters;
    this.tvDeleteDrop = tvDeleteDrop;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment, for a tree the caller will
    // place on its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so it returns the layout root; the attachToParent branch then
    // adds it, which is why a non-null parent is required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_photo_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoEditorBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and each assigns id first, so the thrown message names the
    // earliest missing view; if btnCrop and rvFilters were both absent, only btnCrop would be
    // reported.
    missingId: {
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnCrop;
      ImageButton btnCrop = ViewBindings.findChildViewById(rootView, id);
      if (btnCrop == null) {
        break missingId;
      }

      id = R.id.btnFilter;
      ImageButton btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btnMention;
      ImageButton btnMention = ViewBindings.findChildViewById(rootView, id);
      if (btnMention == null) {
        break missingId;
      }

      id = R.id.btnSticker;
      ImageButton btnSticker = ViewBindings.findChildViewById(rootView, id);
      if (btnSticker == null) {
        break missingId;
      }

      id = R.id.btnText;
      ImageButton btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.etCaption;
      EditText etCaption = ViewBindings.findChildViewById(rootView, id);
      if (etCaption == null) {
        break missingId;
      }

      id = R.id.fabSend;
      FloatingActionButton fabSend = ViewBindings.findChildViewById(rootView, id);
      if (fabSend == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.layoutCaption;
      LinearLayout layoutCaption = ViewBindings.findChildViewById(rootView, id);
      if (layoutCaption == null) {
        break missingId;
      }

      id = R.id.layoutImageContainer;
      FrameLayout layoutImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutImageContainer == null) {
        break missingId;
      }

      id = R.id.layoutTopTools;
      LinearLayout layoutTopTools = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopTools == null) {
        break missingId;
      }

      id = R.id.rvFilters;
      RecyclerView rvFilters = ViewBindings.findChildViewById(rootView, id);
      if (rvFilters == null) {
        break missingId;
      }

      id = R.id.tvDeleteDrop;
      // The declared type of the variable decides the check: the view with this id must be an
      // ImageButton or a subclass, or the result of the generic lookup fails its cast with
      // ClassCastException.
      ImageButton tvDeleteDrop = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteDrop == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups return non-null; the root cast throws
      // ClassCastException if the tree's root is not a CoordinatorLayout.
      return new ActivityPhotoEditorBinding((CoordinatorLayout) rootView, btnClose, btnCrop,
          btnFilter, btnMention, btnSticker, btnText, etCaption, fabSend, ivPreview, layoutCaption,
          layoutImageContainer, layoutTopTools, rvFilters, tvDeleteDrop);
    }
    // getResourceName turns the int id into a readable "package:type/entry" name for the message,
    // e.g. com.calnetor:id/btnCrop.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never receives a partly filled binding, which is what lets
    // every public field be marked @NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
