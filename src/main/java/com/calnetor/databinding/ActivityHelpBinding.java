/*
 * Holds typed references to four views of the activity_help layout: three LinearLayouts and a
 * Toolbar, all under a LinearLayout root. inflate inflates the layout without attaching it,
 * optionally adds it to a parent, then calls bind. bind builds the binding only when all four IDs
 * resolve and otherwise throws a NullPointerException that names the first missing one.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutContactUs;

  @NonNull
  public final LinearLayout layoutHelpCenter;

  @NonNull
  public final LinearLayout layoutPrivacyHelp;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only from bind, which passes non-null views. The three LinearLayout parameters share a
   * type, so their order must match the call in bind.
   */
  private ActivityHelpBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutContactUs, @NonNull LinearLayout layoutHelpCenter,
      @NonNull LinearLayout layoutPrivacyHelp, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.layoutContactUs = layoutContactUs;
    this.layoutHelpCenter = layoutHelpCenter;
    this.layoutPrivacyHelp = layoutPrivacyHelp;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the inflated root, not parent, so bind receives the
    // right view.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Every break lands after this block with id set to the ID that failed. For example, a missing
    // layoutPrivacyHelp leaves id as R.id.layoutPrivacyHelp, and toolbar is never looked up.
    missingId: {
      id = R.id.layoutContactUs;
      LinearLayout layoutContactUs = ViewBindings.findChildViewById(rootView, id);
      if (layoutContactUs == null) {
        break missingId;
      }

      id = R.id.layoutHelpCenter;
      LinearLayout layoutHelpCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelpCenter == null) {
        break missingId;
      }

      id = R.id.layoutPrivacyHelp;
      LinearLayout layoutPrivacyHelp = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrivacyHelp == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ActivityHelpBinding((LinearLayout) rootView, layoutContactUs, layoutHelpCenter,
          layoutPrivacyHelp, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
