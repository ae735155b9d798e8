/*
 * Maps integer call codes to text. describeState and describeCallStatus cover the same codes, -1
 * and 1 through 6: the first with short English names, the second with fixed Chinese labels. Both
 * turn any other code into a fixed prefix followed by the number. describeError knows only two
 * codes.
 */
package com.zentaFen.feature.voip;

public class StateTranslation {

    public static String describeState(int state) {
        // -1 keeps the default "unknown", whereas describeCallStatus gives -1 its own label. An
        // unlisted code such as 7 gives the prefix followed by 7.
        String stateDescribe = "unknown";

        switch (state) {
            case -1:
                break;
            case 1:
                stateDescribe = "pending";
                break;
            case 2:
                stateDescribe = "ringing";
                break;
            case 3:
                stateDescribe = "accepted";
                break;
            case 4:
                stateDescribe = "connected";
                break;
            case 5:
                stateDescribe = "disconnected";
                break;
            case 6:
                stateDescribe = "terminated";
                break;
            default:
                stateDescribe = "未知错误:" + state;
        }

        return stateDescribe;
    }

    public static String describeError(int currentError) {
        String errorDescribe = "unknown";

        // There is no default branch, so any code other than -1000 and -1001 returns "unknown".
        switch (currentError) {
            case -1000:
                errorDescribe = "connection";
                break;
            case -1001:
                errorDescribe = "internal";
                break;
        }

        return errorDescribe;
    }

    public static String describeCallStatus(int currentStatus) {
        String callStatusDescribe;

        // Every input gets a label: the seven listed codes map to fixed text, and any other code
        // gets the prefix plus its number.
        switch (currentStatus) {
            case -1:
                callStatusDescribe = "拨号状态：未知";
                break;
            case 1:
                callStatusDescribe = "拨号状态：等待中";
                break;
            case 2:
                callStatusDescribe = "拨号状态：被叫正在振铃";
                break;
            case 3:
                callStatusDescribe = "拨号状态：已接听";
                break;
            case 4:
                callStatusDescribe = "拨号状态：通话已建立";
                break;
            case 5:
                callStatusDescribe = "拨号状态：通话已中断";
                break;
            case 6:
                callStatusDescribe = "拨号状态：通话已结束";
                break;
            default:
                callStatusDescribe = "未知错误:" + currentStatus;
        }

        return callStatusDescribe;
    }
}
