/*
 * Picker callback receiving the chosen position and item, or a cancel.
 */
package com.zentaFen.feature.account;

public interface OnPickListener<T>{
    public void onPick(int position, T item);
    public void onCancel();
}
