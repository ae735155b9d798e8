/*
 * Holds a cart url, carried by VideoSecondData as cart_info.
 */
package com.calneno.shortvideo.play.model;

public class CartInfo {
    public String url;
}
