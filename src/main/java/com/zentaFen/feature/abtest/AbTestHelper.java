/*
 * Assigns the app to A/B test buckets and keeps that assignment across launches. Server config
 * arrives through applyConfig, which persists it with SPUtils and calls updateBuckets to draw one
 * label per matchKey from its percentage list. loadLocalConfig restores the version, the config
 * list and the label map from SPUtils at startup. The static fields version, bucketConfigs,
 * bucketMap and nameMap are shared by every method. getBucketForUrl and getBucketParams read them.
 * A failed load sets needsRefresh, and the next getBucketForUrl call then reloads.
 */
package com.zentaFen.feature.abtest;

import android.text.TextUtils;

import com.zentaFen.feature.abtest.BucketBean.BucketConfigBean;
import com.zentaFen.util.UmengUtils;
import com.calneno.common.util.EncryptUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AB测试帮助类
 *
 */
public class AbTestHelper {
    //最多支持26个桶
    public static final String[] BUCKET_LABELS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };
    /**
     * Set from SPUtils by loadLocalConfig or from the server by applyConfig, and sent as
     * ABTestVersion by getBucketParams.
     */
    public static String version = "";
    public static String getVersion() {
        return version;
    }

    /**
     * The previous config list; isVersionChanged compares incoming entries against it, so it must
     * still hold the old list while updateBuckets runs.
     */
    public static List<BucketConfigBean> bucketConfigs = new ArrayList<>();
    /**
     * bucketMap maps matchKey to a bucket label; nameMap maps matchKey to the parameter name used
     * in getBucketParams.
     */
    public static HashMap<String, String>
            bucketMap = new HashMap<>(),//参数
            nameMap = new HashMap<>();//对应key
    public static final AtomicBoolean needsRefresh = new AtomicBoolean(false);

    public static String getBucketForUrl(URL url) {
        if (needsRefresh.get()) {
            // The flag is cleared before the request starts, so later calls don't start another
            // load while this one is pending; a failure sets it again.
            needsRefresh.set(false);
            AbTestApi.getInstance().loadAbTestConfig();
        }
        if (url != null) {
            // Lookup key is the EncryptUtils-encoded, lowercased URL path, so matchKeys must be
            // stored in that same form to match.
            String path = EncryptUtils.encryptToString(url.getPath()).toLowerCase();
            // 直接查找路径是否存在
            if (bucketMap.containsKey(path)) {
                return bucketMap.get(path);
            }
        }
        // Empty string means no bucket: null URL or path not configured.
        return "";
    }

    /**
     * 保存取到的ABTest配置
     */
    public static void applyConfig(BucketBean bucket) {
        if (bucket == null) {
            markNeedsRefresh();
            return;
        }
        needsRefresh.set(false);
        //判断数据有效性
        String version = bucket.ABTestVersion;
        String oldVersion = SPUtils.getString("key_ab_test_version", "");
        String oldData = SPUtils.getString("key_ab_test_config", "");
        //sp中已有AbTest配置，判断版本信息是否相同，不同则存储，相同跳过
        if (TextUtils.isEmpty(oldData) || (version != null && !version.equals(oldVersion))) {
            //版本信息
            AbTestHelper.version = bucket.ABTestVersion;
            SPUtils.put("key_ab_test_version", version);
            SPUtils.put("key_ab_test_config", GsonUtils.toJson(bucket));
            //更新桶参数
            updateBuckets(bucket.dataList);
            //保存最新的数据列表
            bucketConfigs = bucket.dataList;
        }
    }

    /**
     * 从本地sp中读取已存储的数据进行解析
     */
    public static void loadLocalConfig() {
        //读取数据
        AbTestHelper.version = SPUtils.getString("key_ab_test_version", "");
        BucketBean bucketBean;
        //sp中存储的数据进行解析
        String data = SPUtils.getString("key_ab_test_config", "");
        if (!TextUtils.isEmpty(data)) {
            bucketBean = GsonUtils.fromJson(data, BucketBean.class);
            //有效数据的处理
            if (bucketBean != null && bucketBean.dataList != null && bucketBean.dataList.size() > 0) {
                bucketConfigs = bucketBean.dataList;
            }
        }
        //桶信息map数据解析
        String bucketJson = SPUtils.getString("key_bucket_info", "");
        if (!TextUtils.isEmpty(bucketJson)) {
            // Gson yields a raw HashMap here; values are the label strings written by
            // updateBuckets.
            HashMap map = GsonUtils.fromJson(bucketJson, HashMap.class);
            if (map != null) {
                bucketMap = map;
            }
        } else if (bucketConfigs != null && bucketConfigs.size() > 0) {
            updateBuckets(bucketConfigs);
        }
        //名称映射为空时才重组
        if (nameMap.isEmpty()) {
            //重组key和name数据
            buildNameMap(bucketConfigs);
        }
    }

    /**
     * 检查版本更新
     */
    public static boolean isVersionChanged(String matchKey, String version) {
        // An unknown matchKey counts as changed (returns true), so new experiments always get a
        // fresh draw; e.g. stored version "1", incoming "2" also returns true.
        for (BucketConfigBean config : bucketConfigs) {
            if (config != null && matchKey.equals(config.matchKey)) {
                return !version.equals(config.version);
            }
        }
        return true;
    }

    /**
     * 重组key和name数据
     */
    public static void buildNameMap(List<BucketConfigBean> configList) {
        nameMap.clear();
        if (configList != null) {//数据存储
            for (BucketConfigBean config : configList) {
                String name = config.name;
                if (TextUtils.isEmpty(name)) {
                    name = config.matchKey;
                }
                nameMap.put(config.matchKey, name);
            }
        }
    }

    /**
     * 更新 bucketMap、nameMap
     */
    public static void updateBuckets(List<BucketConfigBean> configList) {
        if (configList != null) {
            HashMap<String, String> newBucketMap = new HashMap<>();
            HashMap<String, String> newNameMap = new HashMap<>();
            for (BucketConfigBean bucketConfig : configList) {
                String label = "";
                //名称
                String name = bucketConfig.name;
                if (TextUtils.isEmpty(name)) {
                    name = bucketConfig.matchKey;
                }
                // Entries without a matchKey or version are dropped from both maps.
                if (TextUtils.isEmpty(bucketConfig.matchKey) || bucketConfig.version == null) {
                    continue;
                }
                //版本没更新, 则使用老的桶id
                if (isVersionChanged(bucketConfig.matchKey, bucketConfig.version)) {//版本更新
                    label = pickLabel(bucketConfig.config);
                } else if (bucketMap.containsKey(bucketConfig.matchKey)) {//版本不变且有数据
                    label = bucketMap.get(bucketConfig.matchKey);
                } else {
                    label = pickLabel(bucketConfig.config);
                }
                // An empty label is dropped, so that key gets no bucket. This happens when the
                // percentages are missing or unparsable, or when they sum to less than the drawn
                // number.
                if (!TextUtils.isEmpty(label)) {
                    newBucketMap.put(bucketConfig.matchKey, label);
                    newNameMap.put(bucketConfig.matchKey, name);
                }
            }
            // Maps are replaced wholesale, so matchKeys absent from the new list lose their
            // buckets.
            bucketMap = newBucketMap;
            nameMap = newNameMap;
        } else {
            bucketMap.clear();
            nameMap.clear();
        }

        //存储最新数据
        String jsonInfo = GsonUtils.toJson(bucketMap);
        if (jsonInfo == null) {
            jsonInfo = "";
        }
        SPUtils.put("key_bucket_info", jsonInfo);
    }


    /**
     * 根据桶的百分比分配桶
     */
    public static String pickLabel(String[] percents) {
        int bucketIndex = pickIndex(percents);
        if (bucketIndex != -1) {
            int size = BUCKET_LABELS.length;
            // Indexes past the 26 labels are clamped to "Z".
            if (bucketIndex >= size) {
                bucketIndex = size - 1;
            }
            return BUCKET_LABELS[bucketIndex];
        }
        return "";
    }

    /**
     * 计算桶占比类型标记
     */
    public static int pickIndex(String[] percents) {
        if (percents != null && percents.length > 0) {
            Random random = new Random();

            // Draws 0–99 and walks the cumulative percentages, each fraction truncated to whole
            // percent. Example: ["0.5","0.5"] gives a draw of 30 ≤ 49 → 0 and a draw of 70 ≤ 99 →
            // 1. With ["0.3","0.3"], a draw of 80 → -1. "0.333" counts as 33.
            int bucketId = random.nextInt(100);
            int total = 0, temp = 0;

            try {
                //按累计百分比确定落入的桶
                for (int i = 0; i < percents.length; ++i) {
                    float f = Float.parseFloat(percents[i]);
                    temp = (int) (f * 100.0f);
                    total += temp;
                    if (bucketId <= total - 1) {
                        return i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 获取桶的列表
     */
    public static HashMap<String, String> getBucketParams() {
        // Returns an empty map when no buckets are assigned. Otherwise it adds ABTestVersion, the
        // channel, and each label keyed by its display name (or by matchKey when there is no
        // name).
        HashMap<String, String> map = new HashMap<>();
        if (!bucketMap.isEmpty()) {
            map.put("ABTestVersion", version);
            map.put("zzcChannel", UmengUtils.getChannel());//安装渠道
            Set<String> keys = bucketMap.keySet();
            for (String key : keys) {
                String value = bucketMap.get(key);
                //名称处理
                String name = "";
                if (nameMap.containsKey(key)) {
                    name = nameMap.get(key);
                }
                if (!TextUtils.isEmpty(name)) {
                    key = name;
                }
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * 标记需要重新加载配置
     */
    public static void markNeedsRefresh(){
        // Read and cleared by getBucketForUrl, which then reloads the config.
        needsRefresh.set(true);
    }
}
