/*
 * Keeps an upload counter in an AtomicInteger and turns it into a whole-number percentage of a
 * total. It also scans label and photo lists for failed, finished or still-pending photos. Callers
 * raise the counter with incrementProgress or addProgress as uploads complete, then ask
 * calculatePercent for the share of a given total; calculateMapPercent takes that total from a
 * photo map's size instead. The three list scans read only each photo's status. They skip null
 * labels, labels without a photo list and null photos.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import com.zentaFen.feature.orderphoto.model.Label;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 订单照片批量上传进度计算器
 * 
 * 使用 AtomicInteger 保证线程安全和高效并发
 * 
 * 使用方式：
 * - 批量上传开始：ZZCOrderPhotoProgressCalculator calculator = new ZZCOrderPhotoProgressCalculator();
 * - 增加计数：calculator.incrementProgress()
 * - 计算进度：int progress = calculator.calculatePercent(totalCount)
 */
public class ZZCOrderPhotoProgressCalculator {
    
    /**
     * 上传文件计数器（使用 AtomicInteger 实现线程安全和高效并发）
     */
    public final AtomicInteger progress = new AtomicInteger(0);
    
    /**
     * 增加进度计数
     */
    public void incrementProgress() {
        progress.incrementAndGet();
    }
    
    /**
     * 增加进度计数（指定增加值）
     * 
     * @param delta 要增加的进度值
     */
    public void addProgress(int delta) {
        // Adds delta with no bounds, so a negative delta lowers the count and can take it below
        // zero; only calculatePercent clamps, and only at the upper end.
        progress.addAndGet(delta);
    }
    
    /**
     * 获取当前计数
     * 
     * @return 当前计数
     */
    public int getProgress() {
        return progress.get();
    }
    
    /**
     * 设置进度
     * 
     * @param value 设置的进度值
     */
    public void setProgress(int value) {
        progress.set(value);
    }
    
    /**
     * 重置进度
     */
    public void resetProgress() {
        progress.set(0);
    }
    
    /**
     * 计算上传进度百分比
     * 
     * 根据当前计数和总文件数计算百分比
     * 
     * @param totalCount 文件总数
     * @return 进度百分比 (0-100)，总数无效时返回 -1
     */
    public int calculatePercent(int totalCount) {
        // A zero or negative total returns -1 before any division, so callers must read -1 as no
        // percentage rather than 0%.
        if (totalCount <= 0) {
            return -1;  // 无效总数
        }
        
        int current = progress.get();
        // 如果计数器超过总数，重置为总数（保护机制）
        if (current > totalCount) {
            // The clamp writes back into the shared counter, so later reads see it too: a count of
            // 12 with a total of 10 becomes 10 and yields 100.
            progress.set(totalCount);
            current = totalCount;
        }
        
        // Integer division truncates: 2 of 3 gives 200 / 3 = 66, and 100 comes out only when
        // current equals total. The product is int arithmetic and stays in range only while
        // current is below 21,474,837.
        return (current * 100) / totalCount;
    }
    
    /**
     * 计算上传进度百分比（从 Map 中获取总数）
     * 
     * @param photoDic 照片上传状态字典（用于获取总数）
     * @return 进度百分比 (0-100)，字典为 null 时返回 -1
     */
    public int calculateMapPercent(ConcurrentMap<String, UploadPhoto> photoDic) {
        if (photoDic == null) {
            return -1;
        }
        // The map's entry count is the total, so an empty map gives size 0 and thus -1.
        return calculatePercent(photoDic.size());
    }

    /**
     * 检查是否存在状态为 5 的文件
     * 
     * @param labelList 标签列表
     * @return 如果存在状态为 5 的文件，返回 true；否则返回 false
     */
    public boolean hasStatusFivePhoto(List<Label> labelList) {
        if (labelList == null || labelList.isEmpty()) {
            return false;
        }

        for (Label label : labelList) {
            if (label == null || label.photos == null) {
                continue;
            }
            for (UploadPhoto photo : label.photos) {
                // Returns at the first photo whose status equals STATE_FAIL, searching labels in
                // list order.
                if (photo != null && photo.status == OrderPhotoUploadTaskState.STATE_FAIL) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 所有照片的状态都为 4 或 -2 时返回 true；列表为空时返回 false
     */
    public boolean allPhotosFinished(List<Label> labelList) {
        // A null or empty list gives false, but a non-empty list whose labels hold no photos gives
        // true, since no photo fails the test.
        if (labelList == null || labelList.isEmpty()) return false;

        for (Label label : labelList) {
            if (label == null || label.photos == null) continue;
            for (UploadPhoto photo : label.photos) {
                if (photo == null) continue;
                // Finished means status STATUS_ADD or STATE_SUCCESS; the first photo with any
                // other status ends the scan with false.
                if (photo.status != UploadPhoto.STATUS_ADD && photo.status != OrderPhotoUploadTaskState.STATE_SUCCESS) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 统计状态既不是 4 也不是 -2 的照片数量
     */
    public int countUploadingPhotos(List<Label> labelList) {
        int uploadingCount = 0;
        // A null or empty list counts as zero pending photos.
        if (labelList == null || labelList.isEmpty()) return uploadingCount;

        for (Label label : labelList) {
            if (label == null || label.photos == null) continue;
            for (UploadPhoto photo : label.photos) {
                if (photo == null) continue;
                // This is the complement of the test in allPhotosFinished, so for a non-empty list
                // that method returns true exactly when this count is 0.
                if (photo.status != OrderPhotoUploadTaskState.STATE_SUCCESS && photo.status != UploadPhoto.STATUS_ADD) {
                    uploadingCount++;
                }
            }
        }

        return uploadingCount;
    }

}
