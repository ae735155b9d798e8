/*
 * Supplies email domain suffixes and matches them against what follows "@" in the typed text.
 * Lists are normalized to a leading "@" before use, the domain is cut from the input, and suffixes
 * are kept when their text after "@" starts with that domain, ignoring case, up to MAX_RESULTS
 * hits.
 */
package com.zentaFen.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 获取邮箱后缀的工具类
 */
final class EmailSuffixMatcher {

    // 邮箱常用的后缀列表
    public final static String[] COMMON_SUFFIXES = {"@gmail.com", "@qq.com", "@163.com", "@yahoo.com.tw", "@yahoo.com.hk"};
    // 大多常用邮箱后缀(本地常用域名)
    public final static String[] ALL_SUFFIXES = {"@gmail.com", "@qq.com", "@hotmail.com", "@163.com", "@yahoo.com.tw", "@yahoo.com.hk", "@outlook.com", "@126.com", "@yahoo.com", "@icloud.com", "@139.com", "@sina.com", "@msn.com", "@company.example", "@foxmail.com", "@aliyun.com", "@msa.hinet.net", "@yeah.net", "@kimo.com", "@hotmail.com.tw", "@me.com", "@ymail.com", "@live.cn", "@live.com", "@189.cn", "@yahoo.co.jp", "@sohu.com", "@hotmail.com.hk", "@vip.qq.com", "@sina.cn", "@live.hk", "@googlemail.com", "@vip.163.com", "@msn.cn", "@partner.example"};

    //匹配的最大结果
    public static final int MAX_RESULTS = 2;

    public EmailSuffixMatcher() {}

    /**
     * 获取所有邮箱后缀
     */
    public static String[] getAllSuffixes() {
        // Returns a copy so callers can change their array without touching the constant.
        return ALL_SUFFIXES.clone();
    }

    /**
     * 获取常用邮箱后缀
     */
    public static String[] getCommonSuffixes() {
        return COMMON_SUFFIXES.clone();
    }

    /**
     * 获取域名
     */
    public static String extractDomain(String emailInput) {
        if (emailInput == null)
            return null;
        int indexOfAt = emailInput.indexOf("@");
        if (indexOfAt == -1)
            return null;
        // Takes everything after the first "@"; "tom@qq" gives "qq", and "tom@" gives an empty
        // string.
        return emailInput.substring(indexOfAt + 1);
    }

    /**
     * 标准化后缀，确保有 @ 前缀
     *
     * @param suffixes 原始后缀数组
     * @return 标准化后的后缀数组
     */
    public static String[] normalizeSuffixes(String[] suffixes) {
        if (suffixes == null) {
            return new String[0];
        }

        String[] result = new String[suffixes.length];
        for (int i = 0; i < suffixes.length; i++) {
            // Null entries become "@" alone, and surrounding spaces are trimmed before the check,
            // so " qq.com" becomes "@qq.com".
            String suffix = suffixes[i] == null ? "" : suffixes[i].trim();
            if (!suffix.startsWith("@")) {
                suffix = "@" + suffix;
            }
            result[i] = suffix;
        }
        return result;
    }

    /**
     * 匹配邮箱后缀
     */
    public static String[] matchSuffixes(String emailInput) {
        return filterSuffixes(emailInput, COMMON_SUFFIXES, ALL_SUFFIXES);
    }

    /**
     * 匹配邮箱后缀
     * 根据 @ 后边的输入内容匹配后缀
     *
     * @param emailInput  输入的内容
     * @param suffixes    @ 后无内容时返回的后缀列表
     * @param allSuffixes 用于匹配的后缀列表
     */
    public static String[] filterSuffixes(String emailInput, String[] suffixes, String[] allSuffixes) {
        String[] normalizedSuffixes = normalizeSuffixes(suffixes);
        String[] normalizedAllSuffixes = normalizeSuffixes(allSuffixes);
        String tempInput = extractDomain(emailInput); // 不包含@符号 - @后边的内容
        // No "@" or nothing after it returns the whole first list rather than any matches.
        if (tempInput == null || tempInput.isEmpty()) {
            return normalizedSuffixes;
        }
        // Locale.US keeps the lowercase mapping the same whatever the device locale, for example
        // Turkish.
        String lowerInput = tempInput.toLowerCase(Locale.US);
        List<String> list = new ArrayList<String>();
        for (String suffix : normalizedAllSuffixes) { //遍历全部的后缀
            // substring(1) drops the "@"; "ya" matches "@yahoo.com.tw" and "@yahoo.com.hk", then
            // the loop stops at two, so later entries such as "@yahoo.com" are never returned.
            if (suffix.substring(1).toLowerCase(Locale.US).startsWith(lowerInput)) { // 对比时剔除@符号,进行匹配
                list.add(suffix); // 将命中的放到队列中
                if (list.size() == MAX_RESULTS) break;
            }
        }
        return list.toArray(new String[0]);
    }
}
