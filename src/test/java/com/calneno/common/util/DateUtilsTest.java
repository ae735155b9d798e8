package com.calneno.common.util;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DateUtilsTest {

    public static final TimeZone SHANGHAI = TimeZone.getTimeZone("Asia/Shanghai");

    @After
    public void tearDown() {
        DateUtils.timeOffset = 0;
    }

    @Test
    public void theClockFollowsTheReferenceTimeSet() {
        long reference = System.currentTimeMillis() + 3_600_000L;
        DateUtils.setCurrentTime(reference);
        long now = DateUtils.currentTimeMillis();
        assertTrue(Math.abs(now - reference) < 1000);
        assertTrue(Math.abs(DateUtils.getCalendar().getTimeInMillis() - reference) < 1000);
        // a missing reference time leaves the clock as it is
        DateUtils.setCurrentTime(0);
        assertTrue(Math.abs(DateUtils.currentTimeMillis() - reference) < 1000);
    }

    @Test
    public void daysAreCountedByCalendarDateInTheZone() {
        long lateEvening = DateUtils.parseToMillis("2024-03-01 23:30", "yyyy-MM-dd HH:mm", SHANGHAI);
        long nextMorning = DateUtils.parseToMillis("2024-03-02 00:30", "yyyy-MM-dd HH:mm", SHANGHAI);
        assertEquals(1, DateUtils.daysBetween(lateEvening, nextMorning, SHANGHAI));
        assertEquals(-1, DateUtils.daysBetween(nextMorning, lateEvening, SHANGHAI));
        assertEquals(0, DateUtils.daysBetween(lateEvening, nextMorning, TimeZone.getTimeZone("UTC")));
        assertEquals(1.5, DateUtils.getExactDaysBetween("2024-03-01 00:00", "2024-03-02 12:00", SHANGHAI), 1e-9);
    }

    @Test
    public void rentalDaysCountEveryStartedDay() {
        long pickUp = DateUtils.parseToMillis("2024-03-01 10:00", "yyyy-MM-dd HH:mm", SHANGHAI);
        assertEquals(1, DateUtils.getRentalDays(pickUp, pickUp + 60_000L));
        assertEquals(2, DateUtils.getRentalDays(pickUp, pickUp + DateUtils.DAY_MILLIS + 60_000L));
        assertEquals(1, DateUtils.getRentalDays(pickUp, pickUp - 1));
    }

    @Test
    public void textThatDoesNotParseGivesZero() {
        assertEquals(0, DateUtils.parseMillis("tomorrow", "yyyy-MM-dd"));
        assertEquals(0, DateUtils.toMillis(null));
        assertEquals(1_700_000_000_000L, DateUtils.toMillis("1700000000"));
        assertEquals(1_700_000_000_000L, DateUtils.parseTime(1_700_000_000L));
    }
}
