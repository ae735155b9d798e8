/*
 * Serializable holder for a list of icon entries plus a title, two subtitle strings, a show type
 * and a checked-by-default flag.
 */
package com.zentaFen.feature.react.bean;

import java.io.Serializable;
import java.util.List;

public class RNLottieBean implements Serializable {

    public List<LottieIconBean> list;
    public String title;
    public String subTitle_1;
    public String subTitle_2;
    public String showType;
    public boolean defaultChecked;

    public static class LottieIconBean implements Serializable {
        public String icon;
    }
}
