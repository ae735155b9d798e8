/*
 * Wraps the zzc_plugin_layout layout: a RelativeLayout root with one required child,
 * home_flutter_view. inflate builds the tree, and bind finds that child, or throws naming it,
 * before building the binding.
 */
package com.dralabex.supermap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralabex.supermap.R;

@SuppressWarnings("all")
public final class ZzcPluginLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout homeFlutterView;

  /**
   * Same object as rootView; bind fills both fields from one cast of the root.
   */
  @NonNull
  public final RelativeLayout root;

  private ZzcPluginLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout homeFlutterView, @NonNull RelativeLayout root) {
    this.rootView = rootView;
    this.homeFlutterView = homeFlutterView;
    this.root = root;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZzcPluginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ZzcPluginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root that parent's layout params. With
    // attachToParent true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.zzc_plugin_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZzcPluginLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.home_flutter_view;
      FrameLayout homeFlutterView = ViewBindings.findChildViewById(rootView, id);
      if (homeFlutterView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      RelativeLayout root = (RelativeLayout) rootView;

      return new ZzcPluginLayoutBinding((RelativeLayout) rootView, homeFlutterView, root);
    }
    // For example, "com.dralabex.supermap:id/home_flutter_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
