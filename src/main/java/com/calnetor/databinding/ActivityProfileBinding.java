/*
 * Gives typed access to the profile screen's views: three buttons, five text inputs, the profile
 * image, nine rows, nine labels and the toolbar. inflate inflates R.layout.activity_profile,
 * optionally adds it to a parent, and passes it to bind. bind resolves all twenty-eight ids in a
 * fixed order, throws at the first missing one, and otherwise builds the binding through the
 * private constructor. After that the object only holds these final references plus the
 * CoordinatorLayout root returned by getRoot.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.calnetor.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Outside code cannot construct this class; bind is the single path that calls the constructor, so
 * each field has passed a non-null check before it is stored.
 */
public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Returned by getRoot as a CoordinatorLayout. It is the exact view given to bind, not a copy or
   * a child of it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The public fields are final and assigned once, so reading them repeatedly from an activity
   * never triggers another lookup.
   */
  @NonNull
  public final MaterialButton btnCreateAvatar;

  /**
   * The lookup in bind is cast to FloatingActionButton at its assignment, so the view under
   * R.id.btnEditPhoto must be of that class or bind fails with a ClassCastException.
   */
  @NonNull
  public final FloatingActionButton btnEditPhoto;

  @NonNull
  public final MaterialButton btnSave;

  /**
   * The et fields are typed as the Material TextInputEditText, so any view of another class under
   * these ids fails at the matching assignment in bind.
   */
  @NonNull
  public final TextInputEditText etBio;

  @NonNull
  public final TextInputEditText etName;

  @NonNull
  public final TextInputEditText etNickname;

  @NonNull
  public final TextInputEditText etStatus;

  @NonNull
  public final TextInputEditText etUsername;

  /**
   * The image view comes from the de.hdodenhof circleimageview library, so the layout must use
   * that class for bind's typed assignment to succeed.
   */
  @NonNull
  public final CircleImageView ivProfileImage;

  @NonNull
  public final LinearLayout layoutBio;

  @NonNull
  public final LinearLayout layoutDob;

  @NonNull
  public final LinearLayout layoutEmail;

  @NonNull
  public final LinearLayout layoutName;

  @NonNull
  public final LinearLayout layoutNickname;

  @NonNull
  public final LinearLayout layoutPhone;

  @NonNull
  public final LinearLayout layoutStatus;

  @NonNull
  public final LinearLayout layoutUserId;

  @NonNull
  public final LinearLayout layoutUsername;

  /**
   * This is the AndroidX appcompat Toolbar, not the platform android.widget.Toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvBio;

  @NonNull
  public final TextView tvDob;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvUserId;

  @NonNull
  public final TextView tvUsername;

  /**
   * Takes the views in the same order as the new expression at the end of bind. Reordering the
   * parameters without changing that call would assign views to the wrong fields wherever the
   * types match.
   */
  private ActivityProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnCreateAvatar, @NonNull FloatingActionButton btnEditPhoto,
      @NonNull MaterialButton btnSave, @NonNull TextInputEditText etBio,
      @NonNull TextInputEditText etName, @NonNull TextInputEditText etNickname,
      @NonNull TextInputEditText etStatus, @NonNull TextInputEditText etUsername,
      @NonNull CircleImageView ivProfileImage, @NonNull LinearLayout layoutBio,
      @NonNull LinearLayout layoutDob, @NonNull LinearLayout layoutEmail,
      @NonNull LinearLayout layoutName, @NonNull LinearLayout layoutNickname,
      @NonNull LinearLayout layoutPhone, @NonNull LinearLayout layoutStatus,
      @NonNull LinearLayout layoutUserId, @NonNull LinearLayout layoutUsername,
      @NonNull Toolbar toolbar, @NonNull TextView tvBio, @NonNull TextView tvDob,
      @NonNull TextView tvEmail, @NonNull TextView tvName, @NonNull TextView tvNickname,
      @NonNull TextView tvPhone, @NonNull TextView tvStatus, @NonNull TextView tvUserId,
      @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.btnCreateAvatar = btnCreateAvatar;
    this.btnEditPhoto = btnEditPhoto;
    this.btnSave = btnSave;
    this.etBio = etBio;
    this.etName = etName;
    this.etNickname = etNickname;
    this.etStatus = etStatus;
    this.etUsername = etUsername;
    this.ivProfileImage = ivProfileImage;
    this.layoutBio = layoutBio;
    this.layoutDob = layoutDob;
    this.layoutEmail = layoutEmail;
    this.layoutName = layoutName;
    this.layoutNickname = layoutNickname;
    this.layoutPhone = layoutPhone;
    this.layoutStatus = layoutStatus;
    this.layoutUserId = layoutUserId;
    this.layoutUsername = layoutUsername;
    this.toolbar = toolbar;
    this.tvBio = tvBio;
    this.tvDob = tvDob;
    this.tvEmail = tvEmail;
    this.tvName = tvName;
    this.tvNickname = tvNickname;
    this.tvPhone = tvPhone;
    this.tvStatus = tvStatus;
    this.tvUserId = tvUserId;
    this.tvUsername = tvUsername;
  }

  /**
   * Narrows the ViewBinding return type, so callers get the CoordinatorLayout without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with a null parent and no attaching; the caller is
   * responsible for placing getRoot into a view hierarchy.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here on purpose: when LayoutInflater attaches, it returns the parent
    // instead of the new root, and bind needs the layout's own root. Attaching is done by hand at
    // addView.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required child is missing, the exception propagates after the view may already have
    // been added to parent.
    return bind(root);
  }

  /**
   * Resolves each id in turn. The first one it cannot find ends the search, so at most one missing
   * id is reported per call.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from any check below jumps past the return to the code after this block. id is left
    // holding the id whose lookup failed.
    missingId: {
      // id is overwritten before every lookup. When several views are absent, the earliest in this
      // sequence is reported: if both btnSave and tvUsername are missing, btnSave is named.
      id = R.id.btnCreateAvatar;
      MaterialButton btnCreateAvatar = ViewBindings.findChildViewById(rootView, id);
      // Null means rootView has no view with this id; the other checks are skipped.
      if (btnCreateAvatar == null) {
        break missingId;
      }

      id = R.id.btnEditPhoto;
      FloatingActionButton btnEditPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnEditPhoto == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etBio;
      TextInputEditText etBio = ViewBindings.findChildViewById(rootView, id);
      if (etBio == null) {
        break missingId;
      }

      id = R.id.etName;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etNickname;
      TextInputEditText etNickname = ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
        break missingId;
      }

      id = R.id.etStatus;
      TextInputEditText etStatus = ViewBindings.findChildViewById(rootView, id);
      if (etStatus == null) {
        break missingId;
      }

      id = R.id.etUsername;
      TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.ivProfileImage;
      CircleImageView ivProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileImage == null) {
        break missingId;
      }

      id = R.id.layoutBio;
      LinearLayout layoutBio = ViewBindings.findChildViewById(rootView, id);
      if (layoutBio == null) {
        break missingId;
      }

      id = R.id.layoutDob;
      LinearLayout layoutDob = ViewBindings.findChildViewById(rootView, id);
      if (layoutDob == null) {
        break missingId;
      }

      id = R.id.layoutEmail;
      LinearLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.layoutName;
      LinearLayout layoutName = ViewBindings.findChildViewById(rootView, id);
      if (layoutName == null) {
        break missingId;
      }

      id = R.id.layoutNickname;
      LinearLayout layoutNickname = ViewBindings.findChildViewById(rootView, id);
      if (layoutNickname == null) {
        break missingId;
      }

      id = R.id.layoutPhone;
      LinearLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      id = R.id.layoutStatus;
      LinearLayout layoutStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatus == null) {
        break missingId;
      }

      id = R.id.layoutUserId;
      LinearLayout layoutUserId = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserId == null) {
        break missingId;
      }

      id = R.id.layoutUsername;
      LinearLayout layoutUsername = ViewBindings.findChildViewById(rootView, id);
      if (layoutUsername == null) {
        break missingId;
      }

      // The profile layout's toolbar is checked in the middle of the sequence, after the nine rows
      // and before the nine labels.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvBio;
      TextView tvBio = ViewBindings.findChildViewById(rootView, id);
      if (tvBio == null) {
        break missingId;
      }

      id = R.id.tvDob;
      TextView tvDob = ViewBindings.findChildViewById(rootView, id);
      if (tvDob == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvNickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvUserId;
      TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Runs only after all twenty-eight lookups succeed. If the root is not a CoordinatorLayout,
      // the cast throws ClassCastException instead of the missing-view error.
      return new ActivityProfileBinding((CoordinatorLayout) rootView, btnCreateAvatar, btnEditPhoto,
          btnSave, etBio, etName, etNickname, etStatus, etUsername, ivProfileImage, layoutBio,
          layoutDob, layoutEmail, layoutName, layoutNickname, layoutPhone, layoutStatus, layoutUserId,
          layoutUsername, toolbar, tvBio, tvDob, tvEmail, tvName, tvNickname, tvPhone, tvStatus,
          tvUserId, tvUsername);
    }
    // Runs only after a break out of the block above. The name takes the "package:type/entry"
    // form, so a missing etBio reports "com.calnetor:id/etBio".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull contract of bind and both inflate overloads; no partial binding
    // is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
