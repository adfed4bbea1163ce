/*
 * Gives typed access to the activity_change_number layout: a CoordinatorLayout root and eleven
 * views. Eight of them form matching Old and New pairs, named as a number field, a country code
 * card, a code label and a flag label; the other three are btnNext, progressBar and toolbar. The
 * inflate overloads inflate the layout and pass its root to bind. bind checks the views in a fixed
 * order and either builds a binding with all of them in final fields or throws for the first ID it
 * cannot find.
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

public final class ActivityChangeNumberBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnNext;

  /**
   * The Old and New fields are separate views with distinct IDs, and bind requires both members of
   * each pair.
   */
  @NonNull
  public final MaterialCardView countryCodeCardNew;

  @NonNull
  public final MaterialCardView countryCodeCardOld;

  @NonNull
  public final TextInputEditText etNewNumber;

  @NonNull
  public final TextInputEditText etOldNumber;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCountryCodeNew;

  @NonNull
  public final TextView tvCountryCodeOld;

  @NonNull
  public final TextView tvCountryFlagNew;

  @NonNull
  public final TextView tvCountryFlagOld;

  /**
   * Private, so instances exist only once all eleven lookups in bind have succeeded.
   */
  private ActivityChangeNumberBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnNext, @NonNull MaterialCardView countryCodeCardNew,
      @NonNull MaterialCardView countryCodeCardOld, @NonNull TextInputEditText etNewNumber,
      @NonNull TextInputEditText etOldNumber, @NonNull ProgressBar progressBar,
      @NonNull Toolbar toolbar, @NonNull TextView tvCountryCodeNew,
      @NonNull TextView tvCountryCodeOld, @NonNull TextView tvCountryFlagNew,
      @NonNull TextView tvCountryFlagOld) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.countryCodeCardNew = countryCodeCardNew;
    this.countryCodeCardOld = countryCodeCardOld;
    this.etNewNumber = etNewNumber;
    this.etOldNumber = etOldNumber;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvCountryCodeNew = tvCountryCodeNew;
    this.tvCountryCodeOld = tvCountryCodeOld;
    this.tvCountryFlagNew = tvCountryFlagNew;
    this.tvCountryFlagOld = tvCountryFlagOld;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. When attachToParent is true the root is added below,
    // and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_change_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeNumberBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes id before looking up, so on a break id holds the missing ID. The lookups
    // run in the alphabetical order of their IDs, so Old and New views are checked interleaved:
    // countryCodeCardNew before countryCodeCardOld, and etNewNumber before etOldNumber. If
    // etNewNumber is missing, the break happens there and etOldNumber is never checked.
    missingId: {
      id = R.id.btnNext;
      MaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.countryCodeCardNew;
      MaterialCardView countryCodeCardNew = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeCardNew == null) {
        break missingId;
      }

      id = R.id.countryCodeCardOld;
      MaterialCardView countryCodeCardOld = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeCardOld == null) {
        break missingId;
      }

      id = R.id.etNewNumber;
      TextInputEditText etNewNumber = ViewBindings.findChildViewById(rootView, id);
      if (etNewNumber == null) {
        break missingId;
      }

      id = R.id.etOldNumber;
      TextInputEditText etOldNumber = ViewBindings.findChildViewById(rootView, id);
      if (etOldNumber == null) {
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

      id = R.id.tvCountryCodeNew;
      TextView tvCountryCodeNew = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryCodeNew == null) {
        break missingId;
      }

      id = R.id.tvCountryCodeOld;
      TextView tvCountryCodeOld = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryCodeOld == null) {
        break missingId;
      }

      id = R.id.tvCountryFlagNew;
      TextView tvCountryFlagNew = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryFlagNew == null) {
        break missingId;
      }

      // tvCountryFlagOld is the last check, so the return below is reached only when all eleven
      // views exist.
      id = R.id.tvCountryFlagOld;
      TextView tvCountryFlagOld = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryFlagOld == null) {
        break missingId;
      }

      // The cast requires a CoordinatorLayout root, or it throws ClassCastException.
      return new ActivityChangeNumberBinding((CoordinatorLayout) rootView, btnNext,
          countryCodeCardNew, countryCodeCardOld, etNewNumber, etOldNumber, progressBar, toolbar,
          tvCountryCodeNew, tvCountryCodeOld, tvCountryFlagNew, tvCountryFlagOld);
    }
    // A missing etOldNumber yields "Missing required view with ID:
    // com.calnetor:id/etOldNumber".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only via a break, so id is the first missing ID in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
