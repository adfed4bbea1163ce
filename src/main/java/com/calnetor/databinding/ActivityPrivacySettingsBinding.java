/*
 * Gives typed access to the views of the privacy settings screen: ten setting rows, ten value
 * labels, the read receipts switch and the toolbar. Callers use either inflate overload, which
 * inflates R.layout.activity_privacy_settings and passes the new view to bind, or they call bind
 * directly on a view they already hold. bind looks up all twenty-two ids in a fixed order and
 * throws at the first one it cannot find. Otherwise it hands every view to the private
 * constructor. The resulting object holds no state beyond these references and the root returned
 * by getRoot.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.calnetor.R;

/**
 * The constructor is private, so instances come only from bind, directly or through inflate. Every
 * field therefore points at a view that passed bind's null check.
 */
public final class ActivityPrivacySettingsBinding implements ViewBinding {
  /**
   * Private and read through getRoot, which narrows the ViewBinding return type to
   * CoordinatorLayout; it is the same view that bind received, cast to that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public field is final and set once in the constructor, so a binding never switches to a
   * different view after it is created.
   */
  @NonNull
  public final LinearLayout layoutAboutPrivacy;

  @NonNull
  public final LinearLayout layoutAppLock;

  @NonNull
  public final LinearLayout layoutBlockedContacts;

  @NonNull
  public final LinearLayout layoutDobPrivacy;

  @NonNull
  public final LinearLayout layoutEmailPrivacy;

  @NonNull
  public final LinearLayout layoutLastSeen;

  @NonNull
  public final LinearLayout layoutPhoneNumberPrivacy;

  @NonNull
  public final LinearLayout layoutProfilePhotoPrivacy;

  @NonNull
  public final LinearLayout layoutStatusPrivacy;

  @NonNull
  public final LinearLayout layoutUserIdPrivacy;

  /**
   * The lookup result in bind is cast to SwitchMaterial at its assignment. A view of another class
   * under this id fails there with a ClassCastException instead of reaching this field.
   */
  @NonNull
  public final SwitchMaterial switchReadReceipts;

