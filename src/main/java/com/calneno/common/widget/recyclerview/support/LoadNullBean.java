/*
 * Serializable holder of two string parameters and an integer status, with no behavior of its own.
 */
package com.calneno.common.widget.recyclerview.support;

import java.io.Serializable;

public class LoadNullBean implements Serializable {
    public String parameter;
    public String parameterCityId;
    public int status;
}
