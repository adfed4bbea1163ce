/*
 * Binds the four child views of the activity_request_account_info layout, a LinearLayout, a
 * Toolbar and two text views, under a CoordinatorLayout root. inflate builds the tree and passes
 * it to bind. bind returns a binding only if every id is found, and otherwise throws with the
 * first missing id's name.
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

import com.calnetor.R;

public final class ActivityRequestAccountInfoBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout layoutRequestReport;

  /**
   * Typed as the androidx appcompat Toolbar, not the platform android.widget.Toolbar. A layout
   * using the platform class under this id fails the cast in bind.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvReadyDate;

  @NonNull
  public final TextView tvRequestStatus;

  private ActivityRequestAccountInfoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout layoutRequestReport, @NonNull Toolbar toolbar,
      @NonNull TextView tvReadyDate, @NonNull TextView tvRequestStatus) {
    this.rootView = rootView;
    this.layoutRequestReport = layoutRequestReport;
    this.toolbar = toolbar;
    this.tvReadyDate = tvReadyDate;
    this.tvRequestStatus = tvRequestStatus;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRequestAccountInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRequestAccountInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_request_account_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRequestAccountInfoBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its ID.
    int id;
    // id always holds the id of the lookup that was last attempted. A break therefore leaves the
    // id of the missing view for the message built after the block.
    missingId: {
      id = R.id.layoutRequestReport;
      LinearLayout layoutRequestReport = ViewBindings.findChildViewById(rootView, id);
      if (layoutRequestReport == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvReadyDate;
      TextView tvReadyDate = ViewBindings.findChildViewById(rootView, id);
      if (tvReadyDate == null) {
        break missingId;
      }

      id = R.id.tvRequestStatus;
      TextView tvRequestStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestStatus == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The root must also be a CoordinatorLayout, or
      // the cast throws ClassCastException.
      return new ActivityRequestAccountInfoBinding((CoordinatorLayout) rootView,
          layoutRequestReport, toolbar, tvReadyDate, tvRequestStatus);
    }
    // If only tvReadyDate is absent, id is R.id.tvReadyDate at this point, and the message ends in
    // package:id/tvReadyDate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
