/*
 * Wraps the inflated settings layout in an object holding typed, non-null references to its root
 * CoordinatorLayout and sixteen child views. Callers either inflate the layout through one of the
 * two inflate overloads or pass an existing view tree to bind. Both routes end in bind, which
 * looks up every required id under the root and only then calls the private constructor. If any
 * lookup returns null, no binding is built and a NullPointerException names the missing resource.
 * After construction the fields never change, so the object stays tied to one view tree for its
 * whole life.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.calnetor.R;

/**
 * Settings screen: view binding for R.layout.activity_settings.
 * Instances come only from bind, which checks all 16 child views first.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, the ViewBinding accessor. It is the same view object
   * bind received, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageView ivAccountSwitcher;

  @NonNull
  public final ImageView ivQrCode;

  /**
   * Declared as CircleImageView rather than ImageView, so the view under this id must be of that
   * class. A plain ImageView there would make the typed assignment in bind throw
   * ClassCastException.
   */
  @NonNull
  public final CircleImageView ivSettingsProfile;

  /**
   * The eight LinearLayout fields are held here only by reference. Any click handling on them is
   * attached by callers, never by this class.
   */
  @NonNull
  public final LinearLayout layoutAccount;

  @NonNull
  public final LinearLayout layoutChats;

  @NonNull
  public final LinearLayout layoutHelp;

  @NonNull
  public final LinearLayout layoutInvite;

  @NonNull
  public final LinearLayout layoutLogout;

  @NonNull
  public final LinearLayout layoutNotifications;

  @NonNull
  public final LinearLayout layoutPrivacy;

  @NonNull
  public final LinearLayout layoutProfileSettings;

  @NonNull
  public final LinearLayout layoutStorage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvSettingsName;

  @NonNull
  public final TextView tvSettingsStatus;

  /**
   * Private, so every instance has passed bind's null checks first. It only stores the references
   * and does no checking of its own.
   */
  private ActivitySettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull ImageView ivAccountSwitcher,
      @NonNull ImageView ivQrCode, @NonNull CircleImageView ivSettingsProfile,
      @NonNull LinearLayout layoutAccount, @NonNull LinearLayout layoutChats,
      @NonNull LinearLayout layoutHelp, @NonNull LinearLayout layoutInvite,
      @NonNull LinearLayout layoutLogout, @NonNull LinearLayout layoutNotifications,
      @NonNull LinearLayout layoutPrivacy, @NonNull LinearLayout layoutProfileSettings,
      @NonNull LinearLayout layoutStorage, @NonNull Toolbar toolbar,
      @NonNull TextView tvSettingsName, @NonNull TextView tvSettingsStatus) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.ivAccountSwitcher = ivAccountSwitcher;
    this.ivQrCode = ivQrCode;
    this.ivSettingsProfile = ivSettingsProfile;
    this.layoutAccount = layoutAccount;
    this.layoutChats = layoutChats;
    this.layoutHelp = layoutHelp;
    this.layoutInvite = layoutInvite;
    this.layoutLogout = layoutLogout;
    this.layoutNotifications = layoutNotifications;
    this.layoutPrivacy = layoutPrivacy;
    this.layoutProfileSettings = layoutProfileSettings;
    this.layoutStorage = layoutStorage;
    this.toolbar = toolbar;
    this.tvSettingsName = tvSettingsName;
    this.tvSettingsStatus = tvSettingsStatus;
  }

  /**
   * Returns the root the binding was built from, typed as CoordinatorLayout so callers need no
   * cast, for example when handing it to setContentView.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the root gets no layout params from a
   * parent and is left unattached.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it. In both
   * cases the returned binding refers to the freshly inflated root.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Attaching here instead of passing true to inflate keeps root as the layout's own root view.
    // With true, LayoutInflater would return the parent, and bind would search the wrong tree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree built from activity_settings, including one set through setContentView.
   * The lookups run in a fixed order, so when several views are absent only the first one in that
   * order is reported. For example, if both toolbar and tvSettingsStatus are missing, the message
   * names toolbar.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is assigned before each lookup, so after a break it still holds the id that failed. The
    // labelled block lets all sixteen failures share one exit path.
    missingId: {
      id = R.id.bottomNavigation;
      // The generic lookup returns its result already typed to the variable. A view of another
      // class under this id therefore fails with ClassCastException, not with a null.
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.ivAccountSwitcher;
      ImageView ivAccountSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (ivAccountSwitcher == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.ivSettingsProfile;
      CircleImageView ivSettingsProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivSettingsProfile == null) {
        break missingId;
      }

      id = R.id.layoutAccount;
      LinearLayout layoutAccount = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccount == null) {
        break missingId;
      }

      id = R.id.layoutChats;
      LinearLayout layoutChats = ViewBindings.findChildViewById(rootView, id);
      if (layoutChats == null) {
        break missingId;
      }

      id = R.id.layoutHelp;
      LinearLayout layoutHelp = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelp == null) {
        break missingId;
      }

      id = R.id.layoutInvite;
      LinearLayout layoutInvite = ViewBindings.findChildViewById(rootView, id);
      if (layoutInvite == null) {
        break missingId;
      }

      id = R.id.layoutLogout;
      LinearLayout layoutLogout = ViewBindings.findChildViewById(rootView, id);
      if (layoutLogout == null) {
        break missingId;
      }

      id = R.id.layoutNotifications;
      LinearLayout layoutNotifications = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotifications == null) {
        break missingId;
      }

      id = R.id.layoutPrivacy;
      LinearLayout layoutPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrivacy == null) {
        break missingId;
      }

      id = R.id.layoutProfileSettings;
      LinearLayout layoutProfileSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileSettings == null) {
        break missingId;
      }

      id = R.id.layoutStorage;
      LinearLayout layoutStorage = ViewBindings.findChildViewById(rootView, id);
      if (layoutStorage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvSettingsName;
      TextView tvSettingsName = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsName == null) {
        break missingId;
      }

      id = R.id.tvSettingsStatus;
      TextView tvSettingsStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsStatus == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ActivitySettingsBinding((CoordinatorLayout) rootView, bottomNavigation,
          ivAccountSwitcher, ivQrCode, ivSettingsProfile, layoutAccount, layoutChats, layoutHelp,
          layoutInvite, layoutLogout, layoutNotifications, layoutPrivacy, layoutProfileSettings,
          layoutStorage, toolbar, tvSettingsName, tvSettingsStatus);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/name form so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means no partially filled binding ever escapes. Every public field of a
    // returned binding is therefore non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
