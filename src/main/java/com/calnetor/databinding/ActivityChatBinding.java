/*
 * Collects typed references to the views of the activity_chat layout: an app bar with two
 * toolbars, a message list, a text input with its buttons, three preview cards, recording widgets
 * and status text. inflate builds the view tree from the layout resource and hands its root to
 * bind. bind looks up each of the 43 child ids in a fixed order and builds the binding only after
 * all of them are found. The first id that cannot be found aborts bind with an exception naming
 * it, so no field of a returned instance is null. The object holds no mutable state: each field is
 * final and set once by the private constructor.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.calnetor.R;
import com.calnetor.views.VoiceVisualizerView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityChatBinding implements ViewBinding {
  /**
   * The layout's root, kept private and exposed through getRoot with its return type narrowed to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind finds each view by id anywhere under rootView, so fields declared here say nothing about
   * which views are nested inside this app bar.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final LinearLayout bottomContainer;

  /**
   * The fifteen ImageButton fields from here through btnVoiceCall are each required. Removing any
   * of these ids from the layout makes bind throw, even if no calling code ever touches that
   * button.
   */
  @NonNull
  public final ImageButton btnCancelSelection;

  @NonNull
  public final ImageButton btnCloseEdit;

  @NonNull
  public final ImageButton btnCloseReply;

  @NonNull
  public final ImageButton btnCopySelection;

  @NonNull
  public final ImageButton btnDeleteSelection;

  @NonNull
  public final ImageButton btnEmoji;

  @NonNull
  public final ImageButton btnForwardSelection;

  @NonNull
  public final ImageButton btnMicrophone;

  @NonNull
  public final ImageButton btnMoreSelection;

  @NonNull
  public final ImageButton btnReplySelection;

  @NonNull
  public final ImageButton btnSend;

  @NonNull
  public final ImageButton btnStarSelection;

  @NonNull
  public final ImageButton btnUnpin;

  @NonNull
  public final ImageButton btnVideoCall;

  @NonNull
  public final ImageButton btnVoiceCall;

  /**
   * Typed as EditText, so the layout may declare EditText or any subclass under this id; a view of
   * an unrelated class fails bind with ClassCastException.
   */
  @NonNull
  public final EditText etMessage;

  @NonNull
  public final ImageView ivChatBackground;

  /**
   * CircleImageView comes from the de.hdodenhof circleimageview library, so the layout has to
   * declare that class, or a subclass of it, under this id.
   */
  @NonNull
  public final CircleImageView ivReceiverImage;

  @NonNull
  public final ImageView ivRecordingMic;

  @NonNull
  public final ImageView ivVerifiedBadge;

  /**
   * The three CardView fields hold the cards themselves, not their contents. The text inside them,
   * such as tvEditMessagePreview, has its own field found by its own id.
   */
  @NonNull
  public final CardView layoutEditPreview;

  @NonNull
  public final CardView layoutPinnedMessage;

  /**
   * layoutRecording is one of the four LinearLayout fields, together with bottomContainer,
   * layoutUserInfo and messageInputLayout; each is typed exactly LinearLayout, so swapping one for
   * another container class in the layout breaks bind.
   */
  @NonNull
  public final LinearLayout layoutRecording;

  @NonNull
  public final CardView layoutReplyPreview;

  @NonNull
  public final LinearLayout layoutUserInfo;

  @NonNull
  public final LinearLayout messageInputLayout;

  /**
   * R.id.progressBar is the same constant used by the change-password binding. Because bind only
   * searches under its own root, the two layouts can share this id without clashing.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * VoiceVisualizerView is a class from com.calnetor.views; the layout must declare it, or a
   * subclass, under this id.
   */
  @NonNull
  public final VoiceVisualizerView recordingVisualizer;

  /**
   * The binding only holds this reference; nothing here sets an adapter or layout manager, so that
   * is left to the code that uses the binding.
   */
  @NonNull
  public final RecyclerView recyclerViewMessages;

  /**
   * toolbar and toolbarSelection are two separate views with separate ids, and bind requires both
   * to exist in the layout.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Toolbar toolbarSelection;

  @NonNull
  public final TextView tvBlockedMessage;

  @NonNull
  public final TextView tvEditMessagePreview;

  @NonNull
  public final TextView tvPinnedMessage;

  @NonNull
  public final TextView tvReceiverName;

  @NonNull
  public final TextView tvReceiverStatus;

  @NonNull
  public final TextView tvRecordingTimer;

  @NonNull
  public final TextView tvReplyMessagePreview;

  @NonNull
  public final TextView tvReplySender;

  @NonNull
  public final TextView tvSelectionCount;

  /**
   * Typed as plain View, so a view of any class under this id satisfies bind; only its absence
   * makes bind fail.
   */
  @NonNull
  public final View vOnlineIndicator;

  /**
   * Private, so instances come only from bind. Its 44 parameters follow the field order, and many
   * share a type: 15 ImageButtons and 9 TextViews. Two arguments of the same type swapped in
   * bind's call would still compile but bind each field to the other view.
   */
  private ActivityChatBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull LinearLayout bottomContainer, @NonNull ImageButton btnCancelSelection,
      @NonNull ImageButton btnCloseEdit, @NonNull ImageButton btnCloseReply,
      @NonNull ImageButton btnCopySelection, @NonNull ImageButton btnDeleteSelection,
      @NonNull ImageButton btnEmoji, @NonNull ImageButton btnForwardSelection,
      @NonNull ImageButton btnMicrophone, @NonNull ImageButton btnMoreSelection,
      @NonNull ImageButton btnReplySelection, @NonNull ImageButton btnSend,
      @NonNull ImageButton btnStarSelection, @NonNull ImageButton btnUnpin,
      @NonNull ImageButton btnVideoCall, @NonNull ImageButton btnVoiceCall,
      @NonNull EditText etMessage, @NonNull ImageView ivChatBackground,
      @NonNull CircleImageView ivReceiverImage, @NonNull ImageView ivRecordingMic,
      @NonNull ImageView ivVerifiedBadge, @NonNull CardView layoutEditPreview,
      @NonNull CardView layoutPinnedMessage, @NonNull LinearLayout layoutRecording,
      @NonNull CardView layoutReplyPreview, @NonNull LinearLayout layoutUserInfo,
      @NonNull LinearLayout messageInputLayout, @NonNull ProgressBar progressBar,
      @NonNull VoiceVisualizerView recordingVisualizer, @NonNull RecyclerView recyclerViewMessages,
      @NonNull Toolbar toolbar, @NonNull Toolbar toolbarSelection,
      @NonNull TextView tvBlockedMessage, @NonNull TextView tvEditMessagePreview,
      @NonNull TextView tvPinnedMessage, @NonNull TextView tvReceiverName,
      @NonNull TextView tvReceiverStatus, @NonNull TextView tvRecordingTimer,
      @NonNull TextView tvReplyMessagePreview, @NonNull TextView tvReplySender,
      @NonNull TextView tvSelectionCount, @NonNull View vOnlineIndicator) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.bottomContainer = bottomContainer;
    this.btnCancelSelection = btnCancelSelection;
    this.btnCloseEdit = btnCloseEdit;
    this.btnCloseReply = btnCloseReply;
    this.btnCopySelection = btnCopySelection;
    this.btnDeleteSelection = btnDeleteSelection;
    this.btnEmoji = btnEmoji;
    this.btnForwardSelection = btnForwardSelection;
    this.btnMicrophone = btnMicrophone;
    this.btnMoreSelection = btnMoreSelection;
    this.btnReplySelection = btnReplySelection;
    this.btnSend = btnSend;
    this.btnStarSelection = btnStarSelection;
    this.btnUnpin = btnUnpin;
    this.btnVideoCall = btnVideoCall;
    this.btnVoiceCall = btnVoiceCall;
    this.etMessage = etMessage;
    this.ivChatBackground = ivChatBackground;
    this.ivReceiverImage = ivReceiverImage;
    this.ivRecordingMic = ivRecordingMic;
    this.ivVerifiedBadge = ivVerifiedBadge;
    this.layoutEditPreview = layoutEditPreview;
    this.layoutPinnedMessage = layoutPinnedMessage;
    this.layoutRecording = layoutRecording;
    this.layoutReplyPreview = layoutReplyPreview;
    this.layoutUserInfo = layoutUserInfo;
    this.messageInputLayout = messageInputLayout;
    this.progressBar = progressBar;
    this.recordingVisualizer = recordingVisualizer;
    this.recyclerViewMessages = recyclerViewMessages;
    this.toolbar = toolbar;
    this.toolbarSelection = toolbarSelection;
    this.tvBlockedMessage = tvBlockedMessage;
    this.tvEditMessagePreview = tvEditMessagePreview;
    this.tvPinnedMessage = tvPinnedMessage;
    this.tvReceiverName = tvReceiverName;
    this.tvReceiverStatus = tvReceiverStatus;
    this.tvRecordingTimer = tvRecordingTimer;
    this.tvReplyMessagePreview = tvReplyMessagePreview;
    this.tvReplySender = tvReplySender;
    this.tvSelectionCount = tvSelectionCount;
    this.vOnlineIndicator = vOnlineIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root that bind received and cast, so it is the view to hand on when showing
    // this layout.
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root gets no parent layout params and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the inflated root rather than parent; a non-null
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    // attachToParent set to true needs a non-null parent; with a null parent this addView call
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is added, so a failed lookup throws while root is already attached
    // to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in alphabetical order of their ids, and a break leaves id holding the one that
    // failed. For example, if layoutPinnedMessage is absent, the 23 earlier lookups succeed and
    // the 24th breaks with id set to R.id.layoutPinnedMessage. Later ids are never checked, so
    // only the first missing one is reported, and adding it back may expose the next.
    missingId: {
      id = R.id.appBar;
      // findChildViewById returns null when nothing under rootView carries this id. A view that
      // has the id but is of an unrelated class fails this typed assignment with
      // ClassCastException and never reaches the null check.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottomContainer;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.btnCancelSelection;
      ImageButton btnCancelSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSelection == null) {
        break missingId;
      }

      id = R.id.btnCloseEdit;
      ImageButton btnCloseEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseEdit == null) {
        break missingId;
      }

      id = R.id.btnCloseReply;
      ImageButton btnCloseReply = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseReply == null) {
        break missingId;
      }

      id = R.id.btnCopySelection;
      ImageButton btnCopySelection = ViewBindings.findChildViewById(rootView, id);
      if (btnCopySelection == null) {
        break missingId;
      }

      id = R.id.btnDeleteSelection;
      ImageButton btnDeleteSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSelection == null) {
        break missingId;
      }

      id = R.id.btnEmoji;
      ImageButton btnEmoji = ViewBindings.findChildViewById(rootView, id);
      if (btnEmoji == null) {
        break missingId;
      }

      id = R.id.btnForwardSelection;
      ImageButton btnForwardSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnForwardSelection == null) {
        break missingId;
      }

      id = R.id.btnMicrophone;
      ImageButton btnMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (btnMicrophone == null) {
        break missingId;
      }

      id = R.id.btnMoreSelection;
      ImageButton btnMoreSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreSelection == null) {
        break missingId;
      }

      id = R.id.btnReplySelection;
      ImageButton btnReplySelection = ViewBindings.findChildViewById(rootView, id);
      if (btnReplySelection == null) {
        break missingId;
      }

      id = R.id.btnSend;
      ImageButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnStarSelection;
      ImageButton btnStarSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnStarSelection == null) {
        break missingId;
      }

      id = R.id.btnUnpin;
      ImageButton btnUnpin = ViewBindings.findChildViewById(rootView, id);
      if (btnUnpin == null) {
        break missingId;
      }

      id = R.id.btnVideoCall;
      ImageButton btnVideoCall = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoCall == null) {
        break missingId;
      }

      id = R.id.btnVoiceCall;
      ImageButton btnVoiceCall = ViewBindings.findChildViewById(rootView, id);
      if (btnVoiceCall == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.ivChatBackground;
      ImageView ivChatBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivChatBackground == null) {
        break missingId;
      }

      id = R.id.ivReceiverImage;
      // The cast to CircleImageView happens at this assignment, so a plain ImageView declared
      // under this id throws ClassCastException here rather than breaking out of the block.
      CircleImageView ivReceiverImage = ViewBindings.findChildViewById(rootView, id);
      if (ivReceiverImage == null) {
        break missingId;
      }

      id = R.id.ivRecordingMic;
      ImageView ivRecordingMic = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordingMic == null) {
        break missingId;
      }

      id = R.id.ivVerifiedBadge;
      ImageView ivVerifiedBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivVerifiedBadge == null) {
        break missingId;
      }

      id = R.id.layoutEditPreview;
      CardView layoutEditPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditPreview == null) {
        break missingId;
      }

      id = R.id.layoutPinnedMessage;
      CardView layoutPinnedMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutPinnedMessage == null) {
        break missingId;
      }

      id = R.id.layoutRecording;
      LinearLayout layoutRecording = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecording == null) {
        break missingId;
      }

      id = R.id.layoutReplyPreview;
      CardView layoutReplyPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutReplyPreview == null) {
        break missingId;
      }

      id = R.id.layoutUserInfo;
      LinearLayout layoutUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserInfo == null) {
        break missingId;
      }

      id = R.id.messageInputLayout;
      LinearLayout messageInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageInputLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recordingVisualizer;
      // Same rule for the custom class: the layout must use VoiceVisualizerView or a subclass
      // under this id, or this assignment throws ClassCastException.
      VoiceVisualizerView recordingVisualizer = ViewBindings.findChildViewById(rootView, id);
      if (recordingVisualizer == null) {
        break missingId;
      }

      id = R.id.recyclerViewMessages;
      RecyclerView recyclerViewMessages = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMessages == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarSelection;
      // Looked up independently of toolbar, so a layout holding only one of the two toolbars fails
      // bind at whichever id is missing.
      Toolbar toolbarSelection = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSelection == null) {
        break missingId;
      }

      id = R.id.tvBlockedMessage;
      TextView tvBlockedMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvBlockedMessage == null) {
        break missingId;
      }

      id = R.id.tvEditMessagePreview;
      TextView tvEditMessagePreview = ViewBindings.findChildViewById(rootView, id);
      if (tvEditMessagePreview == null) {
        break missingId;
      }

      id = R.id.tvPinnedMessage;
      TextView tvPinnedMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPinnedMessage == null) {
        break missingId;
      }

      id = R.id.tvReceiverName;
      TextView tvReceiverName = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiverName == null) {
        break missingId;
      }

      id = R.id.tvReceiverStatus;
      TextView tvReceiverStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiverStatus == null) {
        break missingId;
      }

      id = R.id.tvRecordingTimer;
      TextView tvRecordingTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordingTimer == null) {
        break missingId;
      }

      id = R.id.tvReplyMessagePreview;
      TextView tvReplyMessagePreview = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyMessagePreview == null) {
        break missingId;
      }

      id = R.id.tvReplySender;
      TextView tvReplySender = ViewBindings.findChildViewById(rootView, id);
      if (tvReplySender == null) {
        break missingId;
      }

      id = R.id.tvSelectionCount;
      TextView tvSelectionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectionCount == null) {
        break missingId;
      }

      id = R.id.vOnlineIndicator;
      // Assigned to a plain View, so no class check can fail here; only a missing id breaks out.
      View vOnlineIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vOnlineIndicator == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout; any other root type throws
      // ClassCastException here, after all 43 lookups have passed.
      return new ActivityChatBinding((ConstraintLayout) rootView, appBar, bottomContainer,
          btnCancelSelection, btnCloseEdit, btnCloseReply, btnCopySelection, btnDeleteSelection,
          btnEmoji, btnForwardSelection, btnMicrophone, btnMoreSelection, btnReplySelection,
          btnSend, btnStarSelection, btnUnpin, btnVideoCall, btnVoiceCall, etMessage,
          ivChatBackground, ivReceiverImage, ivRecordingMic, ivVerifiedBadge, layoutEditPreview,
          layoutPinnedMessage, layoutRecording, layoutReplyPreview, layoutUserInfo,
          messageInputLayout, progressBar, recordingVisualizer, recyclerViewMessages, toolbar,
          toolbarSelection, tvBlockedMessage, tvEditMessagePreview, tvPinnedMessage, tvReceiverName,
          tvReceiverStatus, tvRecordingTimer, tvReplyMessagePreview, tvReplySender,
          tvSelectionCount, vOnlineIndicator);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // "package:type/entry" name, so with layoutPinnedMessage missing the message ends with
    // ":id/layoutPinnedMessage".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying that name, so callers catching other
    // exception types will not see it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
