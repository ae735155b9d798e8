/*
 * Runs two network lookups for choosing a landmark: a keyword search within a city, and a reverse
 * geocode of a coordinate. Each outcome is published as an ActionEntity on its own LiveData. Both
 * requests share requestGeneration and one OkHttp tag. Starting either one cancels whatever is in
 * flight, and late callbacks of the older request then return without posting; setModeAndRegion
 * advances the same counter. Callbacks are requested off the main thread, so every result goes
 * through postValue.
 */
package com.zentaFen.feature.landmark.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.network.ApiSignUtils;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.zentaFen.network.xapi.response.BaseCallback;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionLiveData;
import com.calneno.common.util.AppUtils;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.cordova.LOG;

public class LandmarkChooseSearchDataViewModel extends LandmarkChooseDataBaseViewModel {

	public static final String TAG = "LandmarkChooseSearchVM";

	/**
	 * Ids posted on searchLiveData: the start id before sending, or one failure id per failed
	 * outcome. A successful search instead posts an entity built from the result list alone.
	 */
	public static final int ACTION_ID_REQUEST_START = 0;
	public static final int ACTION_ID_RESPONSE_NULL = 1;
	public static final int ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK = 2;
	public static final int ACTION_ID_RESPONSE_DATA_PARSE_ERROR = 3;
	public static final int ACTION_ID_RESPONSE_DATA_NULL = 4;
	public static final int ACTION_ID_RESPONSE_REASON_OTHER = 5;
	public static final int ACTION_ID_RESPONSE_EXCEPTION = 6;
	public static final int ACTION_ID_REQUEST_ERROR = 7;

	/**
	 * Shared by the search and the reverse geocode. Each request captures the value right after
	 * cancelSearch advances it and compares it in every callback.
	 */
	public final LandmarkRequestGeneration requestGeneration = new LandmarkRequestGeneration();

	/**
	 * Reused across searches: cleared when a search starts and refilled on success. The same list
	 * instance is wrapped in each posted entity.
	 */
	public List searchResults = new LinkedList();
	public final ActionLiveData<List> searchLiveData;

	public LandmarkChooseSearchDataViewModel() {
		super();
		searchLiveData = new ActionLiveData<>();
	}

	@Override
	public void setModeAndRegion(int mode, Region region) {
		// An invalid mode is ignored completely, so the stored mode and region and the generation
		// all stay unchanged.
		if (!LandmarkChooseDataBaseViewModel.isValidMode(mode)) return;
		super.setModeAndRegion(mode, region);
		// Searches sent under the old mode or region become stale and their results are dropped.
		requestGeneration.advance();
	}

	public final void applyKeyword(LandmarkChooseSearchData target, String keyword) {
		// A null or empty target is a no-op; otherwise every item's keyword is overwritten.
		if (target == null || target.searchList == null || target.searchList.isEmpty()) return;
		for (LandmarkChooseSearchDataItem item : target.searchList) {
			item.setKeyword(keyword);
		}
	}

	public void cancelSearch() {
		// The generation advances before the tag is cancelled, so a callback that is already
		// dispatched still fails isCurrent. The literal tag is the same string as TAG, which both
		// requests are built with.
		requestGeneration.advance();
		XOkHttpUtils.getInstance().cancelTag("LandmarkChooseSearchVM");
	}

	public ActionLiveData<List> getSearchLiveData() {
		return searchLiveData;
	}

	public void requestLandmarkSearch(final String cityId, final String key) {
		// An empty city id or keyword returns before anything else: nothing is cancelled, results
		// are not cleared and no start action is posted.
		if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(key)) {
			return;
		}

		searchResults.clear();
		cancelSearch();
		// Read after cancelSearch, so this request owns the freshly advanced value; any later
		// search, reverse geocode or mode change makes it stale.
		final int generation = requestGeneration.getGeneration();

		PostFormBuilder postFormBuilder = IOkHttpUtils.post().url(NetConfig.getBookUrl() + "/car/api/basic/landmark");

		String lang = LanguageUtils.getCurrentLanguage();
		if (!TextUtils.isEmpty(lang)) {
			postFormBuilder.addParams("lang", lang);
		}
		if (!TextUtils.isEmpty(cityId)) {
			postFormBuilder.addParams("city_id", cityId);
		}
		if (!TextUtils.isEmpty(key)) {
			postFormBuilder.addParams("keyword", key);
		}
		String version = AppUtils.getAppVersionName();
		if (!TextUtils.isEmpty(version)) {
			postFormBuilder.addParams("version", version);
		}

