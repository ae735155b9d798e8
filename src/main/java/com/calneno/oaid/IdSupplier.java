package com.calneno.oaid;

/** What the device's id service answers. */
public interface IdSupplier {

    String getOAID();
}
