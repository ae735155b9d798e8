package com.zentaFen.feature.account.config;

/**
 * FULL_PORT_TYPE selects FullPortPrivacyXmlConfig in BaseUIConfig.create.
 */
public class Constant {

    // 授权页全屏
    public static final int FULL_PORT_TYPE = 11;
}
