/*
 * Looks up the views of the activity_qrcode layout and holds a final reference to each one. Its
 * children include a barcode scanner view, toggle groups with their buttons, colour swatch views,
 * a QR image, a profile image and two text views. The inflate overloads create the view tree and
 * hand it to bind. bind finds every required child by resource id and then calls the private
 * constructor, which stores each reference. If any id is absent, bind throws instead of returning,
 * so a returned binding has no null fields.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.calnetor.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The constructor is private, so bind is the only way to get an instance, and every field is set
 * exactly once from bind's lookups.
 */
public final class ActivityQrcodeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds a CompoundBarcodeView from the journeyapps scanner library. This class only keeps the
   * reference; it never starts, pauses or configures the scanner.
   */
  @NonNull
  public final CompoundBarcodeView barcodeScanner;

  @NonNull
  public final MaterialButton btnBgSoft;

  @NonNull
  public final MaterialButton btnBgWhite;

  @NonNull
  public final MaterialButton btnCornerRounded;

  @NonNull
  public final MaterialButton btnCornerSquare;

  @NonNull
  public final MaterialButton btnDiamond;

  @NonNull
  public final MaterialButton btnDots;

  @NonNull
  public final MaterialButton btnDownloadQr;

  @NonNull
  public final MaterialButton btnEffectGradient;

  @NonNull
  public final MaterialButton btnEffectSolid;

  @NonNull
  public final MaterialButton btnLogoApp;

  @NonNull
  public final MaterialButton btnLogoNone;

  @NonNull
  public final MaterialButton btnLogoProfile;

  @NonNull
  public final MaterialButton btnShareQr;

  @NonNull
  public final MaterialButton btnSquare;

  /**
   * The five colour views are typed as plain View, so holders can set listeners or backgrounds on
   * them without any widget-specific API or cast.
   */
  @NonNull
  public final View colorBlack;

  @NonNull
  public final View colorBlue;

  @NonNull
  public final View colorPrimary;

  @NonNull
  public final View colorPurple;

  @NonNull
  public final View colorRed;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ExtendedFloatingActionButton fabGallery;

  @NonNull
  public final ImageView ivGeneratedQr;

  @NonNull
  public final CircleImageView ivQrProfile;

  @NonNull
  public final LinearLayout layoutColorPicker;

  @NonNull
  public final NestedScrollView layoutMyCode;

  @NonNull
  public final FrameLayout layoutScanCode;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * The toggle groups and the btn fields are separate references. This class does not record which
   * button sits inside which group.
   */
  @NonNull
  public final MaterialButtonToggleGroup toggleBg;

  @NonNull
  public final MaterialButtonToggleGroup toggleCorners;

  @NonNull
  public final MaterialButtonToggleGroup toggleEffect;

  @NonNull
  public final MaterialButtonToggleGroup toggleLogo;

  @NonNull
  public final MaterialButtonToggleGroup toggleShape;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvQrName;

  @NonNull
  public final TextView tvQrPhone;

  /**
   * Arguments are matched by position to the call in bind. Many neighbours share the
   * MaterialButton type, so swapping two of them still compiles but stores the wrong view in a
   * field.
   */
  private ActivityQrcodeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CompoundBarcodeView barcodeScanner, @NonNull MaterialButton btnBgSoft,
      @NonNull MaterialButton btnBgWhite, @NonNull MaterialButton btnCornerRounded,
      @NonNull MaterialButton btnCornerSquare, @NonNull MaterialButton btnDiamond,
      @NonNull MaterialButton btnDots, @NonNull MaterialButton btnDownloadQr,
      @NonNull MaterialButton btnEffectGradient, @NonNull MaterialButton btnEffectSolid,
      @NonNull MaterialButton btnLogoApp, @NonNull MaterialButton btnLogoNone,
      @NonNull MaterialButton btnLogoProfile, @NonNull MaterialButton btnShareQr,
      @NonNull MaterialButton btnSquare, @NonNull View colorBlack, @NonNull View colorBlue,
      @NonNull View colorPrimary, @NonNull View colorPurple, @NonNull View colorRed,
      @NonNull FrameLayout container, @NonNull ExtendedFloatingActionButton fabGallery,
      @NonNull ImageView ivGeneratedQr, @NonNull CircleImageView ivQrProfile,
      @NonNull LinearLayout layoutColorPicker, @NonNull NestedScrollView layoutMyCode,
      @NonNull FrameLayout layoutScanCode, @NonNull TabLayout tabLayout,
      @NonNull MaterialButtonToggleGroup toggleBg, @NonNull MaterialButtonToggleGroup toggleCorners,
      @NonNull MaterialButtonToggleGroup toggleEffect, @NonNull MaterialButtonToggleGroup toggleLogo,
      @NonNull MaterialButtonToggleGroup toggleShape, @NonNull Toolbar toolbar,
      @NonNull TextView tvQrName, @NonNull TextView tvQrPhone) {
    this.rootView = rootView;
    this.barcodeScanner = barcodeScanner;
    this.btnBgSoft = btnBgSoft;
    this.btnBgWhite = btnBgWhite;
    this.btnCornerRounded = btnCornerRounded;
    this.btnCornerSquare = btnCornerSquare;
    this.btnDiamond = btnDiamond;
    this.btnDots = btnDots;
    this.btnDownloadQr = btnDownloadQr;
    this.btnEffectGradient = btnEffectGradient;
    this.btnEffectSolid = btnEffectSolid;
    this.btnLogoApp = btnLogoApp;
    this.btnLogoNone = btnLogoNone;
    this.btnLogoProfile = btnLogoProfile;
    this.btnShareQr = btnShareQr;
    this.btnSquare = btnSquare;
    this.colorBlack = colorBlack;
    this.colorBlue = colorBlue;
    this.colorPrimary = colorPrimary;
    this.colorPurple = colorPurple;
    this.colorRed = colorRed;
    this.container = container;
    this.fabGallery = fabGallery;
    this.ivGeneratedQr = ivGeneratedQr;
    this.ivQrProfile = ivQrProfile;
    this.layoutColorPicker = layoutColorPicker;
    this.layoutMyCode = layoutMyCode;
    this.layoutScanCode = layoutScanCode;
    this.tabLayout = tabLayout;
    this.toggleBg = toggleBg;
    this.toggleCorners = toggleCorners;
    this.toggleEffect = toggleEffect;
    this.toggleLogo = toggleLogo;
    this.toggleShape = toggleShape;
    this.toolbar = toolbar;
    this.tvQrName = tvQrName;
    this.tvQrPhone = tvQrPhone;
  }

  /**
   * Narrows the View return type of ViewBinding to CoordinatorLayout, so callers can use
   * coordinator-specific methods without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the returned tree is attached to nothing. Its root layout
   * params are not resolved against any parent.
   */
  @NonNull
  public static ActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, so this call returns the layout's own root rather than
    // the parent. Attaching is then done by hand on the next lines.
    View root = inflater.inflate(R.layout.activity_qrcode, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so an inflated layout that lacks a required id fails in the
    // same way as a direct bind call.
    return bind(root);
  }

  /**
   * Accepts any view tree that is already inflated, as long as it holds all the ids below and its
   * root is a CoordinatorLayout.
   */
  @NonNull
  public static ActivityQrcodeBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its ID.
    int id;
    // id is reassigned before each lookup, so when a break leaves the block, id still holds the
    // resource id that was not found. The return statement is skipped, and control falls through
    // to the throw after the block.
    missingId: {
      id = R.id.barcodeScanner;
      // Searches the root's descendants and yields null when the id is absent. The cast to the
      // local's declared type happens at this assignment, so a view of another class under this id
      // throws ClassCastException rather than breaking out.
      CompoundBarcodeView barcodeScanner = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanner == null) {
        break missingId;
      }

      id = R.id.btnBgSoft;
      MaterialButton btnBgSoft = ViewBindings.findChildViewById(rootView, id);
      if (btnBgSoft == null) {
        break missingId;
      }

      id = R.id.btnBgWhite;
      MaterialButton btnBgWhite = ViewBindings.findChildViewById(rootView, id);
      if (btnBgWhite == null) {
        break missingId;
      }

      id = R.id.btnCornerRounded;
      MaterialButton btnCornerRounded = ViewBindings.findChildViewById(rootView, id);
      if (btnCornerRounded == null) {
        break missingId;
      }

      id = R.id.btnCornerSquare;
      MaterialButton btnCornerSquare = ViewBindings.findChildViewById(rootView, id);
      if (btnCornerSquare == null) {
        break missingId;
      }

      id = R.id.btnDiamond;
      MaterialButton btnDiamond = ViewBindings.findChildViewById(rootView, id);
      if (btnDiamond == null) {
        break missingId;
      }

      id = R.id.btnDots;
      MaterialButton btnDots = ViewBindings.findChildViewById(rootView, id);
      if (btnDots == null) {
        break missingId;
      }

      id = R.id.btnDownloadQr;
      MaterialButton btnDownloadQr = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadQr == null) {
        break missingId;
      }

      id = R.id.btnEffectGradient;
      MaterialButton btnEffectGradient = ViewBindings.findChildViewById(rootView, id);
      if (btnEffectGradient == null) {
        break missingId;
      }

      id = R.id.btnEffectSolid;
      MaterialButton btnEffectSolid = ViewBindings.findChildViewById(rootView, id);
      if (btnEffectSolid == null) {
        break missingId;
      }

      id = R.id.btnLogoApp;
      MaterialButton btnLogoApp = ViewBindings.findChildViewById(rootView, id);
      if (btnLogoApp == null) {
        break missingId;
      }

      id = R.id.btnLogoNone;
      MaterialButton btnLogoNone = ViewBindings.findChildViewById(rootView, id);
      if (btnLogoNone == null) {
        break missingId;
      }

      id = R.id.btnLogoProfile;
      MaterialButton btnLogoProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnLogoProfile == null) {
        break missingId;
      }

      id = R.id.btnShareQr;
      MaterialButton btnShareQr = ViewBindings.findChildViewById(rootView, id);
      if (btnShareQr == null) {
        break missingId;
      }

      id = R.id.btnSquare;
      MaterialButton btnSquare = ViewBindings.findChildViewById(rootView, id);
      if (btnSquare == null) {
        break missingId;
      }

      // These lookups are typed as View, so a view of any class under the colour ids passes.
      id = R.id.colorBlack;
      View colorBlack = ViewBindings.findChildViewById(rootView, id);
      if (colorBlack == null) {
        break missingId;
      }

      id = R.id.colorBlue;
      View colorBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorBlue == null) {
        break missingId;
      }

      id = R.id.colorPrimary;
      View colorPrimary = ViewBindings.findChildViewById(rootView, id);
      if (colorPrimary == null) {
        break missingId;
      }

      id = R.id.colorPurple;
      View colorPurple = ViewBindings.findChildViewById(rootView, id);
      if (colorPurple == null) {
        break missingId;
      }

      id = R.id.colorRed;
      View colorRed = ViewBindings.findChildViewById(rootView, id);
      if (colorRed == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fabGallery;
      ExtendedFloatingActionButton fabGallery = ViewBindings.findChildViewById(rootView, id);
      if (fabGallery == null) {
        break missingId;
      }

      id = R.id.ivGeneratedQr;
      ImageView ivGeneratedQr = ViewBindings.findChildViewById(rootView, id);
      if (ivGeneratedQr == null) {
        break missingId;
      }

      id = R.id.ivQrProfile;
      CircleImageView ivQrProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivQrProfile == null) {
        break missingId;
      }

      id = R.id.layoutColorPicker;
      LinearLayout layoutColorPicker = ViewBindings.findChildViewById(rootView, id);
      if (layoutColorPicker == null) {
        break missingId;
      }

      id = R.id.layoutMyCode;
      NestedScrollView layoutMyCode = ViewBindings.findChildViewById(rootView, id);
      if (layoutMyCode == null) {
        break missingId;
      }

      id = R.id.layoutScanCode;
      FrameLayout layoutScanCode = ViewBindings.findChildViewById(rootView, id);
      if (layoutScanCode == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toggleBg;
      MaterialButtonToggleGroup toggleBg = ViewBindings.findChildViewById(rootView, id);
      if (toggleBg == null) {
        break missingId;
      }

      id = R.id.toggleCorners;
      MaterialButtonToggleGroup toggleCorners = ViewBindings.findChildViewById(rootView, id);
      if (toggleCorners == null) {
        break missingId;
      }

      id = R.id.toggleEffect;
      MaterialButtonToggleGroup toggleEffect = ViewBindings.findChildViewById(rootView, id);
      if (toggleEffect == null) {
        break missingId;
      }

      id = R.id.toggleLogo;
      MaterialButtonToggleGroup toggleLogo = ViewBindings.findChildViewById(rootView, id);
      if (toggleLogo == null) {
        break missingId;
      }

      id = R.id.toggleShape;
      MaterialButtonToggleGroup toggleShape = ViewBindings.findChildViewById(rootView, id);
      if (toggleShape == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvQrName;
      TextView tvQrName = ViewBindings.findChildViewById(rootView, id);
      if (tvQrName == null) {
        break missingId;
      }

      // The order of the checks decides which id gets reported. For example, if both btnDots and
      // tvQrPhone are absent, the break happens at btnDots and the message names only btnDots.
      id = R.id.tvQrPhone;
      TextView tvQrPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvQrPhone == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A root that is not a CoordinatorLayout
      // therefore fails here with ClassCastException instead of the missing-view exception.
      return new ActivityQrcodeBinding((CoordinatorLayout) rootView, barcodeScanner, btnBgSoft,
          btnBgWhite, btnCornerRounded, btnCornerSquare, btnDiamond, btnDots, btnDownloadQr,
          btnEffectGradient, btnEffectSolid, btnLogoApp, btnLogoNone, btnLogoProfile, btnShareQr,
          btnSquare, colorBlack, colorBlue, colorPrimary, colorPurple, colorRed, container,
          fabGallery, ivGeneratedQr, ivQrProfile, layoutColorPicker, layoutMyCode, layoutScanCode,
          tabLayout, toggleBg, toggleCorners, toggleEffect, toggleLogo, toggleShape, toolbar,
          tvQrName, tvQrPhone);
    }
    // getResourceName turns the numeric id into the package:type/entry form. For a missing
    // btnDots, that gives package:id/btnDots.
    String missingId = rootView.getResources().getResourceName(id);
    // The message becomes "Missing required view with ID: package:id/btnDots". It names only the
    // first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
