/*
 * View binding for the base_home_layout layout, holding a RelativeLayout root together with three
 * children: an overlay FrameLayout, a TTMapView and a scale TextView. The content field is the
 * root itself. Both inflate overloads end in bind, which checks the children in order and throws
 * NullPointerException naming the first id it cannot find.
 */
package com.dralabex.supermap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;

public final class BaseHomeLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind assigns it from the root instead of searching for a child.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final FrameLayout fvMapOverlay;

  @NonNull
  public final TTMapView ttmapview;

  @NonNull
  public final TextView tvScale;

  private BaseHomeLayoutBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout content,
      @NonNull FrameLayout fvMapOverlay, @NonNull TTMapView ttmapview, @NonNull TextView tvScale) {
    this.rootView = rootView;
    this.content = content;
    this.fvMapOverlay = fvMapOverlay;
    this.ttmapview = ttmapview;
    this.tvScale = tvScale;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseHomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseHomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation; the root is added to parent only when attachToParent is true, which also
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.base_home_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseHomeLayoutBinding bind(@NonNull View rootView) {
    // The most recent lookup id, read by the exception message after a break.
    int id;
    missingId: {
      // Cast before any lookup, so a root of the wrong type fails with ClassCastException before
      // the children are checked.
      RelativeLayout content = (RelativeLayout) rootView;

      id = R.id.fv_map_overlay;
      FrameLayout fvMapOverlay = ViewBindings.findChildViewById(rootView, id);
      if (fvMapOverlay == null) {
        break missingId;
      }

      id = R.id.ttmapview;
      TTMapView ttmapview = ViewBindings.findChildViewById(rootView, id);
      if (ttmapview == null) {
        break missingId;
      }

      id = R.id.tv_scale;
      TextView tvScale = ViewBindings.findChildViewById(rootView, id);
      if (tvScale == null) {
        break missingId;
      }

      // Only reached when fvMapOverlay, ttmapview and tvScale were all found; rootView and content
      // receive the same instance.
      return new BaseHomeLayoutBinding((RelativeLayout) rootView, content, fvMapOverlay, ttmapview,
          tvScale);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