		RequestCall requestCall = postFormBuilder.tag("LandmarkChooseSearchVM").build();

		//noinspection unchecked
		XOkHttpUtils.getInstance().execute(requestCall.setCallbackInMainThread(false), new ResponseCallback<LandmarkChooseSearchData>() {

			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				// A stale request posts nothing, not even the start action.
				if (!requestGeneration.isCurrent(generation)) {
					return;
				}
				searchLiveData.postValue(new ActionEntity<>(ACTION_ID_REQUEST_START, new Object[0]));
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				// A call aborted by cancelSearch also arrives here, but the generation was already
				// advanced, so it returns silently.
				if (!requestGeneration.isCurrent(generation)) {
					return;
				}
				searchLiveData.postValue(new ActionEntity<>(ACTION_ID_REQUEST_ERROR, new Object[0]));
				LOG.d(TAG, "requestLandmarkSearchInfo onError ACTION_ID_REQUEST_ERROR");
			}

			@Override
			public void onResponse(Response<LandmarkChooseSearchData> response, int id) {
				super.onResponse(response, id);
				if (!requestGeneration.isCurrent(generation)) {
					return;
				}
				// Checks run in a fixed order and the first failure wins: null response,
				// unsuccessful HTTP, failed parse, code other than 200, null data. Every case
				// except the first carries the response message. For example, a parsed reply with
				// code 500 posts ACTION_ID_RESPONSE_REASON_OTHER with its message.
				try {
					//返回解析数据为null
					if (response == null) {
						searchLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_NULL, new Object[0]));
						LOG.d(TAG, "requestLandmarkSearchInfo onResponse-----postValue ACTION_ID_RESPONSE_NULL");
						return;
					}
					String tip = response.getMessage();

					//http请求成功 状态码200
					if (!response.isSuccessful()) {
						searchLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK, tip));
						LOG.d(TAG, "requestLandmarkSearchInfo onResponse-----postValue ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK");
						return;
					}

					//数据解析 解析成功
					if (response.isParseFailed()) {
						searchLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_DATA_PARSE_ERROR, tip));
						LOG.d(TAG, "requestLandmarkSearchInfo onResponse-----postValue ACTION_ID_RESPONSE_DATA_PARSE_ERROR");
						return;
					}

					if (response.getCode() != 200) {
						searchLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_REASON_OTHER, tip));
						LOG.d(TAG, "requestLandmarkSearchInfo onResponse-----postValue ACTION_ID_RESPONSE_REASON_OTHER");
						return;
					}

					LandmarkChooseSearchData data = response.getData();

					if (data == null) {
						searchLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_DATA_NULL, tip));
						LOG.d(TAG, "requestLandmarkSearchInfo onResponse-----postValue ACTION_ID_RESPONSE_DATA_NULL");
						return;
					}

					// 02.实体转换
					List landmarkChooseSearchData = new LinkedList<>();
					if (data.searchList != null && !data.searchList.isEmpty()) {
						// Null entries are skipped, but the index keeps counting, so for [a, null,
						// b] the kept items get positions 0 and 2. Each kept item also gets the
						// keyword and isReport 1.
						for (int index = 0; index < data.searchList.size(); index++) {
							if (data.searchList.get(index) != null) {
								data.searchList.get(index).setKeyword(key);
								data.searchList.get(index).position = index;
								data.searchList.get(index).isReport = 1;
								landmarkChooseSearchData.add(data.searchList.get(index));
							}
						}
					}
					// A LandmarkSearchOtherTop header goes before the other-city items whenever
					// that list is non-empty, even if every entry is null. These items get only
					// the keyword.
					if (data.otherCityList != null && !data.otherCityList.isEmpty()) {
						// 其它城市结果的标题项
						landmarkChooseSearchData.add(new LandmarkSearchOtherTop());
						//再添加搜索项
						for (int index = 0; index < data.otherCityList.size(); index++) {
							if (data.otherCityList.get(index) != null) {
								data.otherCityList.get(index).keyword = key;
								landmarkChooseSearchData.add(data.otherCityList.get(index));
							}
						}
					}
					// Checked again because a newer request may have started while the list was
					// built; posting now would overwrite its results.
					if (!requestGeneration.isCurrent(generation)) {
						return;
					}

					// 03.通知更新
					searchResults.clear();
					searchResults.addAll(landmarkChooseSearchData);
					searchLiveData.postValue(new ActionEntity<>(searchResults));
					LOG.d(TAG, "requestLandmarkSearchInfo onResponse-----postValue landmarkChooseSearchData");
				} catch (Exception e) {
					// Any exception while handling the reply posts ACTION_ID_RESPONSE_EXCEPTION,
					// unless the request went stale meanwhile.
					if (!requestGeneration.isCurrent(generation)) {
						return;
					}
					e.printStackTrace();
					searchLiveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_EXCEPTION, new Object[0]));
					LOG.d(TAG, "requestLandmarkSearchInfo onResponse-----Exception ACTION_ID_RESPONSE_EXCEPTION");
				}
			}
		});
	}

	//逆地址编码
	public ActionLiveData<ReverseGeocodingData> reverseGeocodingLiveData;

	public void requestReverseGeocoding(final double lat, final double lng) {
		// Out-of-range coordinates return before anything is cancelled.
		if (!LandmarkLatLng.isValidLatLng(lat, lng)) {
			return;
		}

		// Starting a reverse geocode aborts a pending search or earlier geocode, and a new search
		// aborts a pending geocode.
		cancelSearch();
		final int generation = requestGeneration.getGeneration();

		GetBuilder getBuilder = IOkHttpUtils.get().url(NetConfig.getMapApiUrl() + "/api/v1/geocoding/reverse");

		String lang = LanguageUtils.getCurrentLanguage();
		if (!TextUtils.isEmpty(lang)) {
			getBuilder.addParams("lang", lang);
		}
		String latString = String.valueOf(lat);
		String lngString = String.valueOf(lng);
		getBuilder.addParams("lat", latString);
		getBuilder.addParams("lng", lngString);

		// Signs the same lat and lng strings that are sent as parameters, in that order.
		String needToCheckSign[] = new String[] {
				latString,
				lngString
		};

		getBuilder.addParams("sign", ApiSignUtils.signArrayWithSecret(needToCheckSign));

		RequestCall requestCall = getBuilder.tag(TAG).build();

		BaseCallback<ReverseGeocodingData> reverseGeocodingCallback = new BaseCallback<ReverseGeocodingData>() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
			}

			@Override
			public void onResponse(ReverseGeocodingData response, int id) {
				super.onResponse(response, id);
				deliver(response);
			}

			// 逆地址编码失败，也一样要返回经纬度
			@Override
			public void onError(Call call, Exception e, int id) {
				if (!call.isCanceled() && requestGeneration.isCurrent(generation)) {
					deliver(null);
				}
			}

			// Drops stale results, then stamps the requested lat and lng onto the data, using an
			// empty object when there is none, so observers always get the coordinates.
			public final void deliver(ReverseGeocodingData target) {
				if (!requestGeneration.isCurrent(generation)) {
					return;
				}
				if (target == null) target = new ReverseGeocodingData();
				target.lat = lat;
				target.lng = lng;
				getReverseGeocodingLiveData().postValue(new ActionEntity<>(target));
			}

			@Override
			public ReverseGeocodingData parseNetworkResponse(okhttp3.Response response, int id) throws Exception {

				String data = response.body().string();
				this.setRawResponse(data);
				ReverseGeocodingData result = parseBody(this.rawResponse, id);
				setParsedResult(result);
				return result;
			}

			@Override
			public ReverseGeocodingData parseBody(String body, int id) throws Exception {
				Gson gson = new Gson();
				ReverseGeocodingData baseData = gson.fromJson(body, ReverseGeocodingData.class);
				return baseData;
			}
		};

		//noinspection unchecked
		requestCall.setCallbackInMainThread(false).execute(reverseGeocodingCallback);
	}

	/**
	 * Created lazily on first call; deliver goes through this getter rather than the field.
	 */
	public ActionLiveData<ReverseGeocodingData> getReverseGeocodingLiveData() {
		if (this.reverseGeocodingLiveData == null) {
			this.reverseGeocodingLiveData = new ActionLiveData<>();
		}
		return this.reverseGeocodingLiveData;
	}
}
