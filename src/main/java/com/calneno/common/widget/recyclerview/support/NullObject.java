/*
 * Serializable data object with no fields, used as the bound type of NullHolder.
 */
package com.calneno.common.widget.recyclerview.support;

import java.io.Serializable;

public class NullObject implements Serializable {

    public NullObject(){

    }
}
