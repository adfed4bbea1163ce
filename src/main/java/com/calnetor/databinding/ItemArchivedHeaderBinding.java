/*
 * Gives typed access to the item_archived_header layout, whose LinearLayout root holds a TextView
 * with ID tvArchivedCount. Both inflate overloads end in bind, which looks that child up once and
 * stores it, so callers read a field instead of searching the tree again. The root LinearLayout is
 * stored twice, in root and rootView, and both hold the same object.
 */
package com.calnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calnetor.R;

public final class ItemArchivedHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvArchivedCount;

  private ItemArchivedHeaderBinding(@NonNull LinearLayout root, @NonNull LinearLayout rootView,
      @NonNull TextView tvArchivedCount) {
    this.root = root;
    this.rootView = rootView;
    this.tvArchivedCount = tvArchivedCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemArchivedHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater builds no layout params for the root, so layout_*
    // attributes on the XML root are dropped and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArchivedHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build matching layout params, while false leaves attaching
    // to the explicit addView below; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_archived_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArchivedHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // This cast runs before the lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before any ID is checked.
      LinearLayout rootView1 = (LinearLayout) rootView;

      id = R.id.tvArchivedCount;
      TextView tvArchivedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvArchivedCount == null) {
        break missingId;
      }

      return new ItemArchivedHeaderBinding((LinearLayout) rootView, rootView1, tvArchivedCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
