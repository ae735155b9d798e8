/*
 * Gives today's zero-based day of the year as a three-digit string, computed from the default
 * Calendar by adding up the lengths of the earlier months.
 */
package com.zentaFen.tool;

import java.util.Calendar;

public class DayOfYearCalculator {

  public static String getDayOfYear() {
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1; // Month is 0-based in Calendar
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    int dayOfYear = 0;
    for (int i = 1; i < month; i++) {
      dayOfYear += getDaysInMonth(year, i);
    }

    // Example: day 1 of month 3 in a leap year adds 31 + 29 for the earlier months plus 0 for the
    // day, giving "060". Day 1 of month 1 gives "000".
    dayOfYear += day - 1; // Subtract 1 because day starts from 1

    return String.format("%03d", dayOfYear);
  }

  public static int getDaysInMonth(int year, int month) {
    int daysInMonth;
    switch (month) {
      case 1:
      case 3:
      case 5:
      case 7:
      case 8:
      case 10:
      case 12:
        daysInMonth = 31;
        break;
      case 4:
      case 6:
      case 9:
      case 11:
        daysInMonth = 30;
        break;
      case 2:
        if (isLeapYear(year)) {
          daysInMonth = 29;
        } else {
          daysInMonth = 28;
        }
        break;
      default:
        // Months outside 1 to 12 are rejected here. getDayOfYear only passes 1 to 11.
        throw new IllegalArgumentException("Invalid month");
    }
    return daysInMonth;
  }

  public static boolean isLeapYear(int year) {
    if (year % 4 != 0) {
      return false;
    } else if (year % 100 != 0) {
      return true;
    } else {
      // Gregorian rule: a year is a leap year if it is divisible by 4 and not by 100, or if it is
      // divisible by 400.
      return year % 400 == 0;
    }
  }
}
