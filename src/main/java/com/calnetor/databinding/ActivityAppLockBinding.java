/*
 * Binds the app-lock layout to twenty-three typed views under a ConstraintLayout root: ten
 * TextViews btn0 to btn9, three ImageViews, a GridLayout, four plain Views pinDot1 to pinDot4, a
 * LinearLayout and four more TextViews. The inflate methods create the view tree and pass it to
 * bind. bind resolves every id in field order and constructs the binding only when all are found;
 * otherwise it throws, naming the first missing id. All fields are final and set once in the
 * private constructor.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class ActivityAppLockBinding implements ViewBinding {
  /**
   * Exposed through getRoot with the ConstraintLayout type that bind casts to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * btn0 through btn9 are separate fields rather than an array, so code that treats them as a
   * sequence must list all ten.
   */
  @NonNull
  public final TextView btn0;

  @NonNull
  public final TextView btn1;

  @NonNull
  public final TextView btn2;

  @NonNull
  public final TextView btn3;

  @NonNull
  public final TextView btn4;

  @NonNull
  public final TextView btn5;

  @NonNull
  public final TextView btn6;

  @NonNull
  public final TextView btn7;

  @NonNull
  public final TextView btn8;

  @NonNull
  public final TextView btn9;

  /**
   * btnDelete and btnFingerprint are ImageViews, unlike the ten TextView btn fields, so code that
   * handles all btn fields together can rely only on their common type, View.
   */
  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final ImageView btnFingerprint;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final GridLayout numberPad;

  /**
   * pinDot1 to pinDot4 are typed as plain View, so a view of any class carrying these ids
   * satisfies the lookup, and callers get only View methods without a cast.
   */
  @NonNull
  public final View pinDot1;

  @NonNull
  public final View pinDot2;

  @NonNull
  public final View pinDot3;

  @NonNull
  public final View pinDot4;

  @NonNull
  public final LinearLayout pinDotsContainer;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvEnterPin;

  @NonNull
  public final TextView tvForgotPin;

  @NonNull
  public final TextView tvLocked;

  /**
   * Takes twenty-four arguments in field order; fourteen of them are TextViews, so swapping two,
   * such as btn3 and btn4, still compiles but binds the wrong views.
   */
  private ActivityAppLockBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btn0,
      @NonNull TextView btn1, @NonNull TextView btn2, @NonNull TextView btn3,
      @NonNull TextView btn4, @NonNull TextView btn5, @NonNull TextView btn6,
      @NonNull TextView btn7, @NonNull TextView btn8, @NonNull TextView btn9,
      @NonNull ImageView btnDelete, @NonNull ImageView btnFingerprint, @NonNull ImageView ivLogo,
      @NonNull GridLayout numberPad, @NonNull View pinDot1, @NonNull View pinDot2,
      @NonNull View pinDot3, @NonNull View pinDot4, @NonNull LinearLayout pinDotsContainer,
      @NonNull TextView tvAppName, @NonNull TextView tvEnterPin, @NonNull TextView tvForgotPin,
      @NonNull TextView tvLocked) {
    this.rootView = rootView;
    this.btn0 = btn0;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
    this.btnDelete = btnDelete;
    this.btnFingerprint = btnFingerprint;
    this.ivLogo = ivLogo;
    this.numberPad = numberPad;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.pinDotsContainer = pinDotsContainer;
    this.tvAppName = tvAppName;
    this.tvEnterPin = tvEnterPin;
    this.tvForgotPin = tvForgotPin;
    this.tvLocked = tvLocked;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppLockBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the call returns the inflated root rather than parent; parent, when
    // given, still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.activity_app_lock, parent, false);
    // Needs a non-null parent when true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppLockBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Every lookup assigns id first, so any break leaves id naming the view whose lookup returned
    // null, and the lines after this block turn it into the message.
    missingId: {
      // The order below decides which id is reported: lookups begin with btn0 to btn9, then the
      // three ImageViews, numberPad, the four pinDot views, pinDotsContainer and the remaining
      // TextViews.
      id = R.id.btn0;
      TextView btn0 = ViewBindings.findChildViewById(rootView, id);
      if (btn0 == null) {
        break missingId;
      }

      id = R.id.btn1;
      TextView btn1 = ViewBindings.findChildViewById(rootView, id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn2;
      TextView btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn3;
      TextView btn3 = ViewBindings.findChildViewById(rootView, id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn4;
      TextView btn4 = ViewBindings.findChildViewById(rootView, id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn5;
      TextView btn5 = ViewBindings.findChildViewById(rootView, id);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn6;
      TextView btn6 = ViewBindings.findChildViewById(rootView, id);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn7;
      TextView btn7 = ViewBindings.findChildViewById(rootView, id);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn8;
      TextView btn8 = ViewBindings.findChildViewById(rootView, id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn9;
      TextView btn9 = ViewBindings.findChildViewById(rootView, id);
      if (btn9 == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnFingerprint;
      ImageView btnFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (btnFingerprint == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.numberPad;
      GridLayout numberPad = ViewBindings.findChildViewById(rootView, id);
      if (numberPad == null) {
        break missingId;
      }

      id = R.id.pinDot1;
      View pinDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot1 == null) {
        break missingId;
      }

      id = R.id.pinDot2;
      View pinDot2 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot2 == null) {
        break missingId;
      }

      id = R.id.pinDot3;
      View pinDot3 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot3 == null) {
        break missingId;
      }

      id = R.id.pinDot4;
      View pinDot4 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot4 == null) {
        break missingId;
      }

      id = R.id.pinDotsContainer;
      LinearLayout pinDotsContainer = ViewBindings.findChildViewById(rootView, id);
      if (pinDotsContainer == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvEnterPin;
      TextView tvEnterPin = ViewBindings.findChildViewById(rootView, id);
      if (tvEnterPin == null) {
        break missingId;
      }

      id = R.id.tvForgotPin;
      TextView tvForgotPin = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPin == null) {
        break missingId;
      }

      id = R.id.tvLocked;
      TextView tvLocked = ViewBindings.findChildViewById(rootView, id);
      if (tvLocked == null) {
        break missingId;
      }

      // Runs only after all twenty-three lookups succeed; if the root is not a ConstraintLayout
      // the cast throws ClassCastException instead.
      return new ActivityAppLockBinding((ConstraintLayout) rootView, btn0, btn1, btn2, btn3, btn4,
          btn5, btn6, btn7, btn8, btn9, btnDelete, btnFingerprint, ivLogo, numberPad, pinDot1,
          pinDot2, pinDot3, pinDot4, pinDotsContainer, tvAppName, tvEnterPin, tvForgotPin, tvLocked);
    }
    // Example: with btn5 and tvLocked both absent, btn0 to btn4 are found, the btn5 lookup returns
    // null, and the message carries R.id.btn5's resource name; tvLocked is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning a partly filled binding, so no caller
    // sees a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
