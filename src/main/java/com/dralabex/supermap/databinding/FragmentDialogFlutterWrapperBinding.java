/*
 * Wraps the fragment_dialog_flutter_wrapper layout, whose root is a TouchDispatchLayout. No child
 * is looked up by id: inflate builds the tree and bind only checks and casts the root.
 */
package com.dralabex.supermap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dralabex.supermap.R;
import com.dralabex.supermap.framework.TouchDispatchLayout;

@SuppressWarnings("all")
public final class FragmentDialogFlutterWrapperBinding implements ViewBinding {
  @NonNull
  private final TouchDispatchLayout rootView;

  @NonNull
  public final TouchDispatchLayout fragmentContainer;

  private FragmentDialogFlutterWrapperBinding(@NonNull TouchDispatchLayout rootView,
      @NonNull TouchDispatchLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public TouchDispatchLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogFlutterWrapperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogFlutterWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dialog_flutter_wrapper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogFlutterWrapperBinding bind(@NonNull View rootView) {
    // In Java, casting null succeeds. Without this check, a null root would yield a binding whose
    // fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is any other view type.
    TouchDispatchLayout fragmentContainer = (TouchDispatchLayout) rootView;

    return new FragmentDialogFlutterWrapperBinding((TouchDispatchLayout) rootView,
        fragmentContainer);
  }
}
