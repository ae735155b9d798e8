/*
 * Generic host activity that shows one fragment named by class in its intent. The start helpers
 * put the class name, an optional title and extra arguments into the intent. onCreate picks a
 * layout by whether a title is present, instantiates the fragment reflectively, hands it all
 * intent extras as arguments and adds it under the tag root, which onActivityResult uses to
 * forward results.
 */
package com.calneno.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calneno.common.R;
import com.calneno.common.util.Utils;

public class PageFrameActivity extends BaseActivity {
  public static final String KEY_FRAGMENT_CLASS_NAME = "fragmentClassName";
  public static final String KEY_FRAGMENT_TITLE = "fragmentTitle";



  /**
   * Carries only the class name; no title or NEW_TASK flag is added, so the caller sets those
   * itself.
   */
  public static Intent createIntent(Context context,Class<? extends Fragment> fragmentCls){
    Intent intent = new Intent(context, PageFrameActivity.class);
    intent.putExtra(KEY_FRAGMENT_CLASS_NAME, fragmentCls.getName());
    return intent;
  }

  public static void start(Context context, Class<? extends Fragment> fragmentCls) {
    startWithTitle(context, fragmentCls, null, null);
  }

  public static void startWithBundle(Context context, Class<? extends Fragment> fragmentCls, Bundle fragmentBundle) {
    startWithTitle(context, fragmentCls, null, fragmentBundle);
  }

  public static void startWithTitle(Context context, Class<? extends Fragment> fragmentCls,
                                     String title, Bundle fragmentBundle) {
    Intent intent = new Intent(context, PageFrameActivity.class);
    intent.putExtra(KEY_FRAGMENT_CLASS_NAME, fragmentCls.getName());
    intent.putExtra(KEY_FRAGMENT_TITLE, title);
    //如果context传的是ApplicationContext，则需要给intent设置flag
    if(context == Utils.getContext()){
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    if(fragmentBundle != null){
      // Bundle entries share the intent's extras with the two keys, so a bundle entry using either
      // key name replaces it.
      intent.putExtras(fragmentBundle);
    }
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only portrait or landscape is applied; any other value of the screen extra leaves the
    // orientation as declared.
    int screenOrientation = getIntent().getIntExtra("screen",
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    final  Intent intent = getIntent();
    if(intent != null){
      String fragmentClsName = intent.getStringExtra(KEY_FRAGMENT_CLASS_NAME);
      String title = intent.getStringExtra(KEY_FRAGMENT_TITLE);
      if(!TextUtils.isEmpty(title)){
        setContentView(R.layout.common_activity_page_frame_inc_title);
        ((TextView)findViewById(R.id.custom_title_name)).setText(title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is shown in custom_title_name, and the toolbar's own title is set empty.
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onBackPressed();
          }
        });
      }else{
        setContentView(R.layout.common_activity_page_frame);
      }
      Fragment fragment = null;
      try {
        // A missing or unknown class name, a class that is not a Fragment, or one without an
        // accessible no-argument constructor is caught and leaves the frame empty.
        Class<?> cls = Class.forName(fragmentClsName);
        fragment = (Fragment) cls.newInstance();
      } catch (Exception e) {
        e.printStackTrace();
      }
      if(fragment != null){
        Bundle bundle = new Bundle();
        // The fragment sees every intent extra, including the class name, title and screen keys,
        // alongside the caller's bundle.
        if(getIntent() != null && getIntent().getExtras() != null){
          bundle.putAll(getIntent().getExtras());
        }
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,fragment,"root").commitAllowingStateLoss();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (getSupportFragmentManager() != null) {
      // Results are forwarded explicitly to the fragment tagged root.
      Fragment activeFragment = getSupportFragmentManager().findFragmentByTag("root");
      if (activeFragment != null) {
        activeFragment.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  public void onClick(View v) {
  }
}
