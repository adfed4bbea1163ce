/*
 * Collects the views of the text status layout into one object: five image buttons, a text field,
 * a floating action button, a frame and a linear container, and one more image button. The inflate
 * overloads create the layout tree and hand its root to bind. bind resolves each id in a fixed
 * order and either returns a fully populated binding or throws, naming the first id it could not
 * find. The root appears twice, as the private value behind getRoot and as the public rootView
 * field, and both refer to the same view object.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calnetor.R;

public final class ActivityTextStatusBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is set from the same view that bind also passes as rootView2, so it is
   * identical to the public rootView field.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final ImageButton btnChangeBg;

  @NonNull
  public final ImageButton btnChangeFont;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnMention;

  @NonNull
  public final ImageButton btnSticker;

  @NonNull
  public final EditText etStatusText;

  @NonNull
  public final FloatingActionButton fabPost;

  @NonNull
  public final FrameLayout layoutTextContainer;

  @NonNull
  public final LinearLayout layoutTopTools;

  /**
   * Public counterpart of the root. It needs no id lookup because bind fills it by casting the
   * view it was given rather than by searching that view's children.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton tvDeleteDrop;

  /**
   * The constructor is private, so bind is its only caller, and bind passes the same view for both
   * root parameters.
   */
  private ActivityTextStatusBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton btnChangeBg, @NonNull ImageButton btnChangeFont,
      @NonNull ImageButton btnClose, @NonNull ImageButton btnMention,
      @NonNull ImageButton btnSticker, @NonNull EditText etStatusText,
      @NonNull FloatingActionButton fabPost, @NonNull FrameLayout layoutTextContainer,
      @NonNull LinearLayout layoutTopTools, @NonNull CoordinatorLayout rootView2,
      @NonNull ImageButton tvDeleteDrop) {
    this.rootView_ = rootView;
    this.btnChangeBg = btnChangeBg;
    this.btnChangeFont = btnChangeFont;
    this.btnClose = btnClose;
    this.btnMention = btnMention;
    this.btnSticker = btnSticker;
    this.etStatusText = etStatusText;
    this.fabPost = fabPost;
    this.layoutTextContainer = layoutTextContainer;
    this.layoutTopTools = layoutTopTools;
    this.rootView = rootView2;
    this.tvDeleteDrop = tvDeleteDrop;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityTextStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout parameters, and attaching happens
    // afterwards. A request to attach with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_text_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextStatusBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnChangeBg;
      ImageButton btnChangeBg = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeBg == null) {
        break missingId;
      }

      id = R.id.btnChangeFont;
      ImageButton btnChangeFont = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeFont == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnMention;
      ImageButton btnMention = ViewBindings.findChildViewById(rootView, id);
      if (btnMention == null) {
        break missingId;
      }

      id = R.id.btnSticker;
      ImageButton btnSticker = ViewBindings.findChildViewById(rootView, id);
      if (btnSticker == null) {
        break missingId;
      }

      id = R.id.etStatusText;
      EditText etStatusText = ViewBindings.findChildViewById(rootView, id);
      if (etStatusText == null) {
        break missingId;
      }

      id = R.id.fabPost;
      FloatingActionButton fabPost = ViewBindings.findChildViewById(rootView, id);
      if (fabPost == null) {
        break missingId;
      }

      id = R.id.layoutTextContainer;
      FrameLayout layoutTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextContainer == null) {
        break missingId;
      }

      id = R.id.layoutTopTools;
      LinearLayout layoutTopTools = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopTools == null) {
        break missingId;
      }

      // This cast runs before the tvDeleteDrop lookup. A root that is not a CoordinatorLayout
      // therefore raises ClassCastException even when tvDeleteDrop would also be missing.
      CoordinatorLayout rootView2 = (CoordinatorLayout) rootView;

      // Last of the required ids. The order of the lookups matters only for which id the exception
      // reports when several are absent.
      id = R.id.tvDeleteDrop;
      ImageButton tvDeleteDrop = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteDrop == null) {
        break missingId;
      }

      return new ActivityTextStatusBinding((CoordinatorLayout) rootView, btnChangeBg, btnChangeFont,
          btnClose, btnMention, btnSticker, etStatusText, fabPost, layoutTextContainer,
          layoutTopTools, rootView2, tvDeleteDrop);
    }
    // Turns the numeric id into a readable name of the form package:id/entry, for example
    // com.calnetor:id/btnClose.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
