/*
 * Gives typed access to every child view of the item_message_received layout, a received-message
 * item whose views include text, an image, an audio play button with visualizer, link and status
 * previews, call-log and missed-call rows, a reply preview, a forwarded row, a reaction and a
 * star. Callers either inflate the layout through one of the inflate methods or wrap an existing
 * view with bind. bind resolves all thirty-seven child ids one after another and builds the
 * instance only after every lookup succeeds. The constructor is private, so no returned binding
 * can hold a null field.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;
import com.calnetor.views.VoiceVisualizerView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemMessageReceivedBinding implements ViewBinding {
  /**
   * This is the layout's root; bind casts whatever view it receives to FrameLayout, so the layout
   * must have a FrameLayout at the top.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is a custom view class from the app's views package; bind only checks that a view with
   * this id exists, so a view of another class under this id fails with ClassCastException when it
   * is assigned.
   */
  @NonNull
  public final VoiceVisualizerView audioVisualizer;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final CardView cardIvMessage;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ImageView ivCallLogIcon;

  @NonNull
  public final ImageView ivLinkImage;

  @NonNull
  public final ImageView ivMessage;

  @NonNull
  public final ImageView ivMissedCallIcon;

  @NonNull
  public final ImageView ivStar;

  @NonNull
  public final ImageView ivStatusPreview;

  @NonNull
  public final ImageView ivStatusTypeIcon;

  @NonNull
  public final LinearLayout layoutAudio;

  @NonNull
  public final LinearLayout layoutCallBack;

  @NonNull
  public final LinearLayout layoutCallLog;

  @NonNull
  public final LinearLayout layoutForwarded;

  /**
   * The layout prefix covers two kinds of container here: layoutLinkPreview and
   * layoutStatusPreview are CardViews, while the other layout fields are LinearLayouts.
   */
  @NonNull
  public final CardView layoutLinkPreview;

  @NonNull
  public final LinearLayout layoutMissedCall;

  @NonNull
  public final CardView layoutStatusPreview;

  /**
   * In the sent poll layout the view with this id is a CardView, but here it is a LinearLayout, so
   * code shared between the two bindings cannot treat messageBubble as one type.
   */
  @NonNull
  public final LinearLayout messageBubble;

  @NonNull
  public final LinearLayout replyPreview;

  @NonNull
  public final TextView tvAudioDuration;

  @NonNull
  public final TextView tvCallLogDuration;

  @NonNull
  public final TextView tvCallLogTitle;

  @NonNull
  public final TextView tvEdited;

  @NonNull
  public final TextView tvLinkDescription;

  @NonNull
  public final TextView tvLinkTitle;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvMissedCallText;

  /**
   * Despite the tv prefix, the view under this id is a CardView, so TextView methods such as
   * setText are not available on it.
   */
  @NonNull
  public final CardView tvReaction;

  @NonNull
  public final TextView tvReactionCount;

  @NonNull
  public final TextView tvReactionText;

  @NonNull
  public final TextView tvReplyText;

  @NonNull
  public final TextView tvSenderName;

  @NonNull
  public final TextView tvStatusPreview;

  @NonNull
  public final TextView tvStatusUserStatus;

  @NonNull
  public final TextView tvTime;

  /**
   * This field is typed as a plain View, so any view class under this id is accepted without a
   * cast failure.
   */
  @NonNull
  public final View vStatusDivider;

  /**
   * The constructor is private, so instances come only from bind, which passes each view after
   * confirming it is non-null; that keeps the NonNull field annotations true.
   */
  private ItemMessageReceivedBinding(@NonNull FrameLayout rootView,
      @NonNull VoiceVisualizerView audioVisualizer, @NonNull ImageButton btnPlayPause,
      @NonNull CardView cardIvMessage, @NonNull CircleImageView ivAvatar,
      @NonNull ImageView ivCallLogIcon, @NonNull ImageView ivLinkImage, @NonNull ImageView ivMessage,
      @NonNull ImageView ivMissedCallIcon, @NonNull ImageView ivStar,
      @NonNull ImageView ivStatusPreview, @NonNull ImageView ivStatusTypeIcon,
      @NonNull LinearLayout layoutAudio, @NonNull LinearLayout layoutCallBack,
      @NonNull LinearLayout layoutCallLog, @NonNull LinearLayout layoutForwarded,
      @NonNull CardView layoutLinkPreview, @NonNull LinearLayout layoutMissedCall,
      @NonNull CardView layoutStatusPreview, @NonNull LinearLayout messageBubble,
      @NonNull LinearLayout replyPreview, @NonNull TextView tvAudioDuration,
      @NonNull TextView tvCallLogDuration, @NonNull TextView tvCallLogTitle,
      @NonNull TextView tvEdited, @NonNull TextView tvLinkDescription,
      @NonNull TextView tvLinkTitle, @NonNull TextView tvMessage,
      @NonNull TextView tvMissedCallText, @NonNull CardView tvReaction,
      @NonNull TextView tvReactionCount, @NonNull TextView tvReactionText,
      @NonNull TextView tvReplyText, @NonNull TextView tvSenderName,
      @NonNull TextView tvStatusPreview, @NonNull TextView tvStatusUserStatus,
      @NonNull TextView tvTime, @NonNull View vStatusDivider) {
    // Fields are assigned in parameter order, which is also the order bind looks the views up and
    // passes them in.
    this.rootView = rootView;
    this.audioVisualizer = audioVisualizer;
    this.btnPlayPause = btnPlayPause;
    this.cardIvMessage = cardIvMessage;
    this.ivAvatar = ivAvatar;
    this.ivCallLogIcon = ivCallLogIcon;
    this.ivLinkImage = ivLinkImage;
    this.ivMessage = ivMessage;
    this.ivMissedCallIcon = ivMissedCallIcon;
    this.ivStar = ivStar;
    this.ivStatusPreview = ivStatusPreview;
    this.ivStatusTypeIcon = ivStatusTypeIcon;
    this.layoutAudio = layoutAudio;
    this.layoutCallBack = layoutCallBack;
    this.layoutCallLog = layoutCallLog;
    this.layoutForwarded = layoutForwarded;
    this.layoutLinkPreview = layoutLinkPreview;
    this.layoutMissedCall = layoutMissedCall;
    this.layoutStatusPreview = layoutStatusPreview;
    this.messageBubble = messageBubble;
    this.replyPreview = replyPreview;
    this.tvAudioDuration = tvAudioDuration;
    this.tvCallLogDuration = tvCallLogDuration;
    this.tvCallLogTitle = tvCallLogTitle;
    this.tvEdited = tvEdited;
    this.tvLinkDescription = tvLinkDescription;
    this.tvLinkTitle = tvLinkTitle;
    this.tvMessage = tvMessage;
    this.tvMissedCallText = tvMissedCallText;
    this.tvReaction = tvReaction;
    this.tvReactionCount = tvReactionCount;
    this.tvReactionText = tvReactionText;
    this.tvReplyText = tvReplyText;
    this.tvSenderName = tvSenderName;
    this.tvStatusPreview = tvStatusPreview;
    this.tvStatusUserStatus = tvStatusUserStatus;
    this.tvTime = tvTime;
    this.vStatusDivider = vStatusDivider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are resolved against it; attachToRoot
    // is always false here, and any attaching is done by the explicit addView below.
    View root = inflater.inflate(R.layout.item_message_received, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // The new root goes through the same lookups as a view passed to bind directly, so a layout
    // missing an id fails here too.
    return bind(root);
  }

  @NonNull
  public static ItemMessageReceivedBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are absent the exception names the first
      // in this sequence, for example audioVisualizer before btnPlayPause.
      id = R.id.audioVisualizer;
      // findChildViewById searches the views beneath rootView for this id and returns null when
      // none matches, which is the only outcome these checks handle.
      VoiceVisualizerView audioVisualizer = ViewBindings.findChildViewById(rootView, id);
      if (audioVisualizer == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.cardIvMessage;
      CardView cardIvMessage = ViewBindings.findChildViewById(rootView, id);
      if (cardIvMessage == null) {
        break missingId;
      }

      // This view is looked up as a CircleImageView; a plain ImageView under this id would fail
      // the assignment with ClassCastException rather than take the break path.
      id = R.id.ivAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivCallLogIcon;
      ImageView ivCallLogIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCallLogIcon == null) {
        break missingId;
      }

      id = R.id.ivLinkImage;
      ImageView ivLinkImage = ViewBindings.findChildViewById(rootView, id);
      if (ivLinkImage == null) {
        break missingId;
      }

      id = R.id.ivMessage;
      ImageView ivMessage = ViewBindings.findChildViewById(rootView, id);
      if (ivMessage == null) {
        break missingId;
      }

      id = R.id.ivMissedCallIcon;
      ImageView ivMissedCallIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMissedCallIcon == null) {
        break missingId;
      }

      id = R.id.ivStar;
      ImageView ivStar = ViewBindings.findChildViewById(rootView, id);
      if (ivStar == null) {
        break missingId;
      }

      id = R.id.ivStatusPreview;
      ImageView ivStatusPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusPreview == null) {
        break missingId;
      }

      id = R.id.ivStatusTypeIcon;
      ImageView ivStatusTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusTypeIcon == null) {
        break missingId;
      }

      id = R.id.layoutAudio;
      LinearLayout layoutAudio = ViewBindings.findChildViewById(rootView, id);
      if (layoutAudio == null) {
        break missingId;
      }

      id = R.id.layoutCallBack;
      LinearLayout layoutCallBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutCallBack == null) {
        break missingId;
      }

      id = R.id.layoutCallLog;
      LinearLayout layoutCallLog = ViewBindings.findChildViewById(rootView, id);
      if (layoutCallLog == null) {
        break missingId;
      }

      id = R.id.layoutForwarded;
      LinearLayout layoutForwarded = ViewBindings.findChildViewById(rootView, id);
      if (layoutForwarded == null) {
        break missingId;
      }

      id = R.id.layoutLinkPreview;
      CardView layoutLinkPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutLinkPreview == null) {
        break missingId;
      }

      id = R.id.layoutMissedCall;
      LinearLayout layoutMissedCall = ViewBindings.findChildViewById(rootView, id);
      if (layoutMissedCall == null) {
        break missingId;
      }

      id = R.id.layoutStatusPreview;
      CardView layoutStatusPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusPreview == null) {
        break missingId;
      }

      id = R.id.messageBubble;
      LinearLayout messageBubble = ViewBindings.findChildViewById(rootView, id);
      if (messageBubble == null) {
        break missingId;
      }

      id = R.id.replyPreview;
      LinearLayout replyPreview = ViewBindings.findChildViewById(rootView, id);
      if (replyPreview == null) {
        break missingId;
      }

      id = R.id.tvAudioDuration;
      TextView tvAudioDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioDuration == null) {
        break missingId;
      }

      id = R.id.tvCallLogDuration;
      TextView tvCallLogDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvCallLogDuration == null) {
        break missingId;
      }

      id = R.id.tvCallLogTitle;
      TextView tvCallLogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCallLogTitle == null) {
        break missingId;
      }

      id = R.id.tvEdited;
      TextView tvEdited = ViewBindings.findChildViewById(rootView, id);
      if (tvEdited == null) {
        break missingId;
      }

      id = R.id.tvLinkDescription;
      TextView tvLinkDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkDescription == null) {
        break missingId;
      }

      id = R.id.tvLinkTitle;
      TextView tvLinkTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkTitle == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvMissedCallText;
      TextView tvMissedCallText = ViewBindings.findChildViewById(rootView, id);
      if (tvMissedCallText == null) {
        break missingId;
      }

      id = R.id.tvReaction;
      CardView tvReaction = ViewBindings.findChildViewById(rootView, id);
      if (tvReaction == null) {
        break missingId;
      }

      id = R.id.tvReactionCount;
      TextView tvReactionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvReactionCount == null) {
        break missingId;
      }

      id = R.id.tvReactionText;
      TextView tvReactionText = ViewBindings.findChildViewById(rootView, id);
      if (tvReactionText == null) {
        break missingId;
      }

      id = R.id.tvReplyText;
      TextView tvReplyText = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyText == null) {
        break missingId;
      }

      id = R.id.tvSenderName;
      TextView tvSenderName = ViewBindings.findChildViewById(rootView, id);
      if (tvSenderName == null) {
        break missingId;
      }

      id = R.id.tvStatusPreview;
      TextView tvStatusPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusPreview == null) {
        break missingId;
      }

      id = R.id.tvStatusUserStatus;
      TextView tvStatusUserStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusUserStatus == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return below means all thirty-seven ids were found.
      id = R.id.vStatusDivider;
      View vStatusDivider = ViewBindings.findChildViewById(rootView, id);
      if (vStatusDivider == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after every lookup has passed, so a root of another class
      // fails here with ClassCastException instead of the missing-view error.
      return new ItemMessageReceivedBinding((FrameLayout) rootView, audioVisualizer, btnPlayPause,
          cardIvMessage, ivAvatar, ivCallLogIcon, ivLinkImage, ivMessage, ivMissedCallIcon, ivStar,
          ivStatusPreview, ivStatusTypeIcon, layoutAudio, layoutCallBack, layoutCallLog,
          layoutForwarded, layoutLinkPreview, layoutMissedCall, layoutStatusPreview, messageBubble,
          replyPreview, tvAudioDuration, tvCallLogDuration, tvCallLogTitle, tvEdited,
          tvLinkDescription, tvLinkTitle, tvMessage, tvMissedCallText, tvReaction, tvReactionCount,
          tvReactionText, tvReplyText, tvSenderName, tvStatusPreview, tvStatusUserStatus, tvTime,
          vStatusDivider);
    }
    // The numeric id left by the break is turned into its full resource name, which ends in id/
    // followed by the view's name, for example id/tvTime when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that want to handle a layout without a required view must catch
    // NullPointerException, whose message carries that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