  /**
   * This is the AndroidX appcompat Toolbar, not android.widget.Toolbar, so the view under
   * R.id.toolbar must be of that class for bind's assignment to succeed.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAboutValue;

  @NonNull
  public final TextView tvAppLockStatus;

  @NonNull
  public final TextView tvBlockedCount;

  @NonNull
  public final TextView tvDobValue;

  @NonNull
  public final TextView tvEmailValue;

  @NonNull
  public final TextView tvLastSeenValue;

  @NonNull
  public final TextView tvPhoneNumberValue;

  @NonNull
  public final TextView tvProfilePhotoValue;

  @NonNull
  public final TextView tvStatusValue;

  @NonNull
  public final TextView tvUserIdValue;

  /**
   * Only stores references, since bind has already checked each one. The parameter order must
   * match the argument order of the new expression at the end of bind.
   */
  private ActivityPrivacySettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout layoutAboutPrivacy, @NonNull LinearLayout layoutAppLock,
      @NonNull LinearLayout layoutBlockedContacts, @NonNull LinearLayout layoutDobPrivacy,
      @NonNull LinearLayout layoutEmailPrivacy, @NonNull LinearLayout layoutLastSeen,
      @NonNull LinearLayout layoutPhoneNumberPrivacy,
      @NonNull LinearLayout layoutProfilePhotoPrivacy, @NonNull LinearLayout layoutStatusPrivacy,
      @NonNull LinearLayout layoutUserIdPrivacy, @NonNull SwitchMaterial switchReadReceipts,
      @NonNull Toolbar toolbar, @NonNull TextView tvAboutValue, @NonNull TextView tvAppLockStatus,
      @NonNull TextView tvBlockedCount, @NonNull TextView tvDobValue,
      @NonNull TextView tvEmailValue, @NonNull TextView tvLastSeenValue,
      @NonNull TextView tvPhoneNumberValue, @NonNull TextView tvProfilePhotoValue,
      @NonNull TextView tvStatusValue, @NonNull TextView tvUserIdValue) {
    this.rootView = rootView;
    this.layoutAboutPrivacy = layoutAboutPrivacy;
    this.layoutAppLock = layoutAppLock;
    this.layoutBlockedContacts = layoutBlockedContacts;
    this.layoutDobPrivacy = layoutDobPrivacy;
    this.layoutEmailPrivacy = layoutEmailPrivacy;
    this.layoutLastSeen = layoutLastSeen;
    this.layoutPhoneNumberPrivacy = layoutPhoneNumberPrivacy;
    this.layoutProfilePhotoPrivacy = layoutProfilePhotoPrivacy;
    this.layoutStatusPrivacy = layoutStatusPrivacy;
    this.layoutUserIdPrivacy = layoutUserIdPrivacy;
    this.switchReadReceipts = switchReadReceipts;
    this.toolbar = toolbar;
    this.tvAboutValue = tvAboutValue;
    this.tvAppLockStatus = tvAppLockStatus;
    this.tvBlockedCount = tvBlockedCount;
    this.tvDobValue = tvDobValue;
    this.tvEmailValue = tvEmailValue;
    this.tvLastSeenValue = tvLastSeenValue;
    this.tvPhoneNumberValue = tvPhoneNumberValue;
    this.tvProfilePhotoValue = tvProfilePhotoValue;
    this.tvStatusValue = tvStatusValue;
    this.tvUserIdValue = tvUserIdValue;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container layout params are applied and nothing is attached;
   * the caller must place getRoot itself.
   */
  @NonNull
  public static ActivityPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because it is
   * dereferenced at addView.
   */
  @NonNull
  public static ActivityPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because LayoutInflater.inflate returns the
    // parent, not the new layout root, when it attaches. With false, bind gets the layout's own
    // root, and a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_privacy_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view that holds these ids, including one inflated elsewhere.
   */
  @NonNull
  public static ActivityPrivacySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed check leaves this labeled block with break, skipping the return and landing at
    // the throw below. id then still holds the id that failed.
    missingId: {
      // id is set before each lookup so that after a break it names the view that was not found.
      // The lookup order decides which id is reported: with both layoutAppLock and toolbar absent,
      // layoutAppLock is reported.
      id = R.id.layoutAboutPrivacy;
      LinearLayout layoutAboutPrivacy = ViewBindings.findChildViewById(rootView, id);
      // Null means no view with this id was found under rootView; the remaining lookups are
      // skipped.
      if (layoutAboutPrivacy == null) {
        break missingId;
      }

      id = R.id.layoutAppLock;
      LinearLayout layoutAppLock = ViewBindings.findChildViewById(rootView, id);
      if (layoutAppLock == null) {
        break missingId;
      }

      id = R.id.layoutBlockedContacts;
      LinearLayout layoutBlockedContacts = ViewBindings.findChildViewById(rootView, id);
      if (layoutBlockedContacts == null) {
        break missingId;
      }

      id = R.id.layoutDobPrivacy;
      LinearLayout layoutDobPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (layoutDobPrivacy == null) {
        break missingId;
      }

      id = R.id.layoutEmailPrivacy;
      LinearLayout layoutEmailPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmailPrivacy == null) {
        break missingId;
      }

      id = R.id.layoutLastSeen;
      LinearLayout layoutLastSeen = ViewBindings.findChildViewById(rootView, id);
      if (layoutLastSeen == null) {
        break missingId;
      }

      id = R.id.layoutPhoneNumberPrivacy;
      LinearLayout layoutPhoneNumberPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhoneNumberPrivacy == null) {
        break missingId;
      }

      id = R.id.layoutProfilePhotoPrivacy;
      LinearLayout layoutProfilePhotoPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfilePhotoPrivacy == null) {
        break missingId;
      }

      id = R.id.layoutStatusPrivacy;
      LinearLayout layoutStatusPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusPrivacy == null) {
        break missingId;
      }

      id = R.id.layoutUserIdPrivacy;
      LinearLayout layoutUserIdPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserIdPrivacy == null) {
        break missingId;
      }

      id = R.id.switchReadReceipts;
      SwitchMaterial switchReadReceipts = ViewBindings.findChildViewById(rootView, id);
      if (switchReadReceipts == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAboutValue;
      TextView tvAboutValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutValue == null) {
        break missingId;
      }

      id = R.id.tvAppLockStatus;
      TextView tvAppLockStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAppLockStatus == null) {
        break missingId;
      }

      id = R.id.tvBlockedCount;
      TextView tvBlockedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBlockedCount == null) {
        break missingId;
      }

      id = R.id.tvDobValue;
      TextView tvDobValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDobValue == null) {
        break missingId;
      }

      id = R.id.tvEmailValue;
      TextView tvEmailValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailValue == null) {
        break missingId;
      }

      id = R.id.tvLastSeenValue;
      TextView tvLastSeenValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLastSeenValue == null) {
        break missingId;
      }

      id = R.id.tvPhoneNumberValue;
      TextView tvPhoneNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumberValue == null) {
        break missingId;
      }

      id = R.id.tvProfilePhotoValue;
      TextView tvProfilePhotoValue = ViewBindings.findChildViewById(rootView, id);
      if (tvProfilePhotoValue == null) {
        break missingId;
      }

      id = R.id.tvStatusValue;
      TextView tvStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusValue == null) {
        break missingId;
      }

      id = R.id.tvUserIdValue;
      TextView tvUserIdValue = ViewBindings.findChildViewById(rootView, id);
      if (tvUserIdValue == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeed. The cast throws ClassCastException if
      // the root is not a CoordinatorLayout, which is a separate error from the missing-view one
      // below.
      return new ActivityPrivacySettingsBinding((CoordinatorLayout) rootView, layoutAboutPrivacy,
          layoutAppLock, layoutBlockedContacts, layoutDobPrivacy, layoutEmailPrivacy, layoutLastSeen,
          layoutPhoneNumberPrivacy, layoutProfilePhotoPrivacy, layoutStatusPrivacy,
          layoutUserIdPrivacy, switchReadReceipts, toolbar, tvAboutValue, tvAppLockStatus,
          tvBlockedCount, tvDobValue, tvEmailValue, tvLastSeenValue, tvPhoneNumberValue,
          tvProfilePhotoValue, tvStatusValue, tvUserIdValue);
    }
    // This point is reached only through a break. getResourceName returns the "package:type/entry"
    // form, so a missing toolbar gives "com.calnetor:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so the @NonNull result of bind and of both inflate
    // overloads holds.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
