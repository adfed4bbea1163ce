/*
 * Gives typed access to the views of the avatar creator layout. inflate inflates the layout
 * resource and passes its root to bind. bind looks up twelve child views by id in a fixed order:
 * four buttons, a preview image, five lists, a toggle group and the toolbar. If all are found it
 * hands them, with the root, to the private constructor; otherwise it throws, naming the first
 * absent id. The binding only stores references and configures none of the views, so adapters,
 * listeners and toggle state are left to its callers.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.calnetor.R;

public final class ActivityAvatarCreatorBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot and typed as CoordinatorLayout because bind casts to
   * that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * btnFemale and btnMale get their own fields, found by id anywhere under the root, separately
   * from toggleGender.
   */
  @NonNull
  public final MaterialButton btnFemale;

  @NonNull
  public final MaterialButton btnMale;

  @NonNull
  public final MaterialButton btnRandomize;

  @NonNull
  public final MaterialButton btnSaveAvatar;

  @NonNull
  public final ImageView ivAvatarPreview;

  /**
   * The five RecyclerViews are stored as found; nothing here sets an adapter or layout manager on
   * them.
   */
  @NonNull
  public final RecyclerView rvClothing;

  @NonNull
  public final RecyclerView rvEyes;

  @NonNull
  public final RecyclerView rvHairStyle;

  @NonNull
  public final RecyclerView rvMouth;

  @NonNull
  public final RecyclerView rvSkinColor;

  /**
   * Held as MaterialButtonToggleGroup; a different type under this id fails with
   * ClassCastException at the lookup's assignment in bind.
   */
  @NonNull
  public final MaterialButtonToggleGroup toggleGender;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only from bind, after every lookup has been checked; this stores each reference and
   * does nothing else.
   */
  private ActivityAvatarCreatorBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnFemale, @NonNull MaterialButton btnMale,
      @NonNull MaterialButton btnRandomize, @NonNull MaterialButton btnSaveAvatar,
      @NonNull ImageView ivAvatarPreview, @NonNull RecyclerView rvClothing,
      @NonNull RecyclerView rvEyes, @NonNull RecyclerView rvHairStyle,
      @NonNull RecyclerView rvMouth, @NonNull RecyclerView rvSkinColor,
      @NonNull MaterialButtonToggleGroup toggleGender, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnFemale = btnFemale;
    this.btnMale = btnMale;
    this.btnRandomize = btnRandomize;
    this.btnSaveAvatar = btnSaveAvatar;
    this.ivAvatarPreview = ivAvatarPreview;
    this.rvClothing = rvClothing;
    this.rvEyes = rvEyes;
    this.rvHairStyle = rvHairStyle;
    this.rvMouth = rvMouth;
    this.rvSkinColor = rvSkinColor;
    this.toggleGender = toggleGender;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root captured at bind time; every public field is a view under it.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAvatarCreatorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is inflated detached and gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAvatarCreatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root is returned for bind; the parent, if given, still
    // supplies layout params, and attaching happens below.
    View root = inflater.inflate(R.layout.activity_avatar_creator, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; otherwise this throws NullPointerException.
      parent.addView(root);
    }
    // bind runs only after any attach, so a missing view throws with the root already in the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAvatarCreatorBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is overwritten before each lookup, so whichever check breaks out leaves its own id here
    // for the error path after the block.
    missingId: {
      // Lookups run in this order and stop at the first miss: with rvEyes and toolbar both absent,
      // the message names rvEyes.
      id = R.id.btnFemale;
      MaterialButton btnFemale = ViewBindings.findChildViewById(rootView, id);
      if (btnFemale == null) {
        break missingId;
      }

      id = R.id.btnMale;
      MaterialButton btnMale = ViewBindings.findChildViewById(rootView, id);
      if (btnMale == null) {
        break missingId;
      }

      id = R.id.btnRandomize;
      MaterialButton btnRandomize = ViewBindings.findChildViewById(rootView, id);
      if (btnRandomize == null) {
        break missingId;
      }

      id = R.id.btnSaveAvatar;
      MaterialButton btnSaveAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveAvatar == null) {
        break missingId;
      }

      id = R.id.ivAvatarPreview;
      ImageView ivAvatarPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarPreview == null) {
        break missingId;
      }

      id = R.id.rvClothing;
      RecyclerView rvClothing = ViewBindings.findChildViewById(rootView, id);
      if (rvClothing == null) {
        break missingId;
      }

      id = R.id.rvEyes;
      RecyclerView rvEyes = ViewBindings.findChildViewById(rootView, id);
      if (rvEyes == null) {
        break missingId;
      }

      id = R.id.rvHairStyle;
      RecyclerView rvHairStyle = ViewBindings.findChildViewById(rootView, id);
      if (rvHairStyle == null) {
        break missingId;
      }

      id = R.id.rvMouth;
      RecyclerView rvMouth = ViewBindings.findChildViewById(rootView, id);
      if (rvMouth == null) {
        break missingId;
      }

      id = R.id.rvSkinColor;
      RecyclerView rvSkinColor = ViewBindings.findChildViewById(rootView, id);
      if (rvSkinColor == null) {
        break missingId;
      }

      // Looked up like the others; a view found here is not checked against btnFemale or btnMale.
      id = R.id.toggleGender;
      MaterialButtonToggleGroup toggleGender = ViewBindings.findChildViewById(rootView, id);
      if (toggleGender == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; throws ClassCastException if the root is
      // not a CoordinatorLayout.
      return new ActivityAvatarCreatorBinding((CoordinatorLayout) rootView, btnFemale, btnMale,
          btnRandomize, btnSaveAvatar, ivAvatarPreview, rvClothing, rvEyes, rvHairStyle, rvMouth,
          rvSkinColor, toggleGender, toolbar);
    }
    // getResourceName gives the full package:type/entry name so the exception names the missing
    // view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
