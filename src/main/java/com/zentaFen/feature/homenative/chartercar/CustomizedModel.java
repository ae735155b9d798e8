/*
 * Fetches the customized home page and a rental coupon list from the book API and publishes them
 * through two MediatorLiveData fields. loadHome flattens the response into one list: the header
 * first, then an IntervalBean for each "interval" section and one element per card of each
 * "hotTop" section, in response order. That list is cached with SPUtils and posted. An error
 * callback or a null result posts null instead. loadRentalCoupon marks the coupon result and each
 * coupon with "chartered" before posting.
 */
package com.zentaFen.feature.homenative.chartercar;

import androidx.lifecycle.MediatorLiveData;

import com.google.gson.JsonElement;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.bean.HomeBean;
import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.chartercar.bean.CharterCarHeaderBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterCarHomeBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterHotTopBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterHotTopElementBean;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.zentaFen.feature.homenative.foreign.BaseRentCarModel;
import com.zentaFen.feature.homenative.foreign.bean.IntervalBean;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomizedModel extends BaseRentCarModel {

	/**
	 * Holds null after a failed or empty load; otherwise a list whose first item is always a
	 * header bean.
	 */
	public MediatorLiveData<List<Object>> homeItems = new MediatorLiveData<>();
	public MediatorLiveData<CrcRentalCoupon> rentalCoupon = new MediatorLiveData<>();
	public void loadHome() {
		ApiService.getBookApi().loadCustomizedHome()
				.subscribe(new ZResponseDataObserver<CharterCarHomeBean>(this) {
					@Override
					public void showErrorToast(ZHttpResponse<CharterCarHomeBean> response) {
						homeItems.postValue(null);
					}

					@Override
					public void onSuccess(CharterCarHomeBean result) {
						List<Object> list = new ArrayList<>();
						if (result != null) {
							// A missing header is replaced by an empty bean so the list still
							// starts with a header item; only a header that came from the server
							// is passed to the charter storage's updateHeader.
							if (result.header == null) {
								result.header = new CharterCarHeaderBean();
							} else {
								// 更新本地key
								ZZCLocalStorage.getInstance().getCharterStorage().updateHeader(result.header);
							}
							list.add(result.header);
							if (result.list != null) {
								for (int i = 0; i < result.list.size(); i++) {
									HomeBean homeBean = result.list.get(i);
									// Non-null only for "interval" sections; the section's uiType
									// is copied onto the item so it carries its type in the flat
									// list.
									Object object = parseIntervalItem(homeBean);
									if (object != null) {
										IHomeItem homeItem = (IHomeItem) object;
										homeItem.uiType = homeBean.uiType;
										list.add(homeItem);
									}

									// The hotTop section is not added itself; each non-null card
									// is added on its own, and only index 0 gets the section title
									// as headline. For example, three cards yield three items with
									// the headline on the first, but if card 0 is null, no card
									// gets it.
									if ("hotTop".equals(homeBean.uiType) && homeBean.data != null) {
										// The cast matches CharterCarHomeBean, whose section data
										// is typed as JsonElement.
										CharterHotTopBean hotTopBean = GsonUtils.fromJson((JsonElement) homeBean.data, CharterHotTopBean.class);
										if (hotTopBean != null) {
											if (hotTopBean.hotTopList != null && !hotTopBean.hotTopList.isEmpty()) {
												for (int j = 0; j < hotTopBean.hotTopList.size(); j++) {
													CharterHotTopElementBean topElementBean = hotTopBean.hotTopList.get(j);
													if (topElementBean != null) {
														if (j == 0) {
															topElementBean.headline = hotTopBean.title;
														}
														topElementBean.uiType = homeBean.uiType;
														list.add(topElementBean);
													}
												}
											}
										}
									}
								}
							}
							// Written only for a non-null result, before posting, so the cache
							// holds the same list that observers receive.
							SPUtils.putObject("key_customized_home", list);
							homeItems.postValue(list);
						} else {
							homeItems.postValue(null);
						}
					}

					@Override
					public void onError(Throwable e) {
						homeItems.postValue(null);
					}
				});
	}

	// 专车优惠券列表
	public void loadRentalCoupon() {
		// The request uses the signed-in user id and the city id from CharterLocalStorage; toasts
		// are disabled, and only onSuccess is overridden, so only a success posts to rentalCoupon.
		ApiService.getBookApi().crcRentalCoupon("chartered_home",
				ZZCApplication.getInstance().getAccount().getUserId(), CharterLocalStorage.getCityId()).subscribe(
				new ZResponseDataObserver<CrcRentalCoupon>(this) {
					@Override
					public boolean isToastEnabled() {
						return false;
					}

					@Override
					public void onSuccess(CrcRentalCoupon result) {
						if (result != null) {
							result.homeFragmentType = "chartered";
							if (result.list != null) {
								for (int i = 0; i < result.list.size(); i++) {
									CrcRentalCoupon.Coupon couponElement = result.list.get(i);
									if (couponElement != null) {
										couponElement.itemHomeFragmentType = "chartered";
									}
								}
							}
						}
						rentalCoupon.postValue(result);
					}
				});
	}

	private Object parseIntervalItem(HomeBean<JsonElement> node) {
		JsonElement json = node.data;
		String uiType = node.uiType;
		// Returns null for every other section type; an interval with null data still yields a
		// default IntervalBean.
		if (!uiType.equals("interval")) return null;
		if (json == null) {
			IntervalBean bean = new IntervalBean();
			return bean;
		}
		IntervalBean bean = GsonUtils.fromJson(json, IntervalBean.class);
		return bean;
	}

}
