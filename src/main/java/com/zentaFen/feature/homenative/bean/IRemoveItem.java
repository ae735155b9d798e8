/*
 * Empty marker interface; a class can implement it without adding any members.
 */
package com.zentaFen.feature.homenative.bean;

public interface IRemoveItem {
}
