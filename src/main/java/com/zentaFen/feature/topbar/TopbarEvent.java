/*
 * Describes a topbar's look for one id: its title and title color, left and right text and icons,
 * height, left width, opacity and an alpha string, plus the CordovaWebView it belongs to. Equality
 * and hashing go by id when one is set, so two events with the same id count as one in sets or
 * maps, whatever their other fields.
 */
package com.zentaFen.feature.topbar;

import android.text.TextUtils;

import androidx.annotation.FloatRange;

import org.apache.cordova.CordovaWebView;

public class TopbarEvent {

    public static final String SET_TITLE_ACTION = "set_title";

    public final String id;

    public String title;

    /**
     * Defaults that apply when a caller leaves these unset: height 70, opacity 0.95, alpha the
     * string 0 and left width 20; no units are set here.
     */
    public float height = 70;

    public String leftText;

    public String rightText;

    public String leftIcon;

    public String rightIcon;

    public String titleColor;

    public float opacity = 0.95f;

    public String alpha = "0";

    public float leftWidth = 20;

    public CordovaWebView webView;

    public String getAlpha() {
        return alpha;
    }

    public CordovaWebView getWebView() {
        return webView;
    }

    public TopbarEvent(String id) {
        this.id = id;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getLeftText() {
        return leftText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        // An empty or null id falls back to Object identity. Example: two TopbarEvent objects with
        // id a and different titles are equal, while two events with null ids are equal only if
        // they are the same object.
        if(!TextUtils.isEmpty(getId())){
            TopbarEvent that =(TopbarEvent)o;
           return TextUtils.equals(getId(),that.getId());
        }
        return super.equals(o);
    }

    public String getRightText() {
        return rightText;
    }

    public float getOpacity() {
        return opacity;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the same id gives the same hash, and events without an id use
        // the identity hash.
        if(!TextUtils.isEmpty(getId())){
            return getId().hashCode()*6+6;
        }
        return  super.hashCode();
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public float getLeftWidth() {
        return leftWidth;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getTitle() {
        return title;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public void setWebView(CordovaWebView webView) {
        this.webView = webView;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    /**
     * FloatRange is only a lint hint; values outside 0 to 1 are stored as given.
     */
    public void setOpacity(@FloatRange(from = 0, to = 1) float opacity) {
        this.opacity = opacity;
    }

    public void setLeftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setLeftWidth(float leftWidth) {
        this.leftWidth = leftWidth;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
