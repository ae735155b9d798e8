package com.zentaFen.network;

import android.content.Context;

import com.zhy.http.okhttp.cookie.CookieUtils;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.model.Account;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stores every cookie as the parent store does, then reacts to two session cookies from the mobile
 * host domain.
 */
public class XCookieStore extends PersistentCookieStore {

    public XCookieStore(Context context) {
        super(context);
    }

    @Override
    public void add(HttpUrl uri, Cookie cookie) {
        super.add(uri, cookie);
        switch (cookie.name()) {
            case "cdb_uid":
                // While logged in, a cdb_uid cookie that is expired or deleted logs the user out.
                // A live one changes nothing.
                if (ZZCApplication.getInstance().getAccount().isLogined() && NetConfig.getMobileHost().contains(cookie.domain())) {
                    if (CookieUtils.isCookieExpired(cookie) || CookieUtils.isCookieDeleted(cookie)) {
                        Account.logout(null);
                    }
                }
                break;
            case "user_action_id":
                // Substring match, so any cookie domain text found inside the mobile host string
                // qualifies.
                if (NetConfig.getMobileHost().contains(cookie.domain())) {
                    ZZCApplication.getInstance().getAccount().setUserActionId(cookie.value());
                }
                break;
        }
    }
}
