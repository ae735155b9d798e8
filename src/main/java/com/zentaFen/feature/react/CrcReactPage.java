/*
 * Contract a rental page exposes: web overlay control, its top-bar view and current search info.
 */
package com.zentaFen.feature.react;

import android.view.View;

import com.zentaFen.feature.rentcar.RentCarInfo;

public interface CrcReactPage {
	void showWebPage(String url);

	void hideWebPage();

	boolean isWebPageVisible();

	View getTopBarView();

	RentCarInfo getInfo();
}
