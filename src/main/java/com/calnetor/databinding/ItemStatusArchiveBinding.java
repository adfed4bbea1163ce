/*
 * Gives typed access to the six child views of the archived status row: a delete button, a
 * thumbnail and four text views. Both inflate overloads build the tree and route its root through
 * bind. bind checks the views in field order and calls the private constructor only when every one
 * is found, leaving all final fields set once and non-null.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

/**
 * Archived status row: view binding for R.layout.item_status_archive.
 * Instances come only from bind, which checks all 6 child views first.
 */
public final class ItemStatusArchiveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageView ivStatusThumbnail;

  @NonNull
  public final TextView tvCaption;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTextStatus;

  @NonNull
  public final TextView tvViewsCount;

  private ItemStatusArchiveBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnDelete,
      @NonNull ImageView ivStatusThumbnail, @NonNull TextView tvCaption, @NonNull TextView tvDate,
      @NonNull TextView tvTextStatus, @NonNull TextView tvViewsCount) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.ivStatusThumbnail = ivStatusThumbnail;
    this.tvCaption = tvCaption;
    this.tvDate = tvDate;
    this.tvTextStatus = tvTextStatus;
    this.tvViewsCount = tvViewsCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout, which narrows ViewBinding's View return type.
    return rootView;
  }

  @NonNull
  public static ItemStatusArchiveBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStatusArchiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.item_status_archive, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStatusArchiveBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is written before each lookup, so the value left at a break is the first absent view; for
    // example, with tvCaption missing, btnDelete and ivStatusThumbnail pass and tvCaption is
    // reported even if later views are also missing.
    missingId: {
      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.ivStatusThumbnail;
      // The lookup result is cast to the local's type, so a view with this id that is not an
      // ImageView throws ClassCastException.
      ImageView ivStatusThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusThumbnail == null) {
        break missingId;
      }

      id = R.id.tvCaption;
      TextView tvCaption = ViewBindings.findChildViewById(rootView, id);
      if (tvCaption == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvTextStatus;
      TextView tvTextStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTextStatus == null) {
        break missingId;
      }

      id = R.id.tvViewsCount;
      TextView tvViewsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvViewsCount == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ItemStatusArchiveBinding((LinearLayout) rootView, btnDelete, ivStatusThumbnail,
          tvCaption, tvDate, tvTextStatus, tvViewsCount);
    }
    // getResourceName gives a name of the form package:id/entry; an id unknown to these resources
    // throws Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
