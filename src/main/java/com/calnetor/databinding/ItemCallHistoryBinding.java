/*
 * Binds the item_call_history layout to typed fields: a LinearLayout root with four ImageViews,
 * including the video and voice call buttons, and two TextViews. Callers either inflate through
 * the two inflate overloads, which both finish in bind, or call bind on an existing view. bind
 * searches the six children in a fixed order and stops at the first one missing, throwing with its
 * resource name; otherwise it returns a binding with every field set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class ItemCallHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnVideoCall;

  @NonNull
  public final ImageView btnVoiceCall;

  @NonNull
  public final ImageView ivCallDirection;

  @NonNull
  public final ImageView ivProfile;

  @NonNull
  public final TextView tvCallInfo;

  @NonNull
  public final TextView tvName;

  private ItemCallHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnVideoCall,
      @NonNull ImageView btnVoiceCall, @NonNull ImageView ivCallDirection,
      @NonNull ImageView ivProfile, @NonNull TextView tvCallInfo, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.btnVideoCall = btnVideoCall;
    this.btnVoiceCall = btnVoiceCall;
    this.ivCallDirection = ivCallDirection;
    this.ivProfile = ivProfile;
    this.tvCallInfo = tvCallInfo;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCallHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout attributes get no parent to build params from
    // and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCallHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params for the root; false keeps the inflater from attaching, so the
    // attach happens once, below, and only when requested.
    View root = inflater.inflate(R.layout.item_call_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCallHistoryBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // Children are resolved as btnVideoCall, btnVoiceCall, ivCallDirection, ivProfile,
      // tvCallInfo, tvName; because id is set first each time, only the first missing one is ever
      // reported.
      id = R.id.btnVideoCall;
      ImageView btnVideoCall = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoCall == null) {
        break missingId;
      }

      id = R.id.btnVoiceCall;
      ImageView btnVoiceCall = ViewBindings.findChildViewById(rootView, id);
      if (btnVoiceCall == null) {
        break missingId;
      }

      id = R.id.ivCallDirection;
      ImageView ivCallDirection = ViewBindings.findChildViewById(rootView, id);
      if (ivCallDirection == null) {
        break missingId;
      }

      id = R.id.ivProfile;
      // The generic lookup casts to the declared type, so a view with this ID of another class
      // throws ClassCastException here instead of breaking out.
      ImageView ivProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivProfile == null) {
        break missingId;
      }

      id = R.id.tvCallInfo;
      TextView tvCallInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCallInfo == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root cast waits until every child is found, so a missing child is reported before a
      // wrong root type could fail.
      return new ItemCallHistoryBinding((LinearLayout) rootView, btnVideoCall, btnVoiceCall,
          ivCallDirection, ivProfile, tvCallInfo, tvName);
    }
    // Example: with btnVoiceCall and ivCallDirection both absent, btnVideoCall is found, then id
    // is set to R.id.btnVoiceCall and the break fires, so only btnVoiceCall is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
