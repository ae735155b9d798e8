/*
 * Wraps the test_spinner_item layout, whose root is itself a TextView with no children. inflate
 * builds it, and bind only checks the root for null and casts it.
 */
package com.dralabex.supermap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dralabex.supermap.R;

@SuppressWarnings("all")
public final class TestSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private TestSpinnerItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TestSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.test_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestSpinnerItemBinding bind(@NonNull View rootView) {
    // In Java, casting null succeeds. Without this check, a null root would give a binding with a
    // null view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is any view other than a TextView.
    return new TestSpinnerItemBinding((TextView) rootView);
  }
}
