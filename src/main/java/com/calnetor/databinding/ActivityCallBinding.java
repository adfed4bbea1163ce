/*
 * Gives typed access to the views of the activity_call layout: fifteen views plus the
 * ConstraintLayout root. Both inflate overloads inflate that layout and hand the root to bind,
 * which is also the entry point for a view inflated elsewhere. bind checks the views one by one in
 * a fixed order. It either returns an instance with all of them set or throws for the first
 * missing one. As a result, layoutIncoming, layoutOngoing and both SurfaceViewRenderer views are
 * all required together by the same binding.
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

public final class ActivityCallBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; typed as ConstraintLayout because bind casts the
   * root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final CircleImageView ivCallerImage;

  @NonNull
  public final LinearLayout layoutIncoming;

  @NonNull
  public final LinearLayout layoutOngoing;

  /**
   * Bound from the ID local_view: the snake_case ID becomes a camelCase field name, and remoteView
   * maps to remote_view the same way.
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
   * Private, so every instance comes from bind with all fifteen views already found.
   */
  private ActivityCallBinding(@NonNull ConstraintLayout rootView,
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
    // Returns the same view bind received, which the cast in bind has already proven to be a
    // ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root takes no layout parameters from one and is not placed
    // in any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the root is added to parent separately
    // below. That step needs a non-null parent whenever attachToParent is true, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each branch first stores the ID it is about to look up, so a break leaves id pointing at the
    // view that was missing. Order matters when several are absent: with both btnMute and
    // chronometer missing, the break at btnMute comes first and chronometer is never checked.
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

      // ViewBindings.findChildViewById searches the children of rootView, so the renderer has to
      // sit below the root rather than be the root itself.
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

      // The cast throws ClassCastException if the layout's top-level view is not a
      // ConstraintLayout. Once it succeeds, every public field is non-null.
      return new ActivityCallBinding((ConstraintLayout) rootView, btnAnswer, btnEndCall, btnMute,
          btnReject, btnSpeaker, btnSwitchCamera, btnToggleVideo, chronometer, ivCallerImage,
          layoutIncoming, layoutOngoing, localView, remoteView, tvCallStatus, tvCallerName);
    }
    // A layout without remote_view fails with "Missing required view with ID:
    // com.calnetor:id/remote_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
