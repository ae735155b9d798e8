/*
 * Copies 22 EXIF tags from one image to another and reads the rotation from them. One of the load
 * methods fills readExif from a content Uri or a path, and readAttributes then copies the tags
 * into public string fields. Callers may change the fields, as resetOrientation does.
 * writeAttributes pushes every non-null field into writeExif, which loadWriteExifFromPath must
 * load first, and saves the file. getRotationDegrees reads the orientation field, so
 * readAttributes has to run before it.
 */
package com.calneno.order.photo.util;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.calneno.common.util.CloseUtils;
import com.calneno.common.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotoExifInfoHelper {

    /**
     * Source of readAttributes and getAttribute; until one of the three load methods runs, both
     * fail with a NullPointerException.
     */
    public ExifInterface readExif;

    /**
     * Set only by loadWriteExifFromPath. While it is null, both write methods return without doing
     * anything.
     */
    public ExifInterface writeExif;

    /**
     * The descriptor is closed right after the ExifInterface is built, because the constructor
     * parses the whole stream. Later reads then come from memory.
     */
    public void loadExifFromUri(Uri imageUri) throws IOException {
        AssetFileDescriptor descriptor;
        descriptor = Utils.getContext().getContentResolver().openAssetFileDescriptor(imageUri, "r");
        readExif = new ExifInterface(descriptor.createInputStream());
        CloseUtils.close(descriptor);
    }

    public void loadExifFromPath(String filePath) throws IOException {
        // Turns an empty or null path into a FileNotFoundException, so callers handle it like a
        // missing file.
        if (TextUtils.isEmpty(filePath)) {
            throw new FileNotFoundException("filePath is null or empty");
        }
        readExif = new ExifInterface(filePath);
    }

    /**
     * Opens the Uri in "rw" mode, but like loadExifFromUri it fills readExif and closes the
     * descriptor.
     */
    public void loadExifFromUriWritable(Uri imageUri) throws IOException {
        AssetFileDescriptor descriptor;
        descriptor = Utils.getContext().getContentResolver().openAssetFileDescriptor(imageUri, "rw");
        readExif = new ExifInterface(descriptor.createInputStream());
        CloseUtils.close(descriptor);
    }

    /**
     * The path is not checked for emptiness here; ExifInterface itself decides how to handle a bad
     * path.
     */
    public void loadWriteExifFromPath(String filePath) throws IOException {
        writeExif = new ExifInterface(filePath);
    }

    /**
     * Needs readAttributes to have found a numeric orientation; a null or non-numeric value makes
     * Integer.parseInt throw NumberFormatException. Example: "6" is ORIENTATION_ROTATE_90 and
     * gives 90. Flipped or transposed values fall through to 0.
     */
    public int getRotationDegrees() {
        int exifOrientation = Integer.parseInt(orientation);
        int rotate;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                rotate = 0;
        }
        return rotate;
    }

    public String getAttribute(String tag) {

        // Reads the tag straight from readExif, bypassing the cached fields, so edits made to
        // those fields are not seen here.
        return readExif.getAttribute(tag);
    }

    /**
     * Overwrites every field; a tag missing from the source becomes null and will be skipped by
     * writeAttributes.
     */
    public void readAttributes() {
        fNumber = readExif.getAttribute(ExifInterface.TAG_F_NUMBER);
        dateTime = readExif.getAttribute(ExifInterface.TAG_DATETIME);
        dateTimeOriginal = readExif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        offsetTime = readExif.getAttribute(ExifInterface.TAG_OFFSET_TIME);
        offsetTimeOriginal = readExif.getAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL);
        exposureTime = readExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
        flash = readExif.getAttribute(ExifInterface.TAG_FLASH);
        focalLength = readExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
        gpsAltitude = readExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
        gpsAltitudeRef = readExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
        gpsDateStamp = readExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
        gpsLatitude = readExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        gpsLatitudeRef = readExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        gpsLongitude = readExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        gpsLongitudeRef = readExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
        gpsProcessingMethod = readExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
        gpsTimeStamp = readExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
        photographicSensitivity = readExif.getAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY);
        make = readExif.getAttribute(ExifInterface.TAG_MAKE);
        model = readExif.getAttribute(ExifInterface.TAG_MODEL);
        orientation = readExif.getAttribute(ExifInterface.TAG_ORIENTATION);
        whiteBalance = readExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
    }

    public void resetOrientation() {
        // "1" is ORIENTATION_NORMAL, so getRotationDegrees then returns 0 and writeAttributes
        // stores an upright orientation.
        orientation = "1";
    }

    /**
     * A null field leaves that tag on the target file as it was, so tags are added or replaced but
     * never removed. saveAttributes rewrites the file and can throw IOException.
     */
    public void writeAttributes() throws IOException {
        if (writeExif == null) {
            return;
        }

        if (fNumber != null) {
            writeExif.setAttribute(ExifInterface.TAG_F_NUMBER, fNumber);
        }

        if (dateTime != null) {
            writeExif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
        }

        if (dateTimeOriginal != null) {
            writeExif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTimeOriginal);
        }

        if (offsetTime != null) {
            writeExif.setAttribute(ExifInterface.TAG_OFFSET_TIME, offsetTime);
        }

        if (offsetTimeOriginal != null) {
            writeExif.setAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL, offsetTimeOriginal);
        }

        if (exposureTime != null) {
            writeExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exposureTime);
        }

        if (flash != null) {
            writeExif.setAttribute(ExifInterface.TAG_FLASH, flash);
        }

        if (focalLength != null) {
            writeExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, focalLength);
        }

        if (gpsAltitude != null) {
            writeExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, gpsAltitude);
        }

        if (gpsAltitudeRef != null) {
            writeExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, gpsAltitudeRef);
        }

        if (gpsDateStamp != null) {
            writeExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDateStamp);
        }

        if (gpsLatitude != null) {
            writeExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
        }

        if (gpsLatitudeRef != null) {
            writeExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsLatitudeRef);
        }

        if (gpsLongitude != null) {
            writeExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
        }

        if (gpsLongitudeRef != null) {
            writeExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsLongitudeRef);
        }

        if (gpsProcessingMethod != null) {
            writeExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, gpsProcessingMethod);
        }

        if (gpsTimeStamp != null) {
            writeExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimeStamp);
        }

        if (photographicSensitivity != null) {
            writeExif.setAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, photographicSensitivity);
        }

        if (make != null) {
            writeExif.setAttribute(ExifInterface.TAG_MAKE, make);
        }

        if (model != null) {
            writeExif.setAttribute(ExifInterface.TAG_MODEL, model);
        }

        if (orientation != null) {
            writeExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        }

        if (whiteBalance != null) {
            writeExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, whiteBalance);
        }
        writeExif.saveAttributes();
    }

    /**
     * Each call saves the file right away, so setting several tags this way rewrites the file once
     * per tag. An empty tag or a null value is ignored.
     */
    public void setAndSaveAttribute(String tag, String value) throws IOException {
        if (writeExif == null || TextUtils.isEmpty(tag) || value == null) {
            return;
        }
        writeExif.setAttribute(tag, value);
        writeExif.saveAttributes();
    }

    /**
     * Filled by readAttributes and read by writeAttributes; null means the source image had no
     * such tag.
     */
    public String fNumber;
    public String dateTime;
    public String dateTimeOriginal;
    public String offsetTime;
    public String offsetTimeOriginal;
    public String exposureTime;
    public String flash;
    public String focalLength;
    public String gpsAltitude;
    public String gpsAltitudeRef;
    public String gpsDateStamp;
    public String gpsLatitude;
    public String gpsLatitudeRef;
    public String gpsLongitude;
    public String gpsLongitudeRef;
    public String gpsProcessingMethod;
    public String gpsTimeStamp;
    public String photographicSensitivity;
    public String make;
    public String model;
    public String orientation;
    public String whiteBalance;
}
