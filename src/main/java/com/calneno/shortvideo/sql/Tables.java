/*
 * Declares the OrmLite-mapped upload_record table as the nested UploadRecord class, one row per
 * video upload, keyed by videoName and tied to a user through userId. Besides its stored columns,
 * a record carries an in-memory upload state that setState writes and the isX checks read, and
 * getProgress derives a percentage from uploadSize and wholeSize.
 */
package com.calneno.shortvideo.sql;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

public interface Tables {

    /**
     * The state values are not in lifecycle order: success is 2 and failure 3.
     */
    @DatabaseTable(tableName = "upload_record")
    class UploadRecord {
        // wait to upload
        public static final int STATE_WAITING = 0;
        // uploading
        public static final int STATE_UPLOADING = 1;
        // upload fail
        public static final int STATE_FAILED = 3;
        // upload success
        public static final int STATE_SUCCEED = 2;
        // upload cancel
        public static final int STATE_CANCEL = -1;

        @DatabaseField(
                columnName = "userId", canBeNull = false
        )
        public String userId;

        /**
         * videoName is the primary key, so saving a second record with the same videoName
         * overwrites the first.
         */
        @DatabaseField(
                columnName = "videoName", id = true
        )
        public String videoName;

        @DatabaseField(
                columnName = "videoPath", canBeNull = false
        )
        public String videoPath;

        @DatabaseField(
                columnName = "coverPath", canBeNull = false
        )
        public String coverPath;

        @DatabaseField(
                columnName = "remoteVideoUrl", defaultValue = ""
        )
        public String remoteVideoUrl;

        @DatabaseField(
                columnName = "remoteCoverUrl", defaultValue = ""
        )
        public String remoteCoverUrl;

        @DatabaseField(
                columnName = "remoteFieldId", defaultValue = ""
        )
        public String remoteFieldId;

        @DatabaseField(
                columnName = "signature", canBeNull = false
        )
        public String signature;

        @DatabaseField(
                columnName = "desc", defaultValue = ""
        )
        public String desc;

        /**
         * upload state, one of the STATE_ constants; not stored in the database
         */
        public int mState;

        /**
         * OrmLite parses the string defaultValue into the int column.
         */
        @DatabaseField(
                columnName = "topicId", defaultValue = "0"
        )
        public int topicId;

        @DatabaseField(
                columnName = "poiId", defaultValue = ""
        )
        public String poiId;

        @DatabaseField(
                columnName = "cityId", defaultValue = "0"
        )
        public int cityId;

        @DatabaseField(
                columnName = "locationName", defaultValue = ""
        )
        public String locationName;

        /**
         * The column name differs from the field name; query builders must use "releaseSource".
         */
        @DatabaseField(
                columnName = "releaseSource", defaultValue = "tutu_index"
        )
        public String releaseSouce;

        @DatabaseField(
                columnName = "wholeSize", defaultValue = "0"
        )
        public long wholeSize;

        @DatabaseField(
                columnName = "uploadSize", defaultValue = "0"
        )
        public long uploadSize;

        /**
         * Stored as text, with the same 0 default that the version-2 upgrade gives the column.
         */
        @DatabaseField(
                columnName = "musicId", defaultValue = "0"
        )
        public String musicId;

        public void setState(int newState) {
            mState = newState;
        }

        public boolean isWaiting() {
            return mState == STATE_WAITING;
        }

        public boolean isSucceed() {
            return mState == STATE_SUCCEED;
        }

        public boolean isFailed() {
            return mState == STATE_FAILED;
        }

        public boolean isUploading() {
            return mState == STATE_UPLOADING;
        }

        public boolean isCancel() {
            return mState == STATE_CANCEL;
        }


        /**
         * Equality uses videoPath, not the videoName key, so two rows with different keys can be
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (null == o
                    || !(o instanceof UploadRecord)) {
                return false;
            }
            UploadRecord another = (UploadRecord) o;
            // On a match, this object takes the other's state, signature and sizes, so calls such
            // as List.contains or indexOf also refresh the record they compare against.
            if (videoPath.equals(another.videoPath)) {
                mState = another.mState;
                signature = another.signature;
                wholeSize = another.wholeSize;
                uploadSize = another.uploadSize;
            }
            return videoPath.equals(another.videoPath);
        }

        @Override
        public int hashCode() {
            // Hashes videoPath alone to stay consistent with equals.
            return videoPath == null ? 0 : videoPath.hashCode();
        }

        public int getProgress() {
            // A zero total returns 0 instead of dividing by zero.
            if (wholeSize == 0) {
                return 0;
            }
            // The multiplication runs first in long arithmetic; uploadSize 512 with wholeSize 2048
            // gives 51200 / 2048 = 25.
            int result = (int) (uploadSize * 100 / wholeSize);
            return result;
        }
    }
}
