/*
 * Gson model for the region code lists: all entries and the frequently used ones, each a map of
 * PhoneCode values. It is Serializable so the picker can carry it in a Bundle, and unikey, when
 * present, decides its identity.
 */
package com.zentaFen.feature.account;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

@Keep
public class PhoneCodeInfo implements Serializable {

    /**
     * 区号列表
     */
    @SerializedName("list")
    private HashMap<String, PhoneCode> mPhoneCodes;

    /**
     * 常用区号列表
     */
    @SerializedName("common_list")
    private HashMap<String, PhoneCode> mCommonPhoneCodes;

    private String unikey;

    @Override
    public boolean equals(@Nullable Object obj) {
        if(this == obj){
            return true;
        }
        if(obj == null){
            return false;
        }
        if(getClass() != obj.getClass()){
            return false;
        }

        // With a non-empty unikey on this object, instances are equal when their unikeys match;
        // otherwise equality falls back to Object identity.
        if(!TextUtils.isEmpty(getUnikey())){
            final PhoneCodeInfo other = (PhoneCodeInfo) obj;
            return TextUtils.equals(getUnikey(), other.getUnikey());
        }
        return super.equals(obj);
    }

    public HashMap<String, PhoneCode> getCommonPhoneCodes() {
        return mCommonPhoneCodes;
    }

    public HashMap<String, PhoneCode> getPhoneCodes() {
        return mPhoneCodes;
    }

    public String getUnikey() {
        return unikey;
    }

    @Override
    public int hashCode() {
        if(!TextUtils.isEmpty(getUnikey())){
            // Kept in step with equals: equal unikeys give equal hashes, and without one the
            // identity hash pairs with identity equality.
            return 6 * getUnikey().hashCode() + 6;
        }
        return super.hashCode();
    }

    public void setCommonPhoneCodes(HashMap<String, PhoneCode> commonList) {
        mCommonPhoneCodes = commonList;
    }

    public void setPhoneCodes(HashMap<String, PhoneCode> list) {
        mPhoneCodes = list;
    }

    public void setUnikey(String unikey) {
        this.unikey = unikey;
    }
}
