/*
 * Holds in-memory state for the native home features, reached through the instance that the
 * application object returns. Per-feature storages for charter, crc, foreign, bookLocalStorage and
 * motorhome are created on first getter call and then reused. It also carries pendingUrl, which
 * MainFragment consumes when shown, and a local time record whose setter also updates DateUtils'
 * current time.
 */
package com.zentaFen.feature.homenative;

import com.zentaFen.feature.home.bean.JSLocalStorage;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.home.bean.LocalTimeInfo;
import com.zentaFen.feature.homenative.chartercar.CharterLocalStorage;
import com.zentaFen.feature.homenative.crc.CrcLocalStorage;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.homenative.motorhome.MHLocalStorage;
import com.calneno.common.util.DateUtils;

public class ZZCLocalStorage {

    /**
     * MainFragment treats a non-empty value as a tab name and clears it after use.
     */
    public String pendingUrl;
    public int maxCount = 10;

    public static ZZCLocalStorage getInstance() {
        return ZZCApplication.getInstance().getLocalStorage();
    }

    public LocalTimeInfo localTimeInfo;

    public LocalTimeInfo getLocalTimeInfo() {
        return localTimeInfo;
    }

    public CharterLocalStorage charterStorage;

    public CharterLocalStorage getCharterStorage() {
        // The fields are public and can be assigned directly; a field set to null is replaced by a
        // new instance on the next getter call.
        if (charterStorage == null) {
            charterStorage = new CharterLocalStorage();
        }
        return charterStorage;
    }

    public CrcLocalStorage crcStorage;

    public CrcLocalStorage getCrcStorage() {
        if (crcStorage == null) {
            crcStorage = new CrcLocalStorage();
        }
        return crcStorage;
    }

    public FrcLocalStorage foreignStorage;

    public FrcLocalStorage getForeignStorage() {
        if (foreignStorage == null) {
            foreignStorage = new FrcLocalStorage();
        }
        return foreignStorage;
    }

    public JSLocalStorage bookLocalStorage;

    public JSLocalStorage getBookLocalStorage() {
        if (bookLocalStorage == null) {
            bookLocalStorage = new JSLocalStorage();
        }
        return bookLocalStorage;
    }

    public MHLocalStorage motorhomeStorage;

    public MHLocalStorage getMotorhomeStorage() {
        if (motorhomeStorage == null) {
            motorhomeStorage = new MHLocalStorage();
        }
        return motorhomeStorage;
    }


    public void setLocalTimeInfo(LocalTimeInfo localTimeInfo) {
        this.localTimeInfo = localTimeInfo;
        // Also pushes LocalTimeInfo.getCurrentTime() into DateUtils, the clock that
        // MainFragment.isSameDay reads.
        DateUtils.setCurrentTime(LocalTimeInfo.getCurrentTime());
    }

}
