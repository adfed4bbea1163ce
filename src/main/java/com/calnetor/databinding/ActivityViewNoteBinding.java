/*
 * Binds the views of the note viewing layout, whose root is a ConstraintLayout, to eighteen public
 * final fields. Inflation goes through either inflate overload into bind, which finds each view by
 * id and fails on the first one that is absent. Nested containers such as topBar, bottomBar and
 * inputContainer are looked up like any other view, so their children are reachable through their
 * own fields without going through the container.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityViewNoteBinding implements ViewBinding {
  /**
   * The root passed to bind, returned unchanged by getRoot. It must be a ConstraintLayout because
   * bind casts it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnEmojiInternal;

  @NonNull
  public final ImageView btnMore;

  @NonNull
  public final ImageView btnRepost;

  @NonNull
  public final ImageView btnSendMessage;

  @NonNull
  public final CardView cardNote;

  @NonNull
  public final LinearLayout emojiBar;

  @NonNull
  public final CardView emojiBarCard;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final LinearLayout extraEmojis;

  @NonNull
  public final ConstraintLayout inputContainer;

  @NonNull
  public final CircleImageView ivUserImageLarge;

  @NonNull
  public final CircleImageView ivUserImageSmall;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final TextView tvNoteContent;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUserName;

  /**
   * Only bind calls this, after every argument has passed its null check. Nothing here validates
   * or copies the views.
   */
  private ActivityViewNoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageView btnClose,
      @NonNull ImageView btnEmojiInternal, @NonNull ImageView btnMore,
      @NonNull ImageView btnRepost, @NonNull ImageView btnSendMessage,
      @NonNull CardView cardNote, @NonNull LinearLayout emojiBar, @NonNull CardView emojiBarCard,
      @NonNull EditText etMessage, @NonNull LinearLayout extraEmojis,
      @NonNull ConstraintLayout inputContainer, @NonNull CircleImageView ivUserImageLarge,
      @NonNull CircleImageView ivUserImageSmall, @NonNull ConstraintLayout topBar,
      @NonNull TextView tvNoteContent, @NonNull TextView tvTime, @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnClose = btnClose;
    this.btnEmojiInternal = btnEmojiInternal;
    this.btnMore = btnMore;
    this.btnRepost = btnRepost;
    this.btnSendMessage = btnSendMessage;
    this.cardNote = cardNote;
    this.emojiBar = emojiBar;
    this.emojiBarCard = emojiBarCard;
    this.etMessage = etMessage;
    this.extraEmojis = extraEmojis;
    this.inputContainer = inputContainer;
    this.ivUserImageLarge = ivUserImageLarge;
    this.ivUserImageSmall = ivUserImageSmall;
    this.topBar = topBar;
    this.tvNoteContent = tvNoteContent;
    this.tvTime = tvTime;
    this.tvUserName = tvUserName;
  }

  /**
   * Gives callers the ConstraintLayout root, the view to place on screen or attach to a container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent and no attaching. The root gets no layout parameters from a
   * container.
   */
  @NonNull
  public static ActivityViewNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent with a null parent fails at addView, so callers that attach must supply
   * the container.
   */
  @NonNull
  public static ActivityViewNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root rather than the
    // parent. bind depends on that, since it casts its argument to ConstraintLayout.
    View root = inflater.inflate(R.layout.activity_view_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere from this same layout. A view from a different layout fails
   * at the first id it lacks.
   */
  @NonNull
  public static ActivityViewNoteBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup first stores its id, so a break leaves the failing id behind for the message. If
    // bottomBar through cardNote are present but emojiBar is missing, the error names emojiBar,
    // and emojiBarCard onward are never searched.
    missingId: {
      id = R.id.bottomBar;
      // A null result means no view with this id exists below rootView, which triggers the break.
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnEmojiInternal;
      ImageView btnEmojiInternal = ViewBindings.findChildViewById(rootView, id);
      if (btnEmojiInternal == null) {
        break missingId;
      }

      id = R.id.btnMore;
      ImageView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnRepost;
      ImageView btnRepost = ViewBindings.findChildViewById(rootView, id);
      if (btnRepost == null) {
        break missingId;
      }

      id = R.id.btnSendMessage;
      ImageView btnSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnSendMessage == null) {
        break missingId;
      }

      id = R.id.cardNote;
      CardView cardNote = ViewBindings.findChildViewById(rootView, id);
      if (cardNote == null) {
        break missingId;
      }

      id = R.id.emojiBar;
      LinearLayout emojiBar = ViewBindings.findChildViewById(rootView, id);
      if (emojiBar == null) {
        break missingId;
      }

      id = R.id.emojiBarCard;
      CardView emojiBarCard = ViewBindings.findChildViewById(rootView, id);
      if (emojiBarCard == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.extraEmojis;
      LinearLayout extraEmojis = ViewBindings.findChildViewById(rootView, id);
      if (extraEmojis == null) {
        break missingId;
      }

      id = R.id.inputContainer;
      ConstraintLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.ivUserImageLarge;
      CircleImageView ivUserImageLarge = ViewBindings.findChildViewById(rootView, id);
      if (ivUserImageLarge == null) {
        break missingId;
      }

      id = R.id.ivUserImageSmall;
      CircleImageView ivUserImageSmall = ViewBindings.findChildViewById(rootView, id);
      if (ivUserImageSmall == null) {
        break missingId;
      }

      id = R.id.topBar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvNoteContent;
      TextView tvNoteContent = ViewBindings.findChildViewById(rootView, id);
      if (tvNoteContent == null) {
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

      // Only reached with all eighteen views found. The argument order must match the
      // constructor's parameter order, since several parameters share a type and a swap would
      // still compile.
      return new ActivityViewNoteBinding((ConstraintLayout) rootView, bottomBar, btnClose,
          btnEmojiInternal, btnMore, btnRepost, btnSendMessage, cardNote, emojiBar, emojiBarCard,
          etMessage, extraEmojis, inputContainer, ivUserImageLarge, ivUserImageSmall, topBar,
          tvNoteContent, tvTime, tvUserName);
    }
    // Converts the stored id into a readable resource name for the exception text. It would throw
    // Resources.NotFoundException if the id had no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
