/*
 * Holds an immutable pair of integer times, start and end, whose column names match the aliases in
 * the getTimeSpan query so that result maps onto it. It offers value equality, hashing, a readable
 * toString, positional components and copy helpers that build new instances.
 */
package com.dralabex.map.location.service.db;

import androidx.room.ColumnInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeTuple {
  @ColumnInfo(name = "startTime")
  public final int startTime;

  @ColumnInfo(name = "endTime")
  public final int endTime;

  public TimeTuple(int startTime, int endTime) {
    this.startTime = startTime;
    this.endTime = endTime;
  }

  // Copy with defaults: bit 0 of mask keeps startTime, bit 1 keeps endTime
  public static TimeTuple copy$default(TimeTuple tuple, int startTime, int endTime, int mask, Object unused) {
    // E.g. copy$default(TimeTuple(3, 9), 0, 20, 1, null) keeps start 3 and takes end 20, giving
    // TimeTuple(3, 20).
    return tuple.copy((mask & 1) != 0 ? tuple.startTime : startTime, (mask & 2) != 0 ? tuple.endTime : endTime);
  }

  public final int component1() {
    return startTime;
  }

  public final int component2() {
    return endTime;
  }

  @NotNull
  public final TimeTuple copy(int startTime, int endTime) {
    return new TimeTuple(startTime, endTime);
  }

  public final int getEndTime() {
    return endTime;
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof TimeTuple)) {
      return false;
    }
    TimeTuple tuple = (TimeTuple) other;
    if (startTime != tuple.startTime) {
      return false;
    }
    return endTime == tuple.endTime;
  }

  public final int getStartTime() {
    return startTime;
  }

  @Override
  public int hashCode() {
    // E.g. TimeTuple(1, 2) hashes to 1*31+2 = 33, consistent with equals comparing both fields.
    return Integer.hashCode(startTime) * 31 + Integer.hashCode(endTime);
  }

  @Override
  @NotNull
  public String toString() {
    return "TimeTuple(startTime=" + startTime + ", endTime=" + endTime + ")";
  }
}
