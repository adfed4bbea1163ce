/*
 * Gives typed access to the four child views of the selectable contact row, including its
 * CheckBox. inflate creates the tree and passes its root to bind. bind checks checkbox, ivProfile,
 * tvUserName and tvUserPhone in that order and reaches the private constructor only when all are
 * present. The fields are final and are assigned there once.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;
import com.calnetor.R;

/**
 * Selectable contact row: view binding for R.layout.item_select_contact.
 * Instances come only from bind, which checks all 4 child views first.
 */
public final class ItemSelectContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final CircleImageView ivProfile;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvUserPhone;

  private ItemSelectContactBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
      @NonNull CircleImageView ivProfile, @NonNull TextView tvUserName,
      @NonNull TextView tvUserPhone) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.ivProfile = ivProfile;
    this.tvUserName = tvUserName;
    this.tvUserPhone = tvUserPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root takes no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.item_select_contact, parent, false);
    // With true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectContactBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // The break carries no value, so id, which is set just before each lookup, identifies the
    // absent view; for example, a layout lacking only tvUserPhone passes three lookups and reports
    // tvUserPhone.
    missingId: {
      id = R.id.checkbox;
      // A view with this id that is not a CheckBox fails the implicit cast with
      // ClassCastException.
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.ivProfile;
      CircleImageView ivProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivProfile == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tvUserPhone;
      TextView tvUserPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvUserPhone == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ItemSelectContactBinding((LinearLayout) rootView, checkbox, ivProfile, tvUserName,
          tvUserPhone);
    }
    // The resource name, of the form package:id/entry, makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
