/*
 * One tab with a link, a title and a Badge model from the customer-service package.
 */
package com.zentaFen.feature.mine.model;

import com.zentaFen.feature.customservice.repository.bean.Badge;

import java.io.Serializable;

public class MineLoginDataTab implements Serializable {

    public String link;

    public String title;

    public Badge badge;
}
