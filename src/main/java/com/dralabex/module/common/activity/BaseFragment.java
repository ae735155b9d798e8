/*
 * An empty Fragment subclass that adds no members or behavior.
 */
package com.dralabex.module.common.activity;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment{
}
