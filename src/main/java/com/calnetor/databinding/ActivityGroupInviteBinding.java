/*
 * Holds typed references to the seven views of the activity_group_invite layout under a
 * LinearLayout root. The inflate overloads inflate the layout and then call bind. bind looks up
 * each ID in turn and builds the binding only if all seven are present. Otherwise it throws a
 * NullPointerException that names the first missing ID.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class ActivityGroupInviteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three btn fields are typed TextView, so the views at those IDs may be any TextView, Button
   * included, but nothing narrower is required or exposed here.
   */
  @NonNull
  public final TextView btnCopyLink;

  @NonNull
  public final TextView btnResetLink;

  @NonNull
  public final TextView btnShareLink;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvInviteLink;

  @NonNull
  public final TextView tvInviteTitle;

  /**
   * Only bind calls this constructor, after every argument has passed its null check. The four
   * TextView parameters must keep bind's argument order, or fields would silently point at the
   * wrong views.
   */
  private ActivityGroupInviteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCopyLink, @NonNull TextView btnResetLink,
      @NonNull TextView btnShareLink, @NonNull ImageView ivQrCode, @NonNull Toolbar toolbar,
      @NonNull TextView tvInviteLink, @NonNull TextView tvInviteTitle) {
    this.rootView = rootView;
    this.btnCopyLink = btnCopyLink;
    this.btnResetLink = btnResetLink;
    this.btnShareLink = btnShareLink;
    this.ivQrCode = ivQrCode;
    this.toolbar = toolbar;
    this.tvInviteLink = tvInviteLink;
    this.tvInviteTitle = tvInviteTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root instead of parent.
    // parent, when present, only supplies LayoutParams.
    View root = inflater.inflate(R.layout.activity_group_invite, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView. The root is
    // attached before bind runs, so a bind failure leaves it inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupInviteBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break jumps past this block to the error code with id holding the failed ID. For example,
    // if the layout lacked ivQrCode, the three btn lookups would succeed and id would be
    // R.id.ivQrCode.
    missingId: {
      id = R.id.btnCopyLink;
      TextView btnCopyLink = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyLink == null) {
        break missingId;
      }

      id = R.id.btnResetLink;
      TextView btnResetLink = ViewBindings.findChildViewById(rootView, id);
      if (btnResetLink == null) {
        break missingId;
      }

      id = R.id.btnShareLink;
      TextView btnShareLink = ViewBindings.findChildViewById(rootView, id);
      if (btnShareLink == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvInviteLink;
      TextView tvInviteLink = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteLink == null) {
        break missingId;
      }

      id = R.id.tvInviteTitle;
      TextView tvInviteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteTitle == null) {
        break missingId;
      }

      // The root cast is the final check; a root that is not a LinearLayout throws
      // ClassCastException here, after all children were found.
      return new ActivityGroupInviteBinding((LinearLayout) rootView, btnCopyLink, btnResetLink,
          btnShareLink, ivQrCode, toolbar, tvInviteLink, tvInviteTitle);
    }
    // getResourceName gives the package:id/entry form, so the message shows the view's name rather
    // than its integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
