/*
 * Holds one pick-up and drop-off calendar entry (times, offsets, hour bounds, descriptions, a
 * label, a selection flag, a zip code and a time zone) and lets Android pass it between components
 * as a Parcelable. writeToParcel and the Parcel constructor form a pair: they write and read the
 * same fields in the same order. Any field added, removed or reordered on one side must change on
 * the other, or every later field is read from the wrong bytes. applyTimeZoneOffset shifts all
 * stored times and offsets when the entry is to be shown in another zone.
 */
package com.andexert.calendarlistview.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.TimeZone;

public class PickDropCalendarBean implements Parcelable {

    /**
     * Default used when no zip code is set; the Parcel constructor overwrites it with whatever was
     * written, including null.
     */
    public String zipCode = "10027";
    public String label;
    public String pickUpMaxHour;
    public String pickUpMinHour;
    public String pickUpDescription;
    public String dropMaxHour;
    public String dropMinHour;
    public String dropDescription;
    public long startTime;
    public long endTime;
    public long startDisplayTime;
    public long endDisplayTime;
    public int pickUpOffset;
    public int dropOffset;
    public int returnOffset;
    public int duration;
    public boolean selected;
    /**
     * Starts as the device's default zone and is the reference zone for applyTimeZoneOffset; it
     * travels through the parcel as a Serializable.
     */
    public TimeZone timeZone = TimeZone.getDefault();

    public PickDropCalendarBean() {

    }

    /**
     * Rebuilds an entry from a parcel written by writeToParcel, reading fields in exactly the
     * order they were written; duration sits between the two start values and the two end values,
     * matching the write side.
     */
    public PickDropCalendarBean(Parcel in) {
        startTime = in.readLong();
        startDisplayTime = in.readLong();
        duration = in.readInt();
        endTime = in.readLong();
        endDisplayTime = in.readLong();
        pickUpOffset = in.readInt();
        dropOffset = in.readInt();
        returnOffset = in.readInt();
        pickUpMaxHour = in.readString();
        dropMaxHour = in.readString();
        pickUpMinHour = in.readString();
        dropMinHour = in.readString();
        pickUpDescription = in.readString();
        dropDescription = in.readString();
        label = in.readString();
        selected = in.readByte() != 0;
        // A null zone written on the other side comes back as null, after which
        // applyTimeZoneOffset does nothing.
        timeZone = (TimeZone) in.readSerializable();
        zipCode = in.readString();
    }

    /**
     * Required by the Parcelable contract; Android looks up this static field to recreate entries
     * and arrays of them.
     */
    public static final Creator<PickDropCalendarBean> CREATOR = new Creator<PickDropCalendarBean>() {
        @Override
        public PickDropCalendarBean createFromParcel(Parcel in) {
            return new PickDropCalendarBean(in);
        }

        @Override
        public PickDropCalendarBean[] newArray(int size) {
            return new PickDropCalendarBean[size];
        }
    };

    public void setDropMinHour(String dropMinHour) {
        this.dropMinHour = dropMinHour;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStartDisplayTime(long startDisplayTime) {
        this.startDisplayTime = startDisplayTime;
    }

    public void setEndDisplayTime(long endDisplayTime) {
        this.endDisplayTime = endDisplayTime;
    }

    public void setPickUpMaxHour(String pickUpMaxHour) {
        this.pickUpMaxHour = pickUpMaxHour;
    }

    public void setDropOffset(int dropOffset) {
        this.dropOffset = dropOffset;
    }

    public void setReturnOffset(int returnOffset) {
        this.returnOffset = returnOffset;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPickUpMinHour(String pickUpMinHour) {
        this.pickUpMinHour = pickUpMinHour;
    }

    public void setPickUpOffset(int pickUpOffset) {
        this.pickUpOffset = pickUpOffset;
    }

    public void setDropMaxHour(String dropMaxHour) {
        this.dropMaxHour = dropMaxHour;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Moves every time and offset by the difference between the stored zone's raw offset and the
     * new zone's raw offset, in milliseconds. Example: a stored UTC+1 zone (3600000) and a new
     * UTC+3 zone (10800000) give diff -7200000, so each value moves back two hours. Raw offsets
     * ignore daylight saving, and duration is left as is. timeZone itself is not replaced, so
     * calling again with the same zone shifts the values again.
     */
    public void applyTimeZoneOffset(TimeZone newZone) {
        if (newZone != null && timeZone != null) {
            int currentOffset = timeZone.getRawOffset();
            int diff = currentOffset - newZone.getRawOffset();
            if (diff != 0) {
                startTime += diff;
                startDisplayTime += diff;
                endTime += diff;
                endDisplayTime += diff;
                pickUpOffset += diff;
                dropOffset += diff;
                returnOffset += diff;
            }
        }

    }

    public String getDropDescription() {
        return dropDescription;
    }

    public int getDuration() {
        return duration;
    }

    public String getPickUpDescription() {
        return pickUpDescription;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public String getDropMinHour() {
        return dropMinHour;
    }

    public long getStartDisplayTime() {
        return startDisplayTime;
    }

    public long getEndDisplayTime() {
        return endDisplayTime;
    }

    public String getPickUpMaxHour() {
        return pickUpMaxHour;
    }

    public int getDropOffset() {
        return dropOffset;
    }

    public int getReturnOffset() {
        return returnOffset;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getPickUpMinHour() {
        return pickUpMinHour;
    }

    public int getPickUpOffset() {
        return pickUpOffset;
    }

    public String getDropMaxHour() {
        return dropMaxHour;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getLabel() {
        return label;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDropDescription(String dropDescription) {
        this.dropDescription = dropDescription;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    public void setPickUpDescription(String pickUpDescription) {
        this.pickUpDescription = pickUpDescription;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(startDisplayTime);
        dest.writeInt(duration);
        dest.writeLong(endTime);
        dest.writeLong(endDisplayTime);
        dest.writeInt(pickUpOffset);
        dest.writeInt(dropOffset);
        dest.writeInt(returnOffset);
        dest.writeString(pickUpMaxHour);
        dest.writeString(dropMaxHour);
        dest.writeString(pickUpMinHour);
        dest.writeString(dropMinHour);
        dest.writeString(pickUpDescription);
        dest.writeString(dropDescription);
        dest.writeString(label);
        // Stored as one byte, 1 for true and 0 for false, because the matching read tests for
        // non-zero.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeSerializable(timeZone);
        dest.writeString(zipCode);
    }
}
