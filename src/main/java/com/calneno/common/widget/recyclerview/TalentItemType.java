package com.calneno.common.widget.recyclerview;

/**
 * An item whose holder depends on more than its class: the adapter picks the holder registered
 * for the item's class under this type (0 is the default type).
 */
public interface TalentItemType {

    int getItemType();
}
