/*
 * Serializable destination choice: name, image and whether it starts checked.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import java.io.Serializable;

public class DestinationItemBean implements Serializable {

    public String img;
    public boolean defaultChecked;
    public String name;
}
