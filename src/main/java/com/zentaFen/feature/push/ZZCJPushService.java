/*
 * Subclasses JPush's JCommonService without adding or overriding anything.
 */
package com.zentaFen.feature.push;

import cn.jpush.android.service.JCommonService;

public class ZZCJPushService extends JCommonService {
}
