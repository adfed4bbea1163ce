/*
 * Wraps the create-new bottom sheet, whose three entries for add contact, new chat and new group
 * are LinearLayout rows, in a binding object. Both inflate overloads end in bind. bind looks each
 * row up and returns the binding, or throws naming the first absent id.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class BottomSheetCreateNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnAddContact;

  @NonNull
  public final LinearLayout btnNewChat;

  @NonNull
  public final LinearLayout btnNewGroup;

  private BottomSheetCreateNewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnAddContact, @NonNull LinearLayout btnNewChat,
      @NonNull LinearLayout btnNewGroup) {
    this.rootView = rootView;
    this.btnAddContact = btnAddContact;
    this.btnNewChat = btnNewChat;
    this.btnNewGroup = btnNewGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetCreateNewBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form equals passing a null parent and false. It gives a detached root
    // without parent-derived layout params, which the caller must attach itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetCreateNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_create_new, parent, false);
    // Attaching happens here rather than inside inflate so that bind always receives the inflated
    // layout's own root. With true, inflate would return the parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetCreateNewBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      // Lookups follow the fields' alphabetical order, so a layout missing both btnNewChat and
      // btnNewGroup reports btnNewChat.
      id = R.id.btnAddContact;
      LinearLayout btnAddContact = ViewBindings.findChildViewById(rootView, id);
      if (btnAddContact == null) {
        break missingId;
      }

      id = R.id.btnNewChat;
      LinearLayout btnNewChat = ViewBindings.findChildViewById(rootView, id);
      if (btnNewChat == null) {
        break missingId;
      }

      id = R.id.btnNewGroup;
      LinearLayout btnNewGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnNewGroup == null) {
        break missingId;
      }

      return new BottomSheetCreateNewBinding((LinearLayout) rootView, btnAddContact, btnNewChat,
          btnNewGroup);
    }
    // getResourceName throws Resources.NotFoundException if the id is unknown to these resources,
    // which would replace the intended message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
