/*
 * Binds the two views of R.layout.activity_security_notifications, a SwitchMaterial and a Toolbar,
 * plus its LinearLayout root. inflate builds the tree and calls bind. bind finds switchSecurity
 * and then toolbar by id, throws for the first one absent, and otherwise stores both with the root
 * cast to LinearLayout.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.calnetor.R;

/**
 * Security notifications screen: view binding for R.layout.activity_security_notifications.
 * Instances come only from bind, which checks all 2 child views first.
 */
public final class ActivitySecurityNotificationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchMaterial switchSecurity;

  @NonNull
  public final Toolbar toolbar;

  private ActivitySecurityNotificationsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchMaterial switchSecurity, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.switchSecurity = switchSecurity;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecurityNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes yield no layout params and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecurityNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.activity_security_notifications, parent, false);
    // A true flag needs a non-null parent, as addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecurityNotificationsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // If switchSecurity is missing, the toolbar is not looked up at all and the message names
    // switchSecurity.
    missingId: {
      id = R.id.switchSecurity;
      SwitchMaterial switchSecurity = ViewBindings.findChildViewById(rootView, id);
      if (switchSecurity == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ActivitySecurityNotificationsBinding((LinearLayout) rootView, switchSecurity,
          toolbar);
    }
    // This is reached only after a break, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
