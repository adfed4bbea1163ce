/*
 * Holds typed references to the views of R.layout.activity_delete_account so screen code can use
 * them without lookups. inflate builds the view tree and hands it to bind. bind finds each
 * required child by id and either returns an instance holding the CoordinatorLayout root and the
 * seven children, or throws naming the first id it could not find. The fields are final and set
 * once in the private constructor, so a binding always refers to the views it was bound with.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.calnetor.R;

/**
 * Delete account screen: view binding for R.layout.activity_delete_account.
 * Instances come only from bind, which checks all 7 child views first.
 */
public final class ActivityDeleteAccountBinding implements ViewBinding {
  /**
   * This field is private and exposed through getRoot, typed as the layout's root class.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnDeleteAccount;

  @NonNull
  public final MaterialCardView countryCodeCard;

  @NonNull
  public final TextInputEditText etPhoneConfirm;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCountryCode;

  @NonNull
  public final TextView tvCountryFlag;

  private ActivityDeleteAccountBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnDeleteAccount, @NonNull MaterialCardView countryCodeCard,
      @NonNull TextInputEditText etPhoneConfirm, @NonNull ProgressBar progressBar,
      @NonNull Toolbar toolbar, @NonNull TextView tvCountryCode, @NonNull TextView tvCountryFlag) {
    this.rootView = rootView;
    this.btnDeleteAccount = btnDeleteAccount;
    this.countryCodeCard = countryCodeCard;
    this.etPhoneConfirm = etPhoneConfirm;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvCountryCode = tvCountryCode;
    this.tvCountryFlag = tvCountryFlag;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes on the layout's root are not turned into layout
    // params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, and only on request.
    View root = inflater.inflate(R.layout.activity_delete_account, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeleteAccountBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and reaching the
    // throw below, while id still holds the id that failed.
    missingId: {
      id = R.id.btnDeleteAccount;
      // findChildViewById searches the root's children, not the root itself, and a root that is
      // not a ViewGroup makes this first lookup fail.
      MaterialButton btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.countryCodeCard;
      MaterialCardView countryCodeCard = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeCard == null) {
        break missingId;
      }

      id = R.id.etPhoneConfirm;
      TextInputEditText etPhoneConfirm = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneConfirm == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvCountryCode;
      TextView tvCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryCode == null) {
        break missingId;
      }

      id = R.id.tvCountryFlag;
      TextView tvCountryFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryFlag == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here.
      return new ActivityDeleteAccountBinding((CoordinatorLayout) rootView, btnDeleteAccount,
          countryCodeCard, etPhoneConfirm, progressBar, toolbar, tvCountryCode, tvCountryFlag);
    }
    // getResourceName turns the numeric id into its package-qualified resource name, so the
    // message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
