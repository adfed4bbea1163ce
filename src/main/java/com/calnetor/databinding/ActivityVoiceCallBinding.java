/*
 * Binds the voice call layout's views to final fields of one object, with inflate creating the
 * view tree and bind resolving each required id under its root. The fields include two
 * LinearLayout groups and three FloatingActionButtons alongside the mute and speaker ImageButtons
 * and a Chronometer. bind checks the ids in a fixed order and throws a NullPointerException naming
 * the first one it cannot find, so an instance exists only when every field is non-null.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calnetor.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityVoiceCallBinding implements ViewBinding {
  /**
   * bind casts the incoming view to ConstraintLayout, so the layout's top element must be that
   * type or a subclass.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * FloatingActionButton comes from the Material components library; btnAnswer, btnEndCall and
   * btnReject must be that class at their ids for bind's casts to pass.
   */
  @NonNull
  public final FloatingActionButton btnAnswer;

  @NonNull
  public final FloatingActionButton btnEndCall;

  @NonNull
  public final ImageButton btnMute;

  @NonNull
  public final FloatingActionButton btnReject;

  @NonNull
  public final ImageButton btnSpeaker;

  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final CircleImageView ivCallerImage;

  @NonNull
  public final LinearLayout layoutIncoming;

  @NonNull
  public final LinearLayout layoutOngoing;

  @NonNull
  public final TextView tvCallStatus;

  @NonNull
  public final TextView tvCallerName;

  /**
   * Only bind calls this, after confirming each argument is non-null; it stores references and
   * nothing else.
   */
  private ActivityVoiceCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnAnswer, @NonNull FloatingActionButton btnEndCall,
      @NonNull ImageButton btnMute, @NonNull FloatingActionButton btnReject,
      @NonNull ImageButton btnSpeaker, @NonNull Chronometer chronometer,
      @NonNull CircleImageView ivCallerImage, @NonNull LinearLayout layoutIncoming,
      @NonNull LinearLayout layoutOngoing, @NonNull TextView tvCallStatus,
      @NonNull TextView tvCallerName) {
    this.rootView = rootView;
    this.btnAnswer = btnAnswer;
    this.btnEndCall = btnEndCall;
    this.btnMute = btnMute;
    this.btnReject = btnReject;
    this.btnSpeaker = btnSpeaker;
    this.chronometer = chronometer;
    this.ivCallerImage = ivCallerImage;
    this.layoutIncoming = layoutIncoming;
    this.layoutOngoing = layoutOngoing;
    this.tvCallStatus = tvCallStatus;
    this.tvCallerName = tvCallerName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVoiceCallBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the caller must add the returned root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoiceCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_voice_call, parent, false);
    // Calls addView on parent directly, so passing true with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVoiceCallBinding bind(@NonNull View rootView) {
    int id;
    // Any break out of this block jumps to the error path below with id still naming the view that
    // failed; only a full pass reaches the return.
    missingId: {
      // Lookups follow the constructor's parameter order, which decides which id is reported when
      // more than one is missing.
      id = R.id.btnAnswer;
      FloatingActionButton btnAnswer = ViewBindings.findChildViewById(rootView, id);
      if (btnAnswer == null) {
        break missingId;
      }

      id = R.id.btnEndCall;
      FloatingActionButton btnEndCall = ViewBindings.findChildViewById(rootView, id);
      if (btnEndCall == null) {
        break missingId;
      }

      id = R.id.btnMute;
      ImageButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btnReject;
      FloatingActionButton btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = R.id.btnSpeaker;
      ImageButton btnSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeaker == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.ivCallerImage;
      CircleImageView ivCallerImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCallerImage == null) {
        break missingId;
      }

      id = R.id.layoutIncoming;
      LinearLayout layoutIncoming = ViewBindings.findChildViewById(rootView, id);
      if (layoutIncoming == null) {
        break missingId;
      }

      id = R.id.layoutOngoing;
      LinearLayout layoutOngoing = ViewBindings.findChildViewById(rootView, id);
      if (layoutOngoing == null) {
        break missingId;
      }

      id = R.id.tvCallStatus;
      TextView tvCallStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCallStatus == null) {
        break missingId;
      }

      id = R.id.tvCallerName;
      TextView tvCallerName = ViewBindings.findChildViewById(rootView, id);
      if (tvCallerName == null) {
        break missingId;
      }

      return new ActivityVoiceCallBinding((ConstraintLayout) rootView, btnAnswer, btnEndCall,
          btnMute, btnReject, btnSpeaker, chronometer, ivCallerImage, layoutIncoming,
          layoutOngoing, tvCallStatus, tvCallerName);
    }
    // Example: without layoutOngoing in the layout, the first eight lookups succeed, id is
    // R.id.layoutOngoing at the break, and the message names it in package:id/layoutOngoing form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
