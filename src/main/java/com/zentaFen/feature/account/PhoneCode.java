/*
 * Holds one phone region entry, filled by Gson under the serialized names shown, and derives the
 * index section that groups and scrolls the region list. The pinyin is computed from cnName on
 * first need and cached, and the section comes from the pinyin's first character. clone gives a
 * field-by-field copy.
 */
package com.zentaFen.feature.account;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.calneno.common.util.PinyinUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 国家代码
 */
@Keep
public class PhoneCode implements Serializable, Cloneable{
	
    //完整国家名称
    private String cnName;
	
    //国家英文名称
    private String enName;
	
    //所属国家组
    private String group;
	
    //拼音
    private String pinyin;
	
    //国家缩写
    @SerializedName("value")
    private String abbreviation;
	
    //电话区号
    @SerializedName("mobileCode")
    private String code;
	
    //国家或地区的电话号码验证的正则表达式
    @SerializedName("RE")
    private String regular;
    
    //用于排序和IndexBar
    private String section;
    
    /**
     * Kept as text; isFrequentlyUsed treats only "1" as true, and the setter stores "1" or "0".
     */
    @SerializedName("changyong")
    private String isFrequentlyUsed;
    
    /**
     * Label for frequently used entries; getSection returns it when the pinyin equals it.
     */
    public static final String SECTION_COMMON = "常用";
    
    public PhoneCode(String cnName, String enName, String group, String pinyin, String abbreviation, String code, String regular){
        this.cnName = cnName;
        this.enName = enName;
        this.group = group;
        this.pinyin = pinyin;
        this.abbreviation = abbreviation;
        this.code = code;
        this.regular = regular;
    }
	
    public String getAbbreviation(){
        return this.abbreviation;
    }
	
    public String getCnName(){
        return this.cnName;
    }
	
    public String getCode(){
        return this.code;
    }
	
    public String getEnName(){
        return this.enName;
    }
	
    public String getGroup(){
        return this.group;
    }
	
    public String getPinyin(){
        // Only fills a missing pinyin; a value already present, including one from setPinyin, is
        // returned unchanged.
        if(TextUtils.isEmpty(pinyin) && !TextUtils.isEmpty(cnName)){
            pinyin = PinyinUtils.toPinyin(cnName);
        }
        return pinyin;
    }
	
    public String getRegular(){
        return this.regular;
    }
    
    public CharSequence getSection(){
	
    	// A letter or an empty pinyin is cached in section; the 常用 label and other non-letter
    	// starts are returned uncached and recomputed each call. E.g. pinyin zhongguo gives and
    	// caches Z, pinyin 常用 gives 常用, pinyin 1abc gives #.
    	if(TextUtils.isEmpty(section)){
		    String pinyin = getPinyin();
		    if(TextUtils.isEmpty(pinyin)){
			    this.section = "#";
		    }
		    else{
			    String sub = pinyin.substring(0, 1);
			    Matcher matcher = Pattern.compile("[a-zA-Z]").matcher(sub);
			    
			    if(matcher.matches()){
				    this.section = sub.toUpperCase();
			    }
			    else if(TextUtils.equals(SECTION_COMMON, pinyin)){
				    return pinyin;
			    }
			    else{
				    return "#";
			    }
		    }
	    }
        return section;
    }
    
    /**
     * Never writes section, and accepts any pinyin starting with 常, not just the exact label:
     * pinyin 常用地区 returns 常用地区, where getSection returns #.
     */
    public CharSequence getSection2(){
	
	    if(!TextUtils.isEmpty(section)){
		    return section;
	    }
	
	    String pinyin = getPinyin();
	    if(TextUtils.isEmpty(pinyin)){
		    return  "#";
	    }
	
	    String sub = pinyin.substring(0, 1);
	    Matcher matcher = Pattern.compile("[a-zA-Z]").matcher(sub);
	
	    if(matcher.matches()){
		    return  sub.toUpperCase();
	    }
	    else if(TextUtils.equals(sub, "常")){
		    return pinyin;
	    }
	    else{
		    return "#";
	    }
    }
    
	public boolean isFrequentlyUsed(){
		return "1".equals(isFrequentlyUsed);
	}
	
    public void setAbbreviation(String abbreviation){
        this.abbreviation = abbreviation;
    }
	
    public void setCnName(String cnName){
        this.cnName = cnName;
    }
	
    public void setCode(String code){
        this.code = code;
    }
	
    public void setEnName(String enName){
        this.enName = enName;
    }
	
    public void setGroup(String group){
        this.group = group;
    }
	
	public void setIsFrequentlyUsed(boolean frequentlyUsed) {
		this.isFrequentlyUsed = frequentlyUsed ? "1" : "0";
	}
	
    public void setPinyin(String pinyin){
        this.pinyin = pinyin;
    }
	
    public void setRegular(String regular){
        this.regular = regular;
    }
    
    public void setSection(String section){
        this.section = section;
    }
    
    @Override
    public PhoneCode clone(){
        // A shallow copy, which is enough since every field is a String.
        try{
            return (PhoneCode)super.clone();
        }
        catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return null;
    }
}
