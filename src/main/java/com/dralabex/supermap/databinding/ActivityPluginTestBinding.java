/*
 * View binding for the activity_plugin_test layout. It collects a ConstraintLayout root and six
 * child views into final fields: a button, an edit field, a RecyclerView, two spinners and a text
 * view. Callers either inflate, which builds the tree and then calls bind, or call bind on a tree
 * they already have. bind looks up each child by id in a fixed order and stops at the first one
 * that is absent, so a returned binding always has every field set.
 */
package com.dralabex.supermap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralabex.supermap.R;

public final class ActivityPluginTestBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as the ViewBinding root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btSearch;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RecyclerView rvResult;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final Spinner spinnerHost;

  @NonNull
  public final TextView tvTip;

  private ActivityPluginTestBinding(@NonNull ConstraintLayout rootView, @NonNull Button btSearch,
      @NonNull EditText etSearch, @NonNull RecyclerView rvResult, @NonNull Spinner spinner,
      @NonNull Spinner spinnerHost, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.btSearch = btSearch;
    this.etSearch = etSearch;
    this.rvResult = rvResult;
    this.spinner = spinner;
    this.spinnerHost = spinnerHost;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPluginTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The one-argument overload passes a null parent and false, so the view is built detached;
   * attachToParent true needs a non-null parent, or addView fails.
   */
  @NonNull
  public static ActivityPluginTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still lets the parent supply layout params; attaching happens
    // explicitly below, so the root passed to bind is the inflated view itself and not the parent.
    View root = inflater.inflate(R.layout.activity_plugin_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPluginTestBinding bind(@NonNull View rootView) {
    // Each lookup first stores its id here, so after a break the error message can name the id
    // that was missing.
    int id;
    // Leaving this labeled block early skips the constructor and goes straight to the exception;
    // for example, a tree without spinnerHost breaks after spinner has been found and reports
    // spinnerHost.
    missingId: {
      id = R.id.btSearch;
      Button btSearch = ViewBindings.findChildViewById(rootView, id);
      if (btSearch == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.rvResult;
      RecyclerView rvResult = ViewBindings.findChildViewById(rootView, id);
      if (rvResult == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spinnerHost;
      Spinner spinnerHost = ViewBindings.findChildViewById(rootView, id);
      if (spinnerHost == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ActivityPluginTestBinding((ConstraintLayout) rootView, btSearch, etSearch,
          rvResult, spinner, spinnerHost, tvTip);
    }
    // Turns the numeric id into its resource name, so the message names the view that is missing
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
