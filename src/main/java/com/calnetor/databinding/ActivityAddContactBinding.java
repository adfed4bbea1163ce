/*
 * Holds the add-contact layout's six named views under a LinearLayout root: a MaterialButton, a
 * MaterialCardView, a TextInputEditText, a Toolbar and two TextViews. Both inflate overloads end
 * in bind, which checks the ids in a fixed order and throws on the first absent one, so a returned
 * binding always has every field set. Fields are final and public, and the root is reached through
 * getRoot.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.calnetor.R;

public final class ActivityAddContactBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSmartSearch;

  @NonNull
  public final MaterialCardView countryCodeCard;

  @NonNull
  public final TextInputEditText etSearchInput;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCountryCode;

  @NonNull
  public final TextView tvCountryFlag;

  /**
   * Only bind calls this; tvCountryCode and tvCountryFlag share a type, so their argument
   * positions must match the fields they fill.
   */
  private ActivityAddContactBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSmartSearch, @NonNull MaterialCardView countryCodeCard,
      @NonNull TextInputEditText etSearchInput, @NonNull Toolbar toolbar,
      @NonNull TextView tvCountryCode, @NonNull TextView tvCountryFlag) {
    this.rootView = rootView;
    this.btnSmartSearch = btnSmartSearch;
    this.countryCodeCard = countryCodeCard;
    this.etSearchInput = etSearchInput;
    this.toolbar = toolbar;
    this.tvCountryCode = tvCountryCode;
    this.tvCountryFlag = tvCountryFlag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with parent null, so the root gets no layout parameters from
    // a parent and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the root itself; attaching is done by the next step
    // with addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_add_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddContactBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A null result from any lookup breaks to the code after this block, with id set to the id
    // that failed.
    missingId: {
      id = R.id.btnSmartSearch;
      MaterialButton btnSmartSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSmartSearch == null) {
        break missingId;
      }

      id = R.id.countryCodeCard;
      MaterialCardView countryCodeCard = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeCard == null) {
        break missingId;
      }

      id = R.id.etSearchInput;
      TextInputEditText etSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (etSearchInput == null) {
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

      // Reached only if all six lookups returned views; a root of another type makes the cast
      // throw ClassCastException.
      return new ActivityAddContactBinding((LinearLayout) rootView, btnSmartSearch, countryCodeCard,
          etSearchInput, toolbar, tvCountryCode, tvCountryFlag);
    }
    // If, say, etSearchInput is absent, lookups stop there and the message reports
    // R.id.etSearchInput's resource name, even if later views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
