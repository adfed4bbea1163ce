/*
 * Binds the notification settings layout, whose root is a LinearLayout, to typed fields for two
 * row containers, two switches, the toolbar and three summary text views. An instance comes from
 * bind, either called directly on an existing tree or through an inflate overload that builds the
 * tree first. bind checks the eight ids in a fixed order and stops at the first absent one, so
 * construction happens only with all of them present, and the fields never change afterward.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.calnetor.R;

public final class ActivityNotificationsSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutRingtone;

  @NonNull
  public final LinearLayout layoutVibrate;

  @NonNull
  public final SwitchMaterial switchConversationTones;

  @NonNull
  public final SwitchMaterial switchHighPriority;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLightSummary;

  @NonNull
  public final TextView tvRingtoneSummary;

  @NonNull
  public final TextView tvVibrateSummary;

  /**
   * Private so that bind, after all its lookups succeed, is the only path that creates an
   * instance.
   */
  private ActivityNotificationsSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutRingtone, @NonNull LinearLayout layoutVibrate,
      @NonNull SwitchMaterial switchConversationTones, @NonNull SwitchMaterial switchHighPriority,
      @NonNull Toolbar toolbar, @NonNull TextView tvLightSummary,
      @NonNull TextView tvRingtoneSummary, @NonNull TextView tvVibrateSummary) {
    this.rootView = rootView;
    this.layoutRingtone = layoutRingtone;
    this.layoutVibrate = layoutVibrate;
    this.switchConversationTones = switchConversationTones;
    this.switchHighPriority = switchHighPriority;
    this.toolbar = toolbar;
    this.tvLightSummary = tvLightSummary;
    this.tvRingtoneSummary = tvRingtoneSummary;
    this.tvVibrateSummary = tvVibrateSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so inflate returns the layout root itself; parent, if given,
    // only provides layout params, and adding to it is left to the attachToParent branch, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_notifications_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationsSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the return and falls through to the throw, with id
    // still set to the lookup that failed.
    missingId: {
      id = R.id.layoutRingtone;
      LinearLayout layoutRingtone = ViewBindings.findChildViewById(rootView, id);
      if (layoutRingtone == null) {
        break missingId;
      }

      id = R.id.layoutVibrate;
      LinearLayout layoutVibrate = ViewBindings.findChildViewById(rootView, id);
      if (layoutVibrate == null) {
        break missingId;
      }

      id = R.id.switchConversationTones;
      // findChildViewById is generic, so its result is cast to the declared type; a view with this
      // id that is not a SwitchMaterial raises ClassCastException here rather than producing null.
      SwitchMaterial switchConversationTones = ViewBindings.findChildViewById(rootView, id);
      if (switchConversationTones == null) {
        break missingId;
      }

      id = R.id.switchHighPriority;
      SwitchMaterial switchHighPriority = ViewBindings.findChildViewById(rootView, id);
      if (switchHighPriority == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvLightSummary;
      TextView tvLightSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvLightSummary == null) {
        break missingId;
      }

      id = R.id.tvRingtoneSummary;
      TextView tvRingtoneSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvRingtoneSummary == null) {
        break missingId;
      }

      id = R.id.tvVibrateSummary;
      TextView tvVibrateSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvVibrateSummary == null) {
        break missingId;
      }

      // The cast requires the tree's root to be a LinearLayout; binding a tree with another root
      // type fails here even after all eight lookups passed.
      return new ActivityNotificationsSettingsBinding((LinearLayout) rootView, layoutRingtone,
          layoutVibrate, switchConversationTones, switchHighPriority, toolbar, tvLightSummary,
          tvRingtoneSummary, tvVibrateSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
