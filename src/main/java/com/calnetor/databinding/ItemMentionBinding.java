/*
 * Gives typed access to the three child views of the mention suggestion row. Both inflate
 * overloads build the view tree from the layout and pass its root to bind. bind is the only caller
 * of the private constructor, which fills the final fields once. A failed lookup never yields a
 * partial binding, because bind throws instead.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;
import com.calnetor.R;

/**
 * Mention suggestion row: view binding for R.layout.item_mention.
 * Instances come only from bind, which checks all 3 child views first.
 */
public final class ItemMentionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView ivUserAvatar;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvUserUsername;

  private ItemMentionBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView ivUserAvatar,
      @NonNull TextView tvUserName, @NonNull TextView tvUserUsername) {
    this.rootView = rootView;
    this.ivUserAvatar = ivUserAvatar;
    this.tvUserName = tvUserName;
    this.tvUserUsername = tvUserUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMentionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMentionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.item_mention, parent, false);
    // Passing true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMentionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id always holds the last id tried, so after a break it names the absent view; if tvUserName
    // and tvUserUsername are both absent, tvUserName is reported.
    missingId: {
      id = R.id.ivUserAvatar;
      // The generic result takes the local's type, so a view with this id that is not a
      // CircleImageView throws ClassCastException here.
      CircleImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tvUserUsername;
      TextView tvUserUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUserUsername == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ItemMentionBinding((LinearLayout) rootView, ivUserAvatar, tvUserName,
          tvUserUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
