/*
 * View binding for the control_map_home_layout layout. Its fields are a RelativeLayout root, a
 * close ImageView, content, an overlay FrameLayout, a topController RelativeLayout, a TTMapView
 * and a scale TextView, and content is the root itself. inflate builds the tree and passes it to
 * bind. bind looks up closeMap, then casts the root, then finds the remaining four children in
 * order. It stops at the first gap with a NullPointerException that names the id.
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

public final class ControlMapHomeLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeMap;

  /**
   * Refers to the root itself, so it is never looked up and can only fail through the cast in
   * bind.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final FrameLayout fvMapOverlay;

  /**
   * A separate RelativeLayout child found by id, distinct from the root-backed content field.
   */
  @NonNull
  public final RelativeLayout topController;

  @NonNull
  public final TTMapView ttmapview;

  @NonNull
  public final TextView tvScale;

  private ControlMapHomeLayoutBinding(@NonNull RelativeLayout rootView,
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
  public static ControlMapHomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlMapHomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached at inflation so that attaching stays under the attachToParent flag; when that
    // flag is true, parent must be non-null.
    View root = inflater.inflate(R.layout.control_map_home_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlMapHomeLayoutBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id that came back null.
    int id;
    missingId: {
      // Checked before the root cast, so when closeMap is absent this failure is reported even if
      // the root has the wrong type.
      id = R.id.closeMap;
      ImageView closeMap = ViewBindings.findChildViewById(rootView, id);
      if (closeMap == null) {
        break missingId;
      }

      // Cast only after closeMap passes; a root that is not a RelativeLayout throws
      // ClassCastException here.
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

      // Reached only once every child lookup has returned a view; the root fills both the rootView
      // and content slots.
      return new ControlMapHomeLayoutBinding((RelativeLayout) rootView, closeMap, content,
          fvMapOverlay, topController, ttmapview, tvScale);
    }
    // Turns the numeric id into its resource name, so the exception names the layout entry that
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
