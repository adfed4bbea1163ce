/*
 * Gives typed access to the views of the backup screen layout. Callers use inflate to inflate the
 * layout resource, or bind to wrap an existing view tree. bind looks up nine child views in a
 * fixed order: the app bar, three buttons, a progress container, the toolbar and three text views.
 * It passes them, with the root, to the private constructor, and throws if any is missing, naming
 * the first absent id.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.calnetor.R;

public final class ActivityBackupBinding implements ViewBinding {
  /**
   * Private root, typed as CoordinatorLayout because bind casts the passed view to it; reached
   * through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * appBarLayout and toolbar are bound as separate fields, each found by its own id under the
   * root.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialButton btnBackup;

  @NonNull
  public final MaterialButton btnConnectDrive;

  @NonNull
  public final MaterialButton btnRestore;

  /**
   * Bound as LinearLayout; the binding only holds the reference and never changes its visibility
   * or contents.
   */
  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAccountStatus;

  @NonNull
  public final TextView tvLastBackup;

  @NonNull
  public final TextView tvProgressStatus;

  /**
   * Called only by bind, which has already checked each argument; this just assigns the final
   * fields once.
   */
  private ActivityBackupBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull MaterialButton btnBackup,
      @NonNull MaterialButton btnConnectDrive, @NonNull MaterialButton btnRestore,
      @NonNull LinearLayout layoutProgress, @NonNull Toolbar toolbar,
      @NonNull TextView tvAccountStatus, @NonNull TextView tvLastBackup,
      @NonNull TextView tvProgressStatus) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnBackup = btnBackup;
    this.btnConnectDrive = btnConnectDrive;
    this.btnRestore = btnRestore;
    this.layoutProgress = layoutProgress;
    this.toolbar = toolbar;
    this.tvAccountStatus = tvAccountStatus;
    this.tvLastBackup = tvLastBackup;
    this.tvProgressStatus = tvProgressStatus;
  }

  /**
   * Returns the root captured at bind time.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is inflated detached with no parent-generated layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root itself, which bind needs; any
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_backup, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true makes this throw NullPointerException.
      parent.addView(root);
    }
    // Runs after the attach, so a missing view throws with the root already added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityBackupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // After any break, id still holds the id whose lookup failed, which the code after this block
    // reports.
    missingId: {
      // Order matters only for the report: with btnRestore and tvLastBackup both missing, the
      // message names btnRestore.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnBackup;
      MaterialButton btnBackup = ViewBindings.findChildViewById(rootView, id);
      if (btnBackup == null) {
        break missingId;
      }

      id = R.id.btnConnectDrive;
      MaterialButton btnConnectDrive = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectDrive == null) {
        break missingId;
      }

      id = R.id.btnRestore;
      MaterialButton btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.layoutProgress;
      LinearLayout layoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAccountStatus;
      TextView tvAccountStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountStatus == null) {
        break missingId;
      }

      id = R.id.tvLastBackup;
      TextView tvLastBackup = ViewBindings.findChildViewById(rootView, id);
      if (tvLastBackup == null) {
        break missingId;
      }

      id = R.id.tvProgressStatus;
      TextView tvProgressStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressStatus == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast throws ClassCastException if the
      // root is not a CoordinatorLayout.
      return new ActivityBackupBinding((CoordinatorLayout) rootView, appBarLayout, btnBackup,
          btnConnectDrive, btnRestore, layoutProgress, toolbar, tvAccountStatus, tvLastBackup,
          tvProgressStatus);
    }
    // Resolves the numeric id to its package:type/entry name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
