/*
 * Derives device identifiers from ANDROID_ID and Build fields and caches them. getAndroidID keeps
 * ANDROID_ID in a static field and a private SharedPreferences file, and generateNewMuid,
 * generateOpenUdid and getIMEI build on it. The udid under key_sp_udid is shared with Udid;
 * getUdid and initUdid each fill it when it is empty, through Udid or generateOpenUdid
 * respectively.
 */
package com.dralabex.module.common.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.sharepreference.AppSp;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.UUID;

@Keep
public class UserDeviceID {
  public static final String KEY_UNIQUE_MUID = "UserDeviceID_UNIQUE_MUID";
  /**
   * Same string as Udid.KEY_SP_UDID, so fetch sees values written by either class.
   */
  private static final String KEY_SP_UDID = "key_sp_udid";
  // use generated openUdid when android.provider.Settings.Secure return
  // invalid value
  public static final String MAGIC_ANDROID_ID = "9774d56d682e549c";
  /**
   * singleton instance
   */
  private static UserDeviceID sInstance;
  private static String androidID;
  private Context mContext;

  private UserDeviceID(Context context) {
    this.mContext = context;
  }

  public static String fetch() {
    return AppSp.getString(KEY_SP_UDID, "");
  }

  public static String generateNewMuid() {
    // Returns the stored MUID when present. Otherwise it hashes ANDROID_ID, or, when that is empty
    // or MAGIC_ANDROID_ID, a fallback of "2", one digit per Build field (its length mod 10, e.g.
    // BRAND "google" gives 6) and 64 random bits in hex. The MD5 result, 32 uppercase hex
    // characters, is committed so later calls return it unchanged.
    String uniqueMuid = AppSp.getString(KEY_UNIQUE_MUID, "");
    if (!TextUtils.isEmpty(uniqueMuid)) {
      return uniqueMuid;
    }
    String id = getAndroidID();
    if (TextUtils.isEmpty(id) || TextUtils.equals(id, MAGIC_ANDROID_ID)) {
      final int m10 = Build.BOARD.length() % 10;
      final int m11 = Build.BRAND.length() % 10;
      final int m12 = Build.CPU_ABI.length() % 10;
      final int m13 = Build.DEVICE.length() % 10;
      final int m14 = Build.DISPLAY.length() % 10;
      final int m15 = Build.HOST.length() % 10;
      final int m16 = Build.ID.length() % 10;
      final int m17 = Build.MANUFACTURER.length() % 10;
      final int m18 = Build.MODEL.length() % 10;
      final int m19 = Build.PRODUCT.length() % 10;
      final int m20 = Build.TAGS.length() % 10;
      final int m21 = Build.TYPE.length() % 10;
      final int m22 = Build.USER.length() % 10;
      SecureRandom sr = new SecureRandom();
      id = "2" + m10 + m11 + m12 + m13 + m14 + m15 + m16 + m17 + m18 + m19 + m20
          + m21 + m22 + (new BigInteger(64, sr)).toString(16);
    }
    // MUID
    id = EndecodeUtil.md5(id.getBytes());
    AppSp.putString(KEY_UNIQUE_MUID, id).commit();
    return id;
  }

  @SuppressLint("TrulyRandom")
  private static String generateOpenUdid() {

    String openUdid;
    // use generated openUdid when android.provider.Settings.Secure return
    // invalid value
    final String invalidValue = "9774d56d682e549c";

    openUdid = getAndroidID();
    // Unlike generateNewMuid, this also rejects ANDROID_ID shorter than 15 characters, and the
    // value is stored as is, not hashed.
    if (openUdid == null || openUdid.equals(invalidValue) || openUdid.length() < 15) {
      SecureRandom sr = new SecureRandom();
      openUdid = (new BigInteger(64, sr)).toString(16);
    }
    return openUdid;
  }

  /** 获取android_id */
  public static String getAndroidID() {
    // Checked once without the lock for the cached case and again after loading inside it. The
    // preferences file is read first and Settings only when that is empty; the Settings result is
    // written back even when empty, so an empty result is queried again on the next call.
    if (TextUtils.isEmpty(androidID)) {
      synchronized(UserDeviceID.class) {
        final Context ctx = LibCommonCtx.getApplication();
        final SharedPreferences sp = ctx.getSharedPreferences("dralabex_android_id", Context.MODE_PRIVATE);
        androidID = sp.getString("android_id", null);
        if (TextUtils.isEmpty(androidID)) {
          androidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
          sp.edit().putString("android_id", androidID).commit();
        }
      }
    }
    return androidID;
  }

  public static String getIMEI() {
    // Builds a UUID whose high 64 bits are the hashCode of "2" plus 14 length-mod-10 digits,
    // SERIAL included, and whose low bits are the hashCode of ANDROID_ID, each a 32-bit int
    // widened to long. The same build fields and ANDROID_ID always give the same 36-character
    // string.
    final int m10 = Build.BOARD.length() % 10;
    final int m11 = Build.BRAND.length() % 10;
    final int m12 = Build.CPU_ABI.length() % 10;
    final int m13 = Build.DEVICE.length() % 10;
    final int m14 = Build.DISPLAY.length() % 10;
    final int m15 = Build.HOST.length() % 10;
    final int m16 = Build.ID.length() % 10;
    final int m17 = Build.MANUFACTURER.length() % 10;
    final int m18 = Build.MODEL.length() % 10;
    final int m19 = Build.PRODUCT.length() % 10;
    final int m20 = Build.TAGS.length() % 10;
    final int m21 = Build.TYPE.length() % 10;
    final int m22 = Build.USER.length() % 10;
    final int m23 = Build.SERIAL.length() % 10;
    String m2 = "2" + m10 + m11 + m12 + m13 + m14 + m15 + m16 + m17 + m18 + m19 + m20
        + m21 + m22 + m23;
    String m3 = getAndroidID();
    UUID uuid = new UUID(m2.hashCode(), m3.hashCode());
    String deviceId = uuid.toString();
    return deviceId;
  }

  /**
   * @return 缓存的udid，不存在时先生成并保存
   */
  public static String getUdid() {
    // Reads through Udid; when the value is empty it asks Udid to generate and commit one, then
    // reads again so the result matches what was stored.
    String result = Udid.getCachedUdid();
    if (TextUtils.isEmpty(result)) {
      Udid.saveUdidIfAbsent();
      result = Udid.getCachedUdid();
    }
    return result;
  }

  /**
   * Fills the shared udid only when it is empty, so whichever of this and getUdid runs first
   * decides the stored value.
   */
  public static void initUdid() {
    String udid = fetch();
    if (TextUtils.isEmpty(udid)) {
      AppSp.putStringWithCommit(KEY_SP_UDID, generateOpenUdid(), true);
    }
  }

  /**
   * The first context is kept; no other shown method reads mContext.
   */
  public static UserDeviceID with(Context context) {
    synchronized (UserDeviceID.class) {
      if (sInstance == null) {
        sInstance = new UserDeviceID(context);
      }
    }
    return sInstance;
  }
}
