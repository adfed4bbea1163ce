/*
 * Binds the item_create_poll_option layout, a LinearLayout row holding an EditText and an
 * ImageButton, to typed fields. inflate builds the tree and passes it to bind, which finds both
 * children and throws with the first missing ID's resource name. Because the binding holds direct
 * references, a caller can read etOption and wire btnRemoveOption without searching again.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class ItemCreatePollOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnRemoveOption;

  @NonNull
  public final EditText etOption;

  private ItemCreatePollOptionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnRemoveOption, @NonNull EditText etOption) {
    this.rootView = rootView;
    this.btnRemoveOption = btnRemoveOption;
    this.etOption = etOption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCreatePollOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params are built for the root, and the row is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCreatePollOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attachToParent true requires a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.item_create_poll_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCreatePollOptionBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // btnRemoveOption is searched before etOption, so when both are absent only btnRemoveOption
      // is named.
      id = R.id.btnRemoveOption;
      ImageButton btnRemoveOption = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveOption == null) {
        break missingId;
      }

      id = R.id.etOption;
      EditText etOption = ViewBindings.findChildViewById(rootView, id);
      if (etOption == null) {
        break missingId;
      }

      // The root cast follows the child lookups, so a missing child is reported before a wrong
      // root type.
      return new ItemCreatePollOptionBinding((LinearLayout) rootView, btnRemoveOption, etOption);
    }
    // Example: if etOption is absent, id holds R.id.etOption at the break and getResourceName
    // converts it to the full name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
