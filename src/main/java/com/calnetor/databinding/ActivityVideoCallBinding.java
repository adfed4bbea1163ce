/*
 * Ties the video call layout to typed fields: three floating action buttons, four image buttons, a
 * chronometer, a circular image view, two linear layouts, two SurfaceViewRenderer views and two
 * text views. The inflate overloads build the tree and pass its root to bind. bind looks up all
 * fifteen child ids in sequence and constructs the binding only when every one resolves. A missing
 * id stops the sequence and becomes a NullPointerException naming it.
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

import org.webrtc.SurfaceViewRenderer;

public final class ActivityVideoCallBinding implements ViewBinding {
  /**
   * Filled by casting the view given to bind to ConstraintLayout, which happens only after all
   * fifteen lookups succeed. A different root type then fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Three of the buttons are FloatingActionButton and four are plain ImageButton, so code that
   * styles or toggles them must use the API that matches each field's type.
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
  public final ImageButton btnSwitchCamera;

  @NonNull
  public final ImageButton btnToggleVideo;

  /**
   * Typed as android.widget.Chronometer, so the view itself counts elapsed time once started, and
   * the binding only holds the reference.
   */
  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final CircleImageView ivCallerImage;

  @NonNull
  public final LinearLayout layoutIncoming;

  @NonNull
  public final LinearLayout layoutOngoing;

  /**
   * The two SurfaceViewRenderer fields come from the ids local_view and remote_view, whose
   * snake_case names become camelCase field names. The other ids already match their fields.
   */
  @NonNull
  public final SurfaceViewRenderer localView;

  @NonNull
  public final SurfaceViewRenderer remoteView;

  @NonNull
  public final TextView tvCallStatus;

  @NonNull
  public final TextView tvCallerName;

  /**
   * Only bind calls this private constructor, and it passes views it has already checked for null,
   * so no field needs a null check later.
   */
  private ActivityVideoCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnAnswer, @NonNull FloatingActionButton btnEndCall,
      @NonNull ImageButton btnMute, @NonNull FloatingActionButton btnReject,
      @NonNull ImageButton btnSpeaker, @NonNull ImageButton btnSwitchCamera,
      @NonNull ImageButton btnToggleVideo, @NonNull Chronometer chronometer,
      @NonNull CircleImageView ivCallerImage, @NonNull LinearLayout layoutIncoming,
      @NonNull LinearLayout layoutOngoing, @NonNull SurfaceViewRenderer localView,
      @NonNull SurfaceViewRenderer remoteView, @NonNull TextView tvCallStatus,
      @NonNull TextView tvCallerName) {
    this.rootView = rootView;
    this.btnAnswer = btnAnswer;
    this.btnEndCall = btnEndCall;
    this.btnMute = btnMute;
    this.btnReject = btnReject;
    this.btnSpeaker = btnSpeaker;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnToggleVideo = btnToggleVideo;
    this.chronometer = chronometer;
    this.ivCallerImage = ivCallerImage;
    this.layoutIncoming = layoutIncoming;
    this.layoutOngoing = layoutOngoing;
    this.localView = localView;
    this.remoteView = remoteView;
    this.tvCallStatus = tvCallStatus;
    this.tvCallerName = tvCallerName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation. Attaching, if requested, is
    // done afterwards with addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_video_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoCallBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // All fifteen lookups use findChildViewById on the same root, so the views must be descendants
    // of it. A failure on local_view, for example, leaves id at R.id.local_view and skips
    // remote_view and the rest.
    missingId: {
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

      id = R.id.btnSwitchCamera;
      ImageButton btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.btnToggleVideo;
      ImageButton btnToggleVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleVideo == null) {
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

      // The lookup uses the layout id local_view, so renaming the field alone does not change
      // which view is found.
      id = R.id.local_view;
      SurfaceViewRenderer localView = ViewBindings.findChildViewById(rootView, id);
      if (localView == null) {
        break missingId;
      }

      id = R.id.remote_view;
      SurfaceViewRenderer remoteView = ViewBindings.findChildViewById(rootView, id);
      if (remoteView == null) {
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

      // The cast and the construction happen together after the last lookup, so a partly found
      // layout never yields a binding object.
      return new ActivityVideoCallBinding((ConstraintLayout) rootView, btnAnswer, btnEndCall,
          btnMute, btnReject, btnSpeaker, btnSwitchCamera, btnToggleVideo, chronometer, ivCallerImage,
          layoutIncoming, layoutOngoing, localView, remoteView, tvCallStatus, tvCallerName);
    }
    // Reports the first missing id by resource name, such as com.calnetor:id/chronometer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
