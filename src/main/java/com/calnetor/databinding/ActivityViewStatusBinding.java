/*
 * Gives typed access to the views of the activity_view_status layout, so callers can reach them
 * without looking each one up again. A caller either uses an inflate overload, which inflates the
 * layout and hands its root to bind, or passes an already inflated root straight to bind. bind
 * resolves each required child by resource id in a fixed order and stops at the first absent one,
 * throwing with that id's resource name. If every child is found, it builds the binding through
 * the private constructor, and all references it stores are final.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;
import com.calnetor.views.EmojiRainView;

/**
 * Implements ViewBinding, so getRoot exposes the layout's top view, and every public field is a
 * child that bind has already checked to be present.
 */
public final class ActivityViewStatusBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the root to that class, so the layout's top element
   * must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like btnHaha, btnLike, btnSad and btnWow, this is declared as a TextView despite its name, so
   * callers get only the TextView and View API through it.
   */
  @NonNull
  public final TextView btnAngry;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageButton btnDownload;

  @NonNull
  public final TextView btnHaha;

  @NonNull
  public final TextView btnLike;

  @NonNull
  public final TextView btnSad;

  @NonNull
  public final ImageButton btnSendReply;

  @NonNull
  public final TextView btnWow;

  /**
   * The app's own view class; the layout must declare this exact class under this id, or the typed
   * lookup in bind fails.
   */
  @NonNull
  public final EmojiRainView emojiRainView;

  @NonNull
  public final EditText etReply;

  @NonNull
  public final ImageView ivProfile;

  @NonNull
  public final ImageView ivStatus;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final LinearLayout layoutProgressBars;

  @NonNull
  public final LinearLayout layoutReactions;

  @NonNull
  public final LinearLayout layoutReply;

  /**
   * Unlike the other layout containers here, this one is a FrameLayout, and it must stay that type
   * in the XML to match this field.
   */
  @NonNull
  public final FrameLayout layoutTextStatus;

  @NonNull
  public final LinearLayout layoutTopBar;

  @NonNull
  public final LinearLayout layoutViews;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvCaption;

  @NonNull
  public final TextView tvMyReaction;

  @NonNull
  public final TextView tvTextStatus;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvViews;

  /**
   * Private, so instances come only from bind, after all 27 child lookups have succeeded; this is
   * what backs the NonNull promise on every field.
   */
  private ActivityViewStatusBinding(@NonNull FrameLayout rootView, @NonNull TextView btnAngry,
      @NonNull ImageButton btnClose, @NonNull ImageButton btnDelete,
      @NonNull ImageButton btnDownload, @NonNull TextView btnHaha, @NonNull TextView btnLike,
      @NonNull TextView btnSad, @NonNull ImageButton btnSendReply, @NonNull TextView btnWow,
      @NonNull EmojiRainView emojiRainView, @NonNull EditText etReply, @NonNull ImageView ivProfile,
      @NonNull ImageView ivStatus, @NonNull LinearLayout layoutBottom,
      @NonNull LinearLayout layoutProgressBars, @NonNull LinearLayout layoutReactions,
      @NonNull LinearLayout layoutReply, @NonNull FrameLayout layoutTextStatus,
      @NonNull LinearLayout layoutTopBar, @NonNull LinearLayout layoutViews,
      @NonNull ProgressBar progressBar, @NonNull TextView tvCaption,
      @NonNull TextView tvMyReaction, @NonNull TextView tvTextStatus, @NonNull TextView tvTime,
      @NonNull TextView tvUserName, @NonNull TextView tvViews) {
    this.rootView = rootView;
    this.btnAngry = btnAngry;
    this.btnClose = btnClose;
    this.btnDelete = btnDelete;
    this.btnDownload = btnDownload;
    this.btnHaha = btnHaha;
    this.btnLike = btnLike;
    this.btnSad = btnSad;
    this.btnSendReply = btnSendReply;
    this.btnWow = btnWow;
    this.emojiRainView = emojiRainView;
    this.etReply = etReply;
    this.ivProfile = ivProfile;
    this.ivStatus = ivStatus;
    this.layoutBottom = layoutBottom;
    this.layoutProgressBars = layoutProgressBars;
    this.layoutReactions = layoutReactions;
    this.layoutReply = layoutReply;
    this.layoutTextStatus = layoutTextStatus;
    this.layoutTopBar = layoutTopBar;
    this.layoutViews = layoutViews;
    this.progressBar = progressBar;
    this.tvCaption = tvCaption;
    this.tvMyReaction = tvMyReaction;
    this.tvTextStatus = tvTextStatus;
    this.tvTime = tvTime;
    this.tvUserName = tvUserName;
    this.tvViews = tvViews;
  }

  /**
   * Returns the same root instance on every call, the one passed to bind.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root's layout attributes are not resolved against
   * any parent; the caller must place the returned root, for example as an activity's content
   * view.
   */
  @NonNull
  public static ActivityViewStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the returned view is the layout root rather
    // than the parent, which is the view that bind needs.
    View root = inflater.inflate(R.layout.activity_view_status, parent, false);
    // A true flag with a null parent fails with a NullPointerException at addView, so attaching
    // requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewStatusBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the failing view's
    // id, which the code after the block turns into the error message. Because lookups run in this
    // fixed order, only the first absent view is reported: if both etReply and tvViews are
    // missing, the message names etReply.
    missingId: {
      id = R.id.btnAngry;
      // findChildViewById searches within rootView's children and returns null when no view
      // carries the id.
      TextView btnAngry = ViewBindings.findChildViewById(rootView, id);
      if (btnAngry == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnDownload;
      ImageButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnHaha;
      TextView btnHaha = ViewBindings.findChildViewById(rootView, id);
      if (btnHaha == null) {
        break missingId;
      }

      id = R.id.btnLike;
      TextView btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      id = R.id.btnSad;
      TextView btnSad = ViewBindings.findChildViewById(rootView, id);
      if (btnSad == null) {
        break missingId;
      }

      id = R.id.btnSendReply;
      ImageButton btnSendReply = ViewBindings.findChildViewById(rootView, id);
      if (btnSendReply == null) {
        break missingId;
      }

      id = R.id.btnWow;
      TextView btnWow = ViewBindings.findChildViewById(rootView, id);
      if (btnWow == null) {
        break missingId;
      }

      id = R.id.emojiRainView;
      // The generic result is cast to the declared type at assignment, so a view that has this id
      // but a different class throws ClassCastException here rather than the missing-id error.
      EmojiRainView emojiRainView = ViewBindings.findChildViewById(rootView, id);
      if (emojiRainView == null) {
        break missingId;
      }

      id = R.id.etReply;
      EditText etReply = ViewBindings.findChildViewById(rootView, id);
      if (etReply == null) {
        break missingId;
      }

      id = R.id.ivProfile;
      ImageView ivProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivProfile == null) {
        break missingId;
      }

      id = R.id.ivStatus;
      ImageView ivStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layoutProgressBars;
      LinearLayout layoutProgressBars = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgressBars == null) {
        break missingId;
      }

      id = R.id.layoutReactions;
      LinearLayout layoutReactions = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactions == null) {
        break missingId;
      }

      id = R.id.layoutReply;
      LinearLayout layoutReply = ViewBindings.findChildViewById(rootView, id);
      if (layoutReply == null) {
        break missingId;
      }

      id = R.id.layoutTextStatus;
      // Same rule as every lookup here: the XML element with this id must be a FrameLayout, not a
      // LinearLayout, or the assignment cast fails.
      FrameLayout layoutTextStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextStatus == null) {
        break missingId;
      }

      id = R.id.layoutTopBar;
      LinearLayout layoutTopBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopBar == null) {
        break missingId;
      }

      id = R.id.layoutViews;
      LinearLayout layoutViews = ViewBindings.findChildViewById(rootView, id);
      if (layoutViews == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvCaption;
      TextView tvCaption = ViewBindings.findChildViewById(rootView, id);
      if (tvCaption == null) {
        break missingId;
      }

      id = R.id.tvMyReaction;
      TextView tvMyReaction = ViewBindings.findChildViewById(rootView, id);
      if (tvMyReaction == null) {
        break missingId;
      }

      id = R.id.tvTextStatus;
      TextView tvTextStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTextStatus == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tvViews;
      TextView tvViews = ViewBindings.findChildViewById(rootView, id);
      if (tvViews == null) {
        break missingId;
      }

      // Reached only once all 27 lookups return non-null; the cast throws ClassCastException if
      // the root is not a FrameLayout.
      return new ActivityViewStatusBinding((FrameLayout) rootView, btnAngry, btnClose, btnDelete,
          btnDownload, btnHaha, btnLike, btnSad, btnSendReply, btnWow, emojiRainView, etReply,
          ivProfile, ivStatus, layoutBottom, layoutProgressBars, layoutReactions, layoutReply,
          layoutTextStatus, layoutTopBar, layoutViews, progressBar, tvCaption, tvMyReaction,
          tvTextStatus, tvTime, tvUserName, tvViews);
    }
    // Converts the numeric id into its full resource name for a readable message; this local
    // variable and the block label share a spelling but are separate names in Java.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers of bind or either inflate overload never
    // receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
