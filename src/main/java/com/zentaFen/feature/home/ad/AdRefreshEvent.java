/*
 * Empty marker event that AdManager posts as sticky after ads are refreshed.
 */
package com.zentaFen.feature.home.ad;

public class AdRefreshEvent {
}
