/*
 * Gives typed access to the views of the normal_map_view_layout layout. An inflate overload builds
 * the view tree, and bind finds six required children by id and passes them to the private
 * constructor. A missing child stops bind with an exception, so every field of a returned binding
 * is non-null. The root is cast to RelativeLayout only after all lookups succeed.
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
public final class NormalMapViewLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout fvMapOverlay;

  @NonNull
  public final FrameLayout fvTop;

  @NonNull
  public final ImageView mapDialogCloseIcon;

  @NonNull
  public final TTMapView ttmapview;

  @NonNull
  public final TextView tvScale;

  private NormalMapViewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull FrameLayout fvMapOverlay,
      @NonNull FrameLayout fvTop, @NonNull ImageView mapDialogCloseIcon,
      @NonNull TTMapView ttmapview, @NonNull TextView tvScale) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.fvMapOverlay = fvMapOverlay;
    this.fvTop = fvTop;
    this.mapDialogCloseIcon = mapDialogCloseIcon;
    this.ttmapview = ttmapview;
    this.tvScale = tvScale;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NormalMapViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NormalMapViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets parent supply layout params, and keeps the inflated
    // root as the view given to bind. With attachToParent true, parent must be non-null, or
    // addView throws.
    View root = inflater.inflate(R.layout.normal_map_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NormalMapViewLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    missingId: {
      id = R.id.fragment_container;
      // Lookups run in a fixed order: fragment_container, fv_map_overlay, fv_top,
      // map_dialog_close_icon, ttmapview, tv_scale. The first null leaves id set to that view's id
      // and jumps past the return.
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.fv_map_overlay;
      FrameLayout fvMapOverlay = ViewBindings.findChildViewById(rootView, id);
      if (fvMapOverlay == null) {
        break missingId;
      }

      id = R.id.fv_top;
      FrameLayout fvTop = ViewBindings.findChildViewById(rootView, id);
      if (fvTop == null) {
        break missingId;
      }

      id = R.id.map_dialog_close_icon;
      ImageView mapDialogCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (mapDialogCloseIcon == null) {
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

      // The cast comes after all six views are found, so a root of the wrong type gives a
      // ClassCastException, not the missing-view error.
      return new NormalMapViewLayoutBinding((RelativeLayout) rootView, fragmentContainer,
          fvMapOverlay, fvTop, mapDialogCloseIcon, ttmapview, tvScale);
    }
    // For example, "com.dralabex.supermap:id/fv_top" when fv_top is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // If several views are absent, only the earliest in lookup order is named. For example, with
    // fv_top and tv_scale both missing, the message names fv_top.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
