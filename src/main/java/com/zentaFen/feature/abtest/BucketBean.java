/*
 * Gson-mapped A/B config: a version plus entries of matchKey, version, optional name and bucket
 * percentages.
 */
package com.zentaFen.feature.abtest;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * AbTest功能相关数据实体类
 *
 */
@Keep
public class BucketBean implements Serializable {

    public String ABTestVersion;//版本号
    public List<BucketConfigBean> dataList;//桶的列表信息

    @Keep
    public static class BucketConfigBean implements Serializable {
       public String matchKey;
       public String version;
       public String name;
       /**
        * Fractions as strings, e.g. "0.5" means 50%; the order sets the label order A, B, C, and
        * so on.
        */
       public String[] config;//AB桶的比例值
    }
}
