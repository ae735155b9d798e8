/*
 * One-banner feed item whose uiType picks one of three holders. fromBean parses a head's raw JSON
 * and copies the head's uiType. getItemType maps that uiType to a view type, and registerHolders
 * binds each view type to its holder.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.zentaFen.feature.homenative.bean.HomeBean;
import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.foreign.holder.SingleBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.SingleBannerHolderA;
import com.zentaFen.feature.homenative.foreign.holder.SingleBannerHolderB;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.widget.recyclerview.TalentItemType;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.util.List;

public class SingleBanner extends  IHomeItem implements TalentItemType {

	public String height;
	public String width;

	public List<HomeInfo> listBanner;

	@Override
	public int getItemType() {
		return toViewType(uiType);
	}

	/**
	 * Only singleBannerA gets 1 and singleBannerB gets 2. Null, empty, singleBanner and any other
	 * text all give 0, so they all use SingleBannerHolder.
	 */
	public static int toViewType(String uiType) {
		int vt = 0;
		if (!TextUtils.isEmpty(uiType)) {
			switch (uiType) {
				case "singleBannerA":
					vt = 1;
					break;
				case "singleBannerB":
					vt = 2;
					break;
			}
		}
		return vt;
	}

	public static SingleBanner fromBean(HomeBean<JsonElement> bean) {
		SingleBanner bean1 = GsonUtils.fromJson(bean.data, SingleBanner.class);
		if (bean1 != null) {
			// The uiType is set from the head, replacing what the parse put there. This step is
			// skipped when the parse gives null, and null is then returned.
			bean1.uiType = bean.uiType;
		}
		return bean1;
	}

	public static void registerHolders(TalentSupportAdapter adapter) {
		adapter.registerHolder(SingleBannerHolder.class, toViewType("singleBanner"));
		adapter.registerHolder(SingleBannerHolderA.class, toViewType("singleBannerA"));
		adapter.registerHolder(SingleBannerHolderB.class, toViewType("singleBannerB"));
	}
}
