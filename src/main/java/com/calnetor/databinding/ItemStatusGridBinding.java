/*
 * Wraps the item_status_grid layout: a CardView root plus six child views, each looked up once by
 * ID and kept in a final field. Both inflate overloads build the view tree and pass it to bind.
 * bind finds every child in a fixed order and creates the holder only when all six are present.
 * bind can also be called directly on a tree inflated elsewhere. Every field and getRoot point
 * into one view tree, and instances share no state.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;
import com.calnetor.views.StatusCircleView;

public final class ItemStatusGridBinding implements ViewBinding {
  /**
   * The same object the lookups in bind searched beneath, exposed through getRoot with its
   * concrete CardView type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivAddStatus;

  @NonNull
  public final ImageView ivProfile;

  @NonNull
  public final ImageView ivStatusPreview;

  @NonNull
  public final StatusCircleView statusCircle;

  @NonNull
  public final TextView tvStatusCount;

  @NonNull
  public final TextView tvUserName;

  private ItemStatusGridBinding(@NonNull CardView rootView, @NonNull ImageView ivAddStatus,
      @NonNull ImageView ivProfile, @NonNull ImageView ivStatusPreview,
      @NonNull StatusCircleView statusCircle, @NonNull TextView tvStatusCount,
      @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.ivAddStatus = ivAddStatus;
    this.ivProfile = ivProfile;
    this.ivStatusPreview = ivStatusPreview;
    this.statusCircle = statusCircle;
    this.tvStatusCount = tvStatusCount;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStatusGridBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStatusGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the parent shape the layout params, and
    // attaching happens explicitly below. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_status_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStatusGridBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return and lands on the throw, with id still holding
    // the lookup that failed. For example, a missing ivProfile leaves id equal to R.id.ivProfile.
    missingId: {
      id = R.id.ivAddStatus;
      ImageView ivAddStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivAddStatus == null) {
        break missingId;
      }

      id = R.id.ivProfile;
      ImageView ivProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivProfile == null) {
        break missingId;
      }

      id = R.id.ivStatusPreview;
      ImageView ivStatusPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusPreview == null) {
        break missingId;
      }

      id = R.id.statusCircle;
      StatusCircleView statusCircle = ViewBindings.findChildViewById(rootView, id);
      if (statusCircle == null) {
        break missingId;
      }

      id = R.id.tvStatusCount;
      TextView tvStatusCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusCount == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // Throws ClassCastException if the tree passed to bind has a root other than a CardView.
      return new ItemStatusGridBinding((CardView) rootView, ivAddStatus, ivProfile,
          ivStatusPreview, statusCircle, tvStatusCount, tvUserName);
    }
    // The resource name reads like com.calnetor:id/ivProfile, which makes the error message name
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
