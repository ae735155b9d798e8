/*
 * View binding for the base_home_layout_en layout. It wires a RelativeLayout root to an overlay
 * FrameLayout, a TTMapView and a scale TextView, and uses the root itself as the content field.
 * inflate builds the tree and calls bind, which looks up the three children in order. The first
 * missing child stops bind with a NullPointerException that carries its resource name.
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

public final class BaseHomeLayoutEnBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Points to the root view itself, so code that changes content also changes the object returned
   * by getRoot.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final FrameLayout fvMapOverlay;

  @NonNull
  public final TTMapView ttmapview;

  @NonNull
  public final TextView tvScale;

  private BaseHomeLayoutEnBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout content, @NonNull FrameLayout fvMapOverlay,
      @NonNull TTMapView ttmapview, @NonNull TextView tvScale) {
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
  public static BaseHomeLayoutEnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseHomeLayoutEnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies only layout params here; the explicit addView below is the
    // only place the view is attached.
    View root = inflater.inflate(R.layout.base_home_layout_en, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseHomeLayoutEnBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup so that the failure path can name it.
    int id;
    missingId: {
      // The cast happens first, so a non-RelativeLayout root throws ClassCastException instead of
      // reporting a missing id.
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

      // Reached once all three children are found; the same RelativeLayout fills both the root and
      // content slots.
      return new BaseHomeLayoutEnBinding((RelativeLayout) rootView, content, fvMapOverlay,
          ttmapview, tvScale);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
