/*
 * View binding for the control_map_home_layout_amap layout. It adds a close ImageView and a
 * topController RelativeLayout to the overlay, map and scale views, and uses the RelativeLayout
 * root as content. inflate creates the tree and calls bind. bind checks closeMap first, then casts
 * the root, then looks up the remaining four children. Any missing child ends bind with a
 * NullPointerException naming its id.
 */
package com.dralabex.supermap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;

public final class ControlMapHomeLayoutAmapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeMap;

  /**
   * Same instance as rootView; bind gets it by casting the root rather than by an id lookup.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final FrameLayout fvMapOverlay;

  /**
   * Holds its own RelativeLayout child found by id, unlike content, which is the root.
   */
  @NonNull
  public final RelativeLayout topController;

  @NonNull
  public final TTMapView ttmapview;

  @NonNull
  public final TextView tvScale;

  private ControlMapHomeLayoutAmapBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView closeMap, @NonNull RelativeLayout content,
      @NonNull FrameLayout fvMapOverlay, @NonNull RelativeLayout topController,
      @NonNull TTMapView ttmapview, @NonNull TextView tvScale) {
    this.rootView = rootView;
    this.closeMap = closeMap;
    this.content = content;
    this.fvMapOverlay = fvMapOverlay;
    this.topController = topController;
    this.ttmapview = ttmapview;
    this.tvScale = tvScale;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlMapHomeLayoutAmapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlMapHomeLayoutAmapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; it is added to parent afterward only when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.control_map_home_layout_amap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlMapHomeLayoutAmapBinding bind(@NonNull View rootView) {
    // Stores each id before its lookup, so the exception after the block names whichever view was
    // missing.
    int id;
    missingId: {
      // closeMap is checked before the root cast, so a tree of the wrong root type that also lacks
      // closeMap reports the missing id and not a ClassCastException.
      id = R.id.closeMap;
      ImageView closeMap = ViewBindings.findChildViewById(rootView, id);
      if (closeMap == null) {
        break missingId;
      }

      // The cast is deferred until after closeMap is found; from here on, a root that is not a
      // RelativeLayout fails with ClassCastException.
      RelativeLayout content = (RelativeLayout) rootView;

      id = R.id.fv_map_overlay;
      FrameLayout fvMapOverlay = ViewBindings.findChildViewById(rootView, id);
      if (fvMapOverlay == null) {
        break missingId;
      }

      id = R.id.topController;
      RelativeLayout topController = ViewBindings.findChildViewById(rootView, id);
      if (topController == null) {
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

      // Only runs when all five children were found; root and content are passed as one object.
      return new ControlMapHomeLayoutAmapBinding((RelativeLayout) rootView, closeMap, content,
          fvMapOverlay, topController, ttmapview, tvScale);
    }
    // Converts the recorded id to its resource name; for example, a layout without tv_scale ends
    // here with that name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
