/*
 * Gives typed access to the views of the control_map_home_layout_en layout. An inflate overload
 * builds the view tree, then bind looks up each required child by id and hands them all to the
 * private constructor. A binding is never built with a missing view: bind throws at the first
 * absent id. The root must be a RelativeLayout because bind casts it, and the content field points
 * at that same root object.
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

@SuppressWarnings("all")
public final class ControlMapHomeLayoutEnBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeMap;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final FrameLayout fvMapOverlay;

  @NonNull
  public final RelativeLayout topController;

  @NonNull
  public final TTMapView ttmapview;

  @NonNull
  public final TextView tvScale;

  private ControlMapHomeLayoutEnBinding(@NonNull RelativeLayout rootView,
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
  public static ControlMapHomeLayoutEnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlMapHomeLayoutEnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still lets parent supply layout params. Attaching
    // separately keeps the inflated root, not parent, as the view passed to bind. With
    // attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.control_map_home_layout_en, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlMapHomeLayoutEnBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    missingId: {
      id = R.id.closeMap;
      ImageView closeMap = ViewBindings.findChildViewById(rootView, id);
      if (closeMap == null) {
        break missingId;
      }

      // There is no lookup here, so this cast throws ClassCastException if the layout root is not
      // a RelativeLayout.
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

      return new ControlMapHomeLayoutEnBinding((RelativeLayout) rootView, closeMap, content,
          fvMapOverlay, topController, ttmapview, tvScale);
    }
    // getResourceName gives "package:type/name", for example "com.dralabex.supermap:id/tv_scale" when
    // tv_scale is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent view is named, because the break skips every later lookup. For
    // example, if fv_map_overlay and tv_scale are both absent, the message names fv_map_overlay,
    // since it is checked earlier.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
