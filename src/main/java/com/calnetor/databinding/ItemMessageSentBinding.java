/*
 * Wraps the view tree of the item_message_sent layout in one object that holds a typed, final
 * reference to each named child view, with a FrameLayout as root. The two inflate overloads build
 * the tree from the layout resource and hand it to bind. bind on its own can also wrap a tree that
 * already exists. bind resolves all thirty-seven child ids in a fixed order and only then calls
 * the private constructor, so an instance exists only when every lookup has succeeded. The first
 * id that cannot be found aborts with a NullPointerException naming that id.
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

public final class ItemMessageSentBinding implements ViewBinding {
  /**
   * Root of the wrapped tree, returned by getRoot. bind casts whatever view it receives to
   * FrameLayout, so a root of another class fails with a ClassCastException in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VoiceVisualizerView audioVisualizer;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final CardView cardIvMessage;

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

  @NonNull
  public final CardView layoutLinkPreview;

  @NonNull
  public final LinearLayout layoutMissedCall;

  @NonNull
  public final CardView layoutStatusPreview;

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
   * Typed as CardView although the other tv-prefixed fields are TextViews, so TextView methods
   * such as setText cannot be called on it directly.
   */
  @NonNull
  public final CardView tvReaction;

  @NonNull
  public final TextView tvReactionCount;

  @NonNull
  public final TextView tvReactionText;

  @NonNull
  public final TextView tvReceiverName;

  @NonNull
  public final TextView tvReplyText;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStatusPreview;

  @NonNull
  public final TextView tvStatusUserStatus;

  @NonNull
  public final TextView tvTime;

  /**
   * Declared as a plain View, so only generic View operations, such as changing visibility, apply
   * without a cast.
   */
  @NonNull
  public final View vStatusDivider;

  private ItemMessageSentBinding(@NonNull FrameLayout rootView,
      @NonNull VoiceVisualizerView audioVisualizer, @NonNull ImageButton btnPlayPause,
      @NonNull CardView cardIvMessage, @NonNull ImageView ivCallLogIcon,
      @NonNull ImageView ivLinkImage, @NonNull ImageView ivMessage,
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
      @NonNull TextView tvReceiverName, @NonNull TextView tvReplyText, @NonNull TextView tvStatus,
      @NonNull TextView tvStatusPreview, @NonNull TextView tvStatusUserStatus,
      @NonNull TextView tvTime, @NonNull View vStatusDivider) {
    this.rootView = rootView;
    this.audioVisualizer = audioVisualizer;
    this.btnPlayPause = btnPlayPause;
    this.cardIvMessage = cardIvMessage;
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
    this.tvReceiverName = tvReceiverName;
    this.tvReplyText = tvReplyText;
    this.tvStatus = tvStatus;
    this.tvStatusPreview = tvStatusPreview;
    this.tvStatusUserStatus = tvStatusUserStatus;
    this.tvTime = tvTime;
    this.vStatusDivider = vStatusDivider;
  }

  /**
   * Returns the same root for the whole life of the binding, since the field is final and set once
   * in the constructor.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent and no attaching. The root then gets no layout
   * parameters from a parent, and the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static ItemMessageSentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, attaches it if asked, then binds it. Passing a parent lets the root take
   * layout parameters from that parent even when it is not attached. When attachToParent is true,
   * parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ItemMessageSentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false so that inflate returns the layout's own root rather than
    // the parent. Attaching is done separately below, so bind receives the FrameLayout root in
    // both cases.
    View root = inflater.inflate(R.layout.item_message_sent, parent, false);
    // Attaching happens before bind, so if a required child is missing, the root has already been
    // added to parent when bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required child of rootView by id and stops at the first one that is absent; it
   * returns a binding only when all thirty-seven are present. The lookups run in the order listed,
   * so the error names the earliest missing id in that order. Example: for a tree lacking both
   * tvEdited and tvTime, the check for tvEdited fails at lookup twenty-three, and the exception
   * names tvEdited without ever reaching tvTime.
   */
  @NonNull
  public static ItemMessageSentBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. It is assigned before each lookup, so after a break
    // it still holds the id that was not found, which the code after the block turns into a
    // resource name.
    int id;
    // Labeled block used as a forward jump. Any break leaves the block and falls through to the
    // throw, while the complete path returns from inside, so the code after the block runs only on
    // failure.
    missingId: {
      id = R.id.audioVisualizer;
      // The generic result is assigned to the declared type with no explicit cast. A view found
      // under this id but of another class therefore fails with a ClassCastException at this
      // assignment instead of producing null.
      VoiceVisualizerView audioVisualizer = ViewBindings.findChildViewById(rootView, id);
      // A null result means no view with this id lies under rootView. Breaking here skips all the
      // remaining lookups, and each later id repeats the same pattern.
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

      id = R.id.tvReceiverName;
      TextView tvReceiverName = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiverName == null) {
        break missingId;
      }

      id = R.id.tvReplyText;
      TextView tvReplyText = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyText == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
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

      // Last lookup. Any view class passes here, because the only requirement is being a View.
      id = R.id.vStatusDivider;
      View vStatusDivider = ViewBindings.findChildViewById(rootView, id);
      if (vStatusDivider == null) {
        break missingId;
      }

      // Reached only after all thirty-seven lookups are non-null. The cast assumes rootView is a
      // FrameLayout, which holds for trees from inflate but must be ensured by callers who pass
      // other views to bind.
      return new ItemMessageSentBinding((FrameLayout) rootView, audioVisualizer, btnPlayPause,
          cardIvMessage, ivCallLogIcon, ivLinkImage, ivMessage, ivMissedCallIcon, ivStar,
          ivStatusPreview, ivStatusTypeIcon, layoutAudio, layoutCallBack, layoutCallLog,
          layoutForwarded, layoutLinkPreview, layoutMissedCall, layoutStatusPreview, messageBubble,
          replyPreview, tvAudioDuration, tvCallLogDuration, tvCallLogTitle, tvEdited,
          tvLinkDescription, tvLinkTitle, tvMessage, tvMissedCallText, tvReaction, tvReactionCount,
          tvReactionText, tvReceiverName, tvReplyText, tvStatus, tvStatusPreview, tvStatusUserStatus,
          tvTime, vStatusDivider);
    }
    // Turns the numeric id left in id into its resource name for the message. This line is reached
    // only through a break, so id always names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing child as a NullPointerException whose message is the fixed prefix joined
    // with the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
