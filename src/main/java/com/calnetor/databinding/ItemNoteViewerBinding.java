/*
 * Wraps the item_note_viewer layout, rooted at a LinearLayout, with final references to a
 * ShapeableImageView and three text views. Either inflate overload builds the tree and calls bind,
 * which resolves the four ids in order. bind constructs the binding only if none is missing;
 * otherwise it throws a NullPointerException naming the first id that was not found.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.calnetor.R;

public final class ItemNoteViewerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView ivProfileImage;

  @NonNull
  public final TextView tvReaction;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvViewTime;

  private ItemNoteViewerBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView ivProfileImage, @NonNull TextView tvReaction,
      @NonNull TextView tvUserName, @NonNull TextView tvViewTime) {
    this.rootView = rootView;
    this.ivProfileImage = ivProfileImage;
    this.tvReaction = tvReaction;
    this.tvUserName = tvUserName;
    this.tvViewTime = tvViewTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoteViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoteViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns this layout's root rather than
    // parent, which is what bind expects. Attaching, if requested, is done with addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_note_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoteViewerBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id pointing at the missing view. Example: with tvViewTime absent, the
    // three earlier lookups pass and the fourth breaks, producing a message that names tvViewTime.
    missingId: {
      id = R.id.ivProfileImage;
      ShapeableImageView ivProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileImage == null) {
        break missingId;
      }

      id = R.id.tvReaction;
      TextView tvReaction = ViewBindings.findChildViewById(rootView, id);
      if (tvReaction == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tvViewTime;
      TextView tvViewTime = ViewBindings.findChildViewById(rootView, id);
      if (tvViewTime == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The cast fails for a root that is not a
      // LinearLayout.
      return new ItemNoteViewerBinding((LinearLayout) rootView, ivProfileImage, tvReaction,
          tvUserName, tvViewTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
