/*
 * Wraps layout_in_app_notification: a CardView root with sender and preview texts, a reply action,
 * and a reply area holding an input field and a send icon. The inflate overloads create the tree
 * and delegate to bind. bind looks up seven children by ID and takes the eighth field,
 * notificationCard, from the root itself. Because of that, getRoot and notificationCard always
 * hold the same object. A missing child aborts binding with a NullPointerException naming it.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class LayoutInAppNotificationBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btnReplyAction;

  @NonNull
  public final ImageView btnSendQuickReply;

  /**
   * An EditText found by ID. The holder stores the reference only and does not read or change its
   * text.
   */
  @NonNull
  public final EditText etQuickReply;

  /**
   * The container found under R.id.layoutMainContent.
   */
  @NonNull
  public final LinearLayout layoutMainContent;

  /**
   * Another LinearLayout, found separately under R.id.layoutReplyArea.
   */
  @NonNull
  public final LinearLayout layoutReplyArea;

  /**
   * Identical to rootView, because bind assigns this field from the root instead of searching for
   * it.
   */
  @NonNull
  public final CardView notificationCard;

  @NonNull
  public final TextView tvMessagePreview;

  @NonNull
  public final TextView tvSenderName;

  private LayoutInAppNotificationBinding(@NonNull CardView rootView,
      @NonNull TextView btnReplyAction, @NonNull ImageView btnSendQuickReply,
      @NonNull EditText etQuickReply, @NonNull LinearLayout layoutMainContent,
      @NonNull LinearLayout layoutReplyArea, @NonNull CardView notificationCard,
      @NonNull TextView tvMessagePreview, @NonNull TextView tvSenderName) {
    this.rootView = rootView;
    this.btnReplyAction = btnReplyAction;
    this.btnSendQuickReply = btnSendQuickReply;
    this.etQuickReply = etQuickReply;
    this.layoutMainContent = layoutMainContent;
    this.layoutReplyArea = layoutReplyArea;
    this.notificationCard = notificationCard;
    this.tvMessagePreview = tvMessagePreview;
    this.tvSenderName = tvSenderName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInAppNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutInAppNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attaching is the explicit addView, which a null
    // parent cannot handle when the flag is true.
    View root = inflater.inflate(R.layout.layout_in_app_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutInAppNotificationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null breaks out with its ID in id. For example, if
    // etQuickReply is missing, the two button lookups have already succeeded, and the layouts and
    // texts are never searched.
    missingId: {
      id = R.id.btnReplyAction;
      TextView btnReplyAction = ViewBindings.findChildViewById(rootView, id);
      if (btnReplyAction == null) {
        break missingId;
      }

      id = R.id.btnSendQuickReply;
      ImageView btnSendQuickReply = ViewBindings.findChildViewById(rootView, id);
      if (btnSendQuickReply == null) {
        break missingId;
      }

      id = R.id.etQuickReply;
      EditText etQuickReply = ViewBindings.findChildViewById(rootView, id);
      if (etQuickReply == null) {
        break missingId;
      }

      id = R.id.layoutMainContent;
      LinearLayout layoutMainContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainContent == null) {
        break missingId;
      }

      id = R.id.layoutReplyArea;
      LinearLayout layoutReplyArea = ViewBindings.findChildViewById(rootView, id);
      if (layoutReplyArea == null) {
        break missingId;
      }

      // No lookup here: the root is this card. The assignment therefore cannot fail as a missing
      // view, but a non-CardView root throws ClassCastException at this point, before the two text
      // lookups run.
      CardView notificationCard = (CardView) rootView;

      // id is left untouched by the step above, so it still held R.id.layoutReplyArea until this
      // reassignment.
      id = R.id.tvMessagePreview;
      TextView tvMessagePreview = ViewBindings.findChildViewById(rootView, id);
      if (tvMessagePreview == null) {
        break missingId;
      }

      id = R.id.tvSenderName;
      TextView tvSenderName = ViewBindings.findChildViewById(rootView, id);
      if (tvSenderName == null) {
        break missingId;
      }

      // rootView is cast a second time and passed alongside notificationCard, making both
      // constructor arguments the same reference.
      return new LayoutInAppNotificationBinding((CardView) rootView, btnReplyAction,
          btnSendQuickReply, etQuickReply, layoutMainContent, layoutReplyArea, notificationCard,
          tvMessagePreview, tvSenderName);
    }
    // Only the seven searched IDs can reach this line; the root-derived card never triggers it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
