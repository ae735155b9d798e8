/*
 * Static context for the common module. init stores the Application and the host's SDK app info,
 * and the getters return them afterwards. The remaining methods choose which legal-article URL to
 * open. The qualification page depends on the distribution channel, and the agreement and privacy
 * pages depend on whether the device language is Chinese.
 */
package com.dralabex.module.common;

import android.app.Application;

import com.dralabex.module.common.other.ChannelUtil;
import com.dralabex.module.common.utils.LanguageChecker;

public class LibCommonCtx {

    /**
     * Null until init is called. getApplication returns this same field.
     */
    public static Application application;

    /**
     * Host-supplied version code and the value returned by getMajiaType, both read through this
     * interface. Null until init runs.
     */
    public static DralabexMapSDKAppInfo sdkAppInfo;

    /**
     * Defaults to false, and nothing in this class changes it.
     */
    public static boolean enabled = false;

    public interface ArticleConfig{
        String agreementUrl = "https://articles.example/page/article?n=common.clause.map.agreement";
        String agreementFallbackUrl = "https://www.mapapp.example/app/map/agreement.html";
        String privacyUrl = "https://articles.example/page/article?n=common.clause.map.privacy";
        String privacyFallbackUrl = "https://www.mapapp.example/app/map/privacy.html";
        String qualificationUrl = "https://articles.example/page/article?n=common.clause.mapqualification";
        String vivoQualificationUrl = "https://articles.example/page/article?n=common.clause.mapvivoqualification";
        String personalDataUrl = "https://articles.example/page/article?n=common.clause.mappersonaldata";
        String dataShareUrl = "https://articles.example/page/article?n=common.clause.mapdatashare";
    }

    public static String getQualificationUrl(){
        // The constant is compared first, so a null channel safely falls through to the default
        // qualification page.
        if("vivo".equals(ChannelUtil.getChannel())){
            return ArticleConfig.vivoQualificationUrl;
        }else{
            return ArticleConfig.qualificationUrl;
        }
    }

    public static String getPrivacyUrl(){
        // Any non-Chinese language gets the fallback privacy page instead of the article page.
        if(LanguageChecker.isChinese()){
            String channel = ChannelUtil.getChannel();
            return ArticleConfig.privacyUrl;
        }else{
            return ArticleConfig.privacyFallbackUrl;
        }
    }


    public static String getAgreementUrl(){
        // Uses the same language rule as getPrivacyUrl.
        if(LanguageChecker.isChinese()){
            return ArticleConfig.agreementUrl;
        }else{
            return ArticleConfig.agreementFallbackUrl;
        }
    }


    public static String getDataShareUrl(){
        return ArticleConfig.dataShareUrl;
    }


    public static String getPersonalDataUrl(){
        return ArticleConfig.personalDataUrl;
    }



    public interface DralabexMapSDKAppInfo {
       int getVersionCode();

       String getMajiaType();
    }




    /**
     * Synchronized on the class. It overwrites both fields on each call, so the last caller wins.
     */
    public static synchronized void init(Application application, DralabexMapSDKAppInfo sdkAppInfo){
        LibCommonCtx.application = application;
        LibCommonCtx.sdkAppInfo = sdkAppInfo;
    }

    public static DralabexMapSDKAppInfo getSdkAppInfo() {
        return sdkAppInfo;
    }

    public static Application getApplication() {
        return application;
    }
}
