/*
 * Binds the folder row layout: a root LinearLayout holding three image buttons and the folder name
 * text. inflate creates a row and passes its root to bind. For a list row, passing the list as
 * parent with attachToParent false gives the row the parent's layout params without adding it.
 * bind returns a binding only when all four children are found, and otherwise throws a
 * NullPointerException naming the first missing id.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

/**
 * Chat folder row: view binding for R.layout.item_folder.
 * Instances come only from bind, which checks all 4 child views first.
 */
public final class ItemFolderBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the view bind received, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three ImageButton fields must be that class in the layout; a plain ImageView would fail
   * the typed assignment in bind.
   */
  @NonNull
  public final ImageButton btnDeleteFolder;

  @NonNull
  public final ImageButton btnEditFolder;

  @NonNull
  public final ImageButton btnManageChats;

  @NonNull
  public final TextView tvFolderName;

  private ItemFolderBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnDeleteFolder,
      @NonNull ImageButton btnEditFolder, @NonNull ImageButton btnManageChats,
      @NonNull TextView tvFolderName) {
    this.rootView = rootView;
    this.btnDeleteFolder = btnDeleteFolder;
    this.btnEditFolder = btnEditFolder;
    this.btnManageChats = btnManageChats;
    this.tvFolderName = tvFolderName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no parent layout params, so any width and height from the layout
   * file are not applied through a parent.
   */
  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.item_folder, parent, false);
    // addView needs a non-null parent when this is true. Attaching after inflation keeps root as
    // the row's own root for bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFolderBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is set before each lookup, so after a break it holds the failed id. Order here is
    // btnDeleteFolder, btnEditFolder, btnManageChats, tvFolderName, and only the first gap is
    // reported.
    missingId: {
      id = R.id.btnDeleteFolder;
      ImageButton btnDeleteFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteFolder == null) {
        break missingId;
      }

      id = R.id.btnEditFolder;
      ImageButton btnEditFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnEditFolder == null) {
        break missingId;
      }

      id = R.id.btnManageChats;
      ImageButton btnManageChats = ViewBindings.findChildViewById(rootView, id);
      if (btnManageChats == null) {
        break missingId;
      }

      id = R.id.tvFolderName;
      TextView tvFolderName = ViewBindings.findChildViewById(rootView, id);
      if (tvFolderName == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ItemFolderBinding((LinearLayout) rootView, btnDeleteFolder, btnEditFolder,
          btnManageChats, tvFolderName);
    }
    // Reached only via a break. The numeric id is converted to its resource name for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
