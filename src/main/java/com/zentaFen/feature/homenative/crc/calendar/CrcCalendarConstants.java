/*
 * Declares a final class with no members.
 */
package com.zentaFen.feature.homenative.crc.calendar;

public final class CrcCalendarConstants {}
