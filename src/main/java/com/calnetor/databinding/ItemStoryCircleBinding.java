/*
 * Holds the item_story_circle layout: a LinearLayout root and six descendants covering the image,
 * name, note card, add icon and online indicator. inflate creates the tree and delegates to bind.
 * bind resolves the children one after another and aborts on the first ID it cannot find. The
 * resulting object only caches references, so reading a field costs no further tree search.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.calnetor.R;

public final class ItemStoryCircleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardNote;

  @NonNull
  public final ImageView ivAddStory;

  @NonNull
  public final ShapeableImageView ivUserImage;

  @NonNull
  public final TextView tvNote;

  @NonNull
  public final TextView tvUserName;

  /**
   * Declared as a plain View, so the lookup succeeds whatever concrete view class carries this ID.
   */
  @NonNull
  public final View viewOnlineIndicator;

  private ItemStoryCircleBinding(@NonNull LinearLayout rootView, @NonNull CardView cardNote,
      @NonNull ImageView ivAddStory, @NonNull ShapeableImageView ivUserImage,
      @NonNull TextView tvNote, @NonNull TextView tvUserName, @NonNull View viewOnlineIndicator) {
    this.rootView = rootView;
    this.cardNote = cardNote;
    this.ivAddStory = ivAddStory;
    this.ivUserImage = ivUserImage;
    this.tvNote = tvNote;
    this.tvUserName = tvUserName;
    this.viewOnlineIndicator = viewOnlineIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStoryCircleBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for a standalone root, for example when the caller adds it to a container
    // later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStoryCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is consulted for layout params only. The root joins it solely through the addView
    // below, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.item_story_circle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStoryCircleBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first miss stops the chain. If cardNote is found but
    // ivAddStory is not, id ends as R.id.ivAddStory and the four later searches never happen.
    missingId: {
      id = R.id.cardNote;
      CardView cardNote = ViewBindings.findChildViewById(rootView, id);
      if (cardNote == null) {
        break missingId;
      }

      id = R.id.ivAddStory;
      ImageView ivAddStory = ViewBindings.findChildViewById(rootView, id);
      if (ivAddStory == null) {
        break missingId;
      }

      id = R.id.ivUserImage;
      // The generic result is cast to the variable's type, so a view of another class under this
      // ID raises ClassCastException here.
      ShapeableImageView ivUserImage = ViewBindings.findChildViewById(rootView, id);
      if (ivUserImage == null) {
        break missingId;
      }

      id = R.id.tvNote;
      TextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.viewOnlineIndicator;
      View viewOnlineIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewOnlineIndicator == null) {
        break missingId;
      }

      // Reaching this line means all six lookups returned non-null, and rootView must be a
      // LinearLayout for the cast to pass.
      return new ItemStoryCircleBinding((LinearLayout) rootView, cardNote, ivAddStory, ivUserImage,
          tvNote, tvUserName, viewOnlineIndicator);
    }
    // Runs only after a break. getResourceName converts the failed int ID into a readable name for
    // the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
