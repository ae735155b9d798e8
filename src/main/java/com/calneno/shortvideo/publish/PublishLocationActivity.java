/*
 * Hosts the location picker fragment below a search bar. createFragment copies the caller's
 * latitude and longitude extras into the fragment's arguments, defaulting each to 0.0. onCreate
 * finds the views and then binds listeners. The search button and the keyboard search action pass
 * the typed text to the fragment. The clear icon follows the text and restores the fragment's
 * cached list. The right-hand title text returns the fragment's chosen POI name, POI uid and city
 * id with result code VideoLauncher.REQUEST_CODE_LOCATION.
 */
package com.calneno.shortvideo.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.BaseSingleFragmentActivity;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;

public class PublishLocationActivity extends BaseSingleFragmentActivity<PublishLocationFragment> {

    /**
     * All four fields are null until init runs in onCreate.
     */
    public View locationHideView;
    public EditText searchEditText;
    public TextView searchButton;
    public ImageView clearImage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_location;
    }

    @Override
    public String getBackText() {
        return getString(R.string.cancel_tips);
    }

    @Override
    public int getTitleBarColor() {
        return ContextCompat.getColor(BaseApp.application,R.color.video_title_color);
    }

    @Override
    public boolean isBackButtonVisible() {
        return false;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.select_current_position);
    }

    @Override
    public int getContainerId() {
        return R.id.publish_location_container;
    }

    @Override
    public String getFragmentTag() {
        return PublishLocationFragment.TAG;
    }

    @Override
    public PublishLocationFragment createFragment(Intent intent) {
        PublishLocationFragment fragment = new PublishLocationFragment();
        Bundle args = new Bundle();
        args.putDouble("key_lat", intent.getDoubleExtra("key_lat", 0.0d));
        args.putDouble("key_lng", intent.getDoubleExtra("key_lng", 0.0d));
        fragment.setArguments(args);
        return fragment;
    }

    private void init(){
        locationHideView = findViewById(R.id.location_hide_fl);
        // The right-hand title text is reused as the confirm button but starts hidden.
        // setLocationHideVisible does not change its visibility.
        rightText.setVisibility(View.GONE);
        rightText.setText(R.string.complete_tips);
        searchEditText = (EditText) findViewById(R.id.publish_location_search_et);
        searchButton = (TextView) findViewById(R.id.publish_location_search_tv);
        clearImage = (ImageView) findViewById(R.id.publish_location_clear_iv);
    }

    private void bindListeners(){
        locationHideView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Selects index -2 in the fragment only when it is not already selected, so
                // repeated taps do not call onItemClick again.
                if (fragment.getSelectedIndex() != -2){
                    fragment.onItemClick(-2);
                }
            }
        });
        rightText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The fragment's poiName, poiUid and cityId are read at click time, so the result
                // reflects the latest selection.
                Intent intent = new Intent();
                intent.putExtra("key_poi_name", fragment.poiName);
                intent.putExtra("key_poi_uid", fragment.poiUid);
                intent.putExtra("key_city_id", fragment.cityId);
                setResult(VideoLauncher.REQUEST_CODE_LOCATION, intent);
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The button and the keyboard search action below run the same resetAndSearch on
                // the current text and report the same event.
                fragment.resetAndSearch(searchEditText.getText().toString());
                VideoSDK.getInstance().reportEvent(1, 5);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    fragment.resetAndSearch(searchEditText.getText().toString());
                    VideoSDK.getInstance().reportEvent(1, 5);
                    return true;
                }
                // Returning false for other actions leaves them to the default editor handling.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box holds at least one character.
                clearImage.setVisibility(searchEditText.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        clearImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Emptying the box does not search again. It asks the fragment to bring back its
                // cached list instead.
                searchEditText.setText("");
                fragment.restoreCachedList();
            }
        });

    }

    public void setLocationHideVisible(boolean result){
        // The flag is inverted: true hides the view and false shows it.
        locationHideView.setVisibility(result ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before bindListeners, since bindListeners uses the views that init looks
        // up.
        init();
        bindListeners();
    }

}
