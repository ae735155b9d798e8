/*
 * Orders PhoneCode entries by the first character of their pinyin string.
 */
package com.zentaFen.tool;

import com.zentaFen.feature.account.PhoneCode;

import java.util.Comparator;

/**
 * 根据拼音进行排序
 */
public class AZComparator implements Comparator<PhoneCode> {
    @Override
    public int compare(PhoneCode phone1, PhoneCode phone2) {
        String py1 = phone1.getPinyin().substring(0, 1);
        String py2 = phone2.getPinyin().substring(0, 1);
        // Entries that share an initial compare as 0, so a stable sort keeps them in their input
        // order. Each pinyin must be non-empty for substring(0, 1).
        return py1.compareTo(py2);
    }
}
