/*
 * Holds typed references to the thirty views of the activity_group_chat layout that sit under a
 * CoordinatorLayout root, so callers can reach each one without their own findViewById calls. Both
 * inflate overloads inflate the layout and hand its root to bind. bind looks up every ID in a
 * fixed order and passes all the results to the private constructor. If any lookup returns null,
 * no binding is built and a NullPointerException names that ID. The only state is final
 * references, each set once at construction.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;
import com.calnetor.views.VoiceVisualizerView;

public final class ActivityGroupChatBinding implements ViewBinding {
  /**
   * The inflated layout's root, kept private and exposed only through getRoot with its concrete
   * CoordinatorLayout type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton btnAttach;

  @NonNull
  public final ImageButton btnCloseEdit;

  @NonNull
  public final ImageButton btnCloseReply;

  @NonNull
  public final ImageButton btnEmoji;

  @NonNull
  public final ImageButton btnMicrophone;

  @NonNull
  public final ImageButton btnSend;

  @NonNull
  public final ImageButton btnUnpin;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final ImageView ivChatBackground;

  @NonNull
  public final ImageView ivGroupImage;

  @NonNull
  public final ImageView ivRecordingMic;

  @NonNull
  public final CardView layoutEditPreview;

  @NonNull
  public final CardView layoutPinnedMessage;

  @NonNull
  public final LinearLayout layoutRecording;

  @NonNull
  public final CardView layoutReplyPreview;

  @NonNull
  public final LinearLayout messageInputLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final VoiceVisualizerView recordingVisualizer;

  @NonNull
  public final RecyclerView rvMentions;

  @NonNull
  public final RecyclerView rvMessages;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvEditMessagePreview;

  @NonNull
  public final TextView tvGroupMembers;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final TextView tvPinnedMessage;

  @NonNull
  public final TextView tvRecordingTimer;

  @NonNull
  public final TextView tvReplyMessagePreview;

  @NonNull
  public final TextView tvReplySender;

  @NonNull
  public final TextView tvRestrictedAccess;

  /**
   * Private, so bind is the only way to build an instance, and bind passes only non-null views
   * found under rootView. The parameters must stay in the same order as the arguments in bind's
   * constructor call: many share a type, such as the seven ImageButtons or the nine TextViews, so
   * swapping two would still compile but would wire fields to the wrong views.
   */
  private ActivityGroupChatBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton btnAttach, @NonNull ImageButton btnCloseEdit,
      @NonNull ImageButton btnCloseReply, @NonNull ImageButton btnEmoji,
      @NonNull ImageButton btnMicrophone, @NonNull ImageButton btnSend,
      @NonNull ImageButton btnUnpin, @NonNull EditText etMessage,
      @NonNull ImageView ivChatBackground, @NonNull ImageView ivGroupImage,
      @NonNull ImageView ivRecordingMic, @NonNull CardView layoutEditPreview,
      @NonNull CardView layoutPinnedMessage, @NonNull LinearLayout layoutRecording,
      @NonNull CardView layoutReplyPreview, @NonNull LinearLayout messageInputLayout,
      @NonNull ProgressBar progressBar, @NonNull VoiceVisualizerView recordingVisualizer,
      @NonNull RecyclerView rvMentions, @NonNull RecyclerView rvMessages, @NonNull Toolbar toolbar,
      @NonNull TextView tvEditMessagePreview, @NonNull TextView tvGroupMembers,
      @NonNull TextView tvGroupName, @NonNull TextView tvPinnedMessage,
      @NonNull TextView tvRecordingTimer, @NonNull TextView tvReplyMessagePreview,
      @NonNull TextView tvReplySender, @NonNull TextView tvRestrictedAccess) {
    this.rootView = rootView;
    this.btnAttach = btnAttach;
    this.btnCloseEdit = btnCloseEdit;
    this.btnCloseReply = btnCloseReply;
    this.btnEmoji = btnEmoji;
    this.btnMicrophone = btnMicrophone;
    this.btnSend = btnSend;
    this.btnUnpin = btnUnpin;
    this.etMessage = etMessage;
    this.ivChatBackground = ivChatBackground;
    this.ivGroupImage = ivGroupImage;
    this.ivRecordingMic = ivRecordingMic;
    this.layoutEditPreview = layoutEditPreview;
    this.layoutPinnedMessage = layoutPinnedMessage;
    this.layoutRecording = layoutRecording;
    this.layoutReplyPreview = layoutReplyPreview;
    this.messageInputLayout = messageInputLayout;
    this.progressBar = progressBar;
    this.recordingVisualizer = recordingVisualizer;
    this.rvMentions = rvMentions;
    this.rvMessages = rvMessages;
    this.toolbar = toolbar;
    this.tvEditMessagePreview = tvEditMessagePreview;
    this.tvGroupMembers = tvGroupMembers;
    this.tvGroupName = tvGroupName;
    this.tvPinnedMessage = tvPinnedMessage;
    this.tvRecordingTimer = tvRecordingTimer;
    this.tvReplyMessagePreview = tvReplyMessagePreview;
    this.tvReplySender = tvReplySender;
    this.tvRestrictedAccess = tvRestrictedAccess;
  }

  /**
   * Overrides ViewBinding.getRoot with a narrower return type, so callers get the
   * CoordinatorLayout without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment. With no parent, LayoutInflater has
   * nothing to build the root's LayoutParams from, so the root's layout_ attributes in the XML are
   * not applied until a container gives it parameters.
   */
  @NonNull
  public static ActivityGroupChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the inflated root rather than parent,
    // which is the view bind has to search and cast. If parent is given, it is used only to build
    // the root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_group_chat, parent, false);
    // attachToParent true requires a non-null parent; with a null parent, addView throws
    // NullPointerException. The root is added as the last child of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before bind runs, so if a required view is missing, bind throws while
    // the root is already a child of parent.
    return bind(root);
  }

  /**
   * Can also be used on a view inflated elsewhere, as long as it is this layout's root. Each found
   * view must match its variable's type, because the generic result of findChildViewById is cast
   * on assignment and throws ClassCastException otherwise.
   */
  @NonNull
  public static ActivityGroupChatBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block gives every failure one exit. A break skips the constructor call and jumps
    // past the block, with id still holding the ID that failed. For example, if btnAttach is found
    // but btnCloseEdit is not, id equals R.id.btnCloseEdit when the error code runs.
    missingId: {
      id = R.id.btnAttach;
      // findChildViewById searches the children of rootView and their descendants, never rootView
      // itself, and returns null if rootView is not a ViewGroup; in that case the first check
      // already fails on btnAttach.
      ImageButton btnAttach = ViewBindings.findChildViewById(rootView, id);
      if (btnAttach == null) {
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

      id = R.id.btnEmoji;
      ImageButton btnEmoji = ViewBindings.findChildViewById(rootView, id);
      if (btnEmoji == null) {
        break missingId;
      }

      id = R.id.btnMicrophone;
      ImageButton btnMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (btnMicrophone == null) {
        break missingId;
      }

      id = R.id.btnSend;
      ImageButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnUnpin;
      ImageButton btnUnpin = ViewBindings.findChildViewById(rootView, id);
      if (btnUnpin == null) {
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

      id = R.id.ivGroupImage;
      ImageView ivGroupImage = ViewBindings.findChildViewById(rootView, id);
      if (ivGroupImage == null) {
        break missingId;
      }

      id = R.id.ivRecordingMic;
      ImageView ivRecordingMic = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordingMic == null) {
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
      // This is the only lookup here that targets a class from com.calnetor.views, so the view
      // with this ID in the layout must be a VoiceVisualizerView or a subclass of it, or the
      // assignment throws ClassCastException.
      VoiceVisualizerView recordingVisualizer = ViewBindings.findChildViewById(rootView, id);
      if (recordingVisualizer == null) {
        break missingId;
      }

      id = R.id.rvMentions;
      RecyclerView rvMentions = ViewBindings.findChildViewById(rootView, id);
      if (rvMentions == null) {
        break missingId;
      }

      id = R.id.rvMessages;
      RecyclerView rvMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvMessages == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvEditMessagePreview;
      TextView tvEditMessagePreview = ViewBindings.findChildViewById(rootView, id);
      if (tvEditMessagePreview == null) {
        break missingId;
      }

      id = R.id.tvGroupMembers;
      TextView tvGroupMembers = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupMembers == null) {
        break missingId;
      }

      id = R.id.tvGroupName;
      TextView tvGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      id = R.id.tvPinnedMessage;
      TextView tvPinnedMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPinnedMessage == null) {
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

      id = R.id.tvRestrictedAccess;
      TextView tvRestrictedAccess = ViewBindings.findChildViewById(rootView, id);
      if (tvRestrictedAccess == null) {
        break missingId;
      }

      // This is reached only after all thirty lookups are non-null. The root cast comes last, so a
      // root that is not a CoordinatorLayout fails here with ClassCastException even though every
      // child was found.
      return new ActivityGroupChatBinding((CoordinatorLayout) rootView, btnAttach, btnCloseEdit,
          btnCloseReply, btnEmoji, btnMicrophone, btnSend, btnUnpin, etMessage, ivChatBackground,
          ivGroupImage, ivRecordingMic, layoutEditPreview, layoutPinnedMessage, layoutRecording,
          layoutReplyPreview, messageInputLayout, progressBar, recordingVisualizer, rvMentions,
          rvMessages, toolbar, tvEditMessagePreview, tvGroupMembers, tvGroupName, tvPinnedMessage,
          tvRecordingTimer, tvReplyMessagePreview, tvReplySender, tvRestrictedAccess);
    }
    // Turns the numeric ID into its full resource name, in package:id/entry form with an entry
    // such as btnCloseEdit, so the message names the view in the layout instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Control reaches here only through a break, so id always names the first ID in lookup order
    // whose view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
