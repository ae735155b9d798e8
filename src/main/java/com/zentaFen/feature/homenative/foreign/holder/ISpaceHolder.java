package com.zentaFen.feature.homenative.foreign.holder;

/**
 * Marker interface for spacer view holders.
 */
public interface ISpaceHolder {
}
