/*
 * Binds the item_device_session layout, a MaterialCardView with an ImageView and six TextViews,
 * one of them the logout control btnLogout, to typed fields. Callers go through inflate, which
 * creates the tree and hands it to bind, or call bind directly on an existing view. bind searches
 * the seven children in a fixed order, breaks out at the first missing one and throws with its
 * resource name. Only a complete binding is ever returned, so all fields are non-null.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.calnetor.R;

public final class ItemDeviceSessionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed as TextView although it serves as the logout control, so any click handling goes through
   * the TextView reference.
   */
  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final ImageView ivDeviceIcon;

  @NonNull
  public final TextView tvCurrentDevice;

  @NonNull
  public final TextView tvDeviceInfo;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvLastActive;

  @NonNull
  public final TextView tvLocation;

  private ItemDeviceSessionBinding(@NonNull MaterialCardView rootView, @NonNull TextView btnLogout,
      @NonNull ImageView ivDeviceIcon, @NonNull TextView tvCurrentDevice,
      @NonNull TextView tvDeviceInfo, @NonNull TextView tvDeviceName, @NonNull TextView tvLastActive,
      @NonNull TextView tvLocation) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.ivDeviceIcon = ivDeviceIcon;
    this.tvCurrentDevice = tvCurrentDevice;
    this.tvDeviceInfo = tvDeviceInfo;
    this.tvDeviceName = tvDeviceName;
    this.tvLastActive = tvLastActive;
    this.tvLocation = tvLocation;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceSessionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the card's layout_* attributes have nothing to build params from, and the
    // view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used to build layout params while false defers attaching to the addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_device_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceSessionBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // Order is btnLogout, ivDeviceIcon, tvCurrentDevice, tvDeviceInfo, tvDeviceName,
      // tvLastActive, tvLocation; id is set before each search so the break leaves the failing ID
      // in it.
      id = R.id.btnLogout;
      // The generic lookup casts to TextView, so a view with this ID that is not a TextView throws
      // ClassCastException instead of reaching the missing-ID path.
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.ivDeviceIcon;
      ImageView ivDeviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceIcon == null) {
        break missingId;
      }

      id = R.id.tvCurrentDevice;
      TextView tvCurrentDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentDevice == null) {
        break missingId;
      }

      id = R.id.tvDeviceInfo;
      TextView tvDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceInfo == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvLastActive;
      TextView tvLastActive = ViewBindings.findChildViewById(rootView, id);
      if (tvLastActive == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView only after all seven children are found, so a missing
      // child is reported before a wrong root type.
      return new ItemDeviceSessionBinding((MaterialCardView) rootView, btnLogout, ivDeviceIcon,
          tvCurrentDevice, tvDeviceInfo, tvDeviceName, tvLastActive, tvLocation);
    }
    // Example: if tvDeviceInfo and tvLocation are both absent, the first three lookups succeed,
    // the break fires with id set to R.id.tvDeviceInfo, and only that ID is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
