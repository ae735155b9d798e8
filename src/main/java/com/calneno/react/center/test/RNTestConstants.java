/*
 * Shared string keys for the row JSON objects read by RNTestAdapter and its holders, plus
 * code_push identifier strings.
 */
package com.calneno.react.center.test;

public interface RNTestConstants {

    String KEY_ITEM_VIEW_TYPE = "itemViewType";

    String KEY_DIVIDER_HEIGHT = "dividerHeight";

    String KEY_TITLE = "title";

    String KEY_DESCRIPTION = "description";

    String KEY_KEY = "key";

    String CODE_PUSH_CLEAR_ALL_UPDATES = "code_push_clear_all_updates";

    String CODE_PUSH_GO_PAGE = "code_push_go_page";

    String CODE_PUSH_DEPLOYMENT_NAME = "code_push_deployment_name";

}
