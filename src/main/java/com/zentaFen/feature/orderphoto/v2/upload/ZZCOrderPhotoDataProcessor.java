/*
 * Prepares one order's photo categories for display and upload. It walks every action and label of
 * a Category, copies category and action identifiers down onto each label, and rebuilds each
 * label's photos list in place. For each label, cached upload tasks from IOrderPhotoUploadManager
 * become UploadPhoto entries and server videos are deduplicated against them. Placeholders are
 * then filled, videos merged in, media types and statuses normalized, and the list sorted into
 * display groups. The database query needs the label's ids filled first, and sorting relies on the
 * status and media type set during normalization. collectValidPhotos and
 * findFirstUploadablePhotoIndex then read the same mutated lists to pick entries still waiting for
 * upload.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zentaFen.feature.orderphoto.model.Action;
import com.zentaFen.feature.orderphoto.model.Category;
import com.zentaFen.feature.orderphoto.model.Label;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.zentaFen.feature.orderphoto.model.UploadVideo;
import com.calneno.common.util.FileUtils;
import com.calneno.order.photo.aidl.IOrderPhotoUploadManager;
import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;

/**
 * OrderPhoto 数据处理器
 */
public class ZZCOrderPhotoDataProcessor {
    public static final String TAG = "OrderPhotoDataProcessor";
    
    /**
     * Application context, used only to open content URIs through its ContentResolver when
     * checking whether a cached file still exists; taking the application context keeps the
     * processor from holding on to an Activity.
     */
    public final Context context;
    /**
     * Fallback order id: copied into a Category that arrives without one, and used directly by
     * cleanUploadedVideos when it queries the task database.
     */
    public final String orderId;
    
    /**
     * context must be non-null, since getApplicationContext is called on it immediately.
     */
    public ZZCOrderPhotoDataProcessor(Context context, String orderId) {
        this.context = context.getApplicationContext();
        this.orderId = orderId;
    }
    
    /**
     * 处理 Category 数据
     * 1. 填充缺失的字段（categoryId, actionId, labelId等）
     * 2. 从数据库加载本地缓存照片
     * 3. 填充占位符照片
     * 4. 合并服务端视频、标准化并排序照片
     *
     * @param category Category 对象
     * @param taskManager 上传任务管理器
     * @return 处理后的 Label 列表
     */
    public List<Label> processCategory(Category category, IOrderPhotoUploadManager taskManager) {
        // A null category yields an empty list rather than null, so callers can iterate the result
        // without a check.
        if (category == null) {
            LOG.e(TAG, "Category is null");
            return new ArrayList<>();
        }
        
        // 确保 orderId 不为空（为空时使用构造时传入的orderId）
        if (TextUtils.isEmpty(category.orderId)) {
            // This writes into the caller's Category, so later steps and any later reads of
            // category.orderId see the fallback value.
            category.orderId = orderId;
        }
        
        List<Label> allLabels = new ArrayList<>();
        
        // 处理每个 Action
        if (category.actions == null || category.actions.isEmpty()) {
            LOG.d(TAG, "Actions is empty");
            return allLabels;
        }
        
        // Null actions and actions without labels add nothing to the result, but the category id
        // and name are copied onto an action before its labels are checked.
        for (Action action : category.actions) {
            if (action == null) {
                continue;
            }
            
            // 填充 Action 的字段
            action.categoryId = category.categoryId;
            action.categoryName = category.categoryName;
            
            if (action.labels == null || action.labels.isEmpty()) {
                continue;
            }
            
            // 处理每个 Label
            for (Label label : action.labels) {
                // Each label receives its category and action ids from the enclosing action; this
                // must happen before loadPhotosFromDatabase, whose query filters on
                // label.categoryId, label.actionId and label.labelId.
                if (label == null) {
                    continue;
                }
                
                // 填充 Label 的字段
                label.categoryId = action.categoryId;
                label.categoryName = action.categoryName;
                label.actionId = action.actionId;
                label.actionName = action.actionName;
                label.actionType = action.actionType;
                // section reuses the action name, so all labels of one action share one section.
                label.section = action.actionName;
                // The label name is shown only when its action has more than one label; size()
                // counts null entries too, so an action holding one label and one null still
                // yields show.
                label.showLabelName = (action.labels.size() > 1) ? "show" : "hide";
                
                // 将 Action 公共的 photoInstructions 设置到每个 Label（如果 Label 本身为空）
                if (TextUtils.isEmpty(label.photoInstructions)) {
                    // Instruction text already set on the label wins; the action's text is only a
                    // fallback.
                    label.photoInstructions = action.photoInstructions;
                }
                
                // 初始化 photos 列表（如果为 null）
                if (label.photos == null) {
                    // A non-null list is needed because the database load and the later merge add
                    // to label.photos directly.
                    label.photos = new ArrayList<>();
                }
                
                // 步骤1：从数据库加载本地缓存的照片
                if (taskManager != null) {
                    // With a null taskManager both database steps are skipped, and the label only
                    // gets placeholders and server videos.
                    loadPhotosFromDatabase(label, taskManager, category.orderId);
                }
                
                // 步骤2：清理已上传成功但仍存在于数据库中的视频（避免重复合并）
                if (taskManager != null) {
                    // Runs after the load so database-built videos are already in label.photos;
                    // removing those the server lists means mergeVideosIntoPhotos inserts the
                    // server copy as a new entry instead of only updating the database-built one.
                    cleanUploadedVideos(label, taskManager);
                }
                
                // 步骤3：填充占位符图片
                label.fillPhotos(category.orderId);
                
                // 步骤4：合并服务端视频到 photos 列表
                mergeVideosIntoPhotos(label, category.orderId, action.actionId);
                
                // 步骤5：标准化照片数据（清理空数据，修正媒体类型）
                normalizePhotos(label, category.orderId, action.actionId);
                
                // 步骤6：排序照片（占位符 -> 服务端图片 -> 服务端视频 -> 失败的图片 -> 失败的视频）
                sortPhotos(label);
                
                // 添加到结果列表
                allLabels.add(label);
            }
        }
        
        // The count includes every non-null label under a non-empty action, whatever its photo
        // count.
        LOG.d(TAG, "Processed " + allLabels.size() + " labels");
        return allLabels;
    }
    
    /**
     * 收集有效的照片列表
     * 收集时排除状态为 -2、-3 和 4 的照片
     */
    public List<UploadPhoto> collectValidPhotos(List<Label> allLabels) {
        // The result is flat, in label order and then photo order within each label; after
        // sortPhotos each label's failed images therefore come before its failed videos.
        List<UploadPhoto> validPhotos = new ArrayList<>();
        
        if (allLabels == null || allLabels.isEmpty()) {
            return validPhotos;
        }
        
        for (Label label : allLabels) {
            if (label == null || label.photos == null) {
                continue;
            }
            
            for (UploadPhoto photo : label.photos) {
                if (photo == null) {
                    continue;
                }
                
                // 排除状态为 -2、-3、4 的照片
                if (photo.status == UploadPhoto.STATUS_ADD 
                    || photo.status == UploadPhoto.STATUS_PLACEHOLDER
                    || photo.status == OrderPhotoUploadTaskState.STATE_SUCCESS) {
                    continue;
                }
                
                // Every other status is kept, including entries turned into STATE_FAIL from
                // stalled tasks, even without a path or url; findFirstUploadablePhotoIndex
                // additionally requires one of the two.
                validPhotos.add(photo);
            }
        }
        
        return validPhotos;
    }
    
    /**
     * 标准化照片数据
     * 1. 清理空数据
     * 2. 修正媒体类型（根据path/url后缀修正）
     * 3. 有 url 时将状态设为 4
     * 4. 填充缺失的字段
     */
    public final void normalizePhotos(Label label, String orderId, String actionId) {
        // Null and empty lists return early; label itself must be non-null because label.photos is
        // read first.
        if (label.photos == null || label.photos.isEmpty()) {
            return;
        }
        
        // 统计图片和视频数量
        int imageCount = 0;
        int videoCount = 0;
        // Nulls are gathered here and removed after the loop, because removing from label.photos
        // while iterating it with for-each would throw ConcurrentModificationException.
        List<UploadPhoto> photosToRemove = new ArrayList<>();
        
        for (UploadPhoto photo : label.photos) {
            if (photo == null) {
                photosToRemove.add(photo);
                continue;
            }
            
            // 跳过状态为 -2、-3 的照片
            if (photo.status == UploadPhoto.STATUS_ADD 
                || photo.status == UploadPhoto.STATUS_PLACEHOLDER) {
                // Placeholders keep their status and fields untouched and are not counted.
                continue;
            }
            
            // 修正媒体类型（根据path/url后缀修正）
            fixMediaType(photo);
            
            // 根据是否有url设置状态
            if (photo.isVideo()) {
                // A non-empty url marks the entry as uploaded whatever its previous status, so a
                // database task that already carries a success url moves to STATE_SUCCESS and
                // drops out of collectValidPhotos.
                if (!TextUtils.isEmpty(photo.url)) {
                    photo.status = OrderPhotoUploadTaskState.STATE_SUCCESS;
                }
                // 填充缺失的字段
                photo.orderId = orderId;
                // Ids are overwritten, not only filled when missing: every non-placeholder ends up
                // with this order id, the label's category and label ids, and the action id passed
                // in.
                photo.categoryId = label.categoryId;
                photo.actionId = actionId;
                photo.labelId = label.labelId;
                videoCount++;
            } else {
                // The image branch applies the same rules; the two branches differ only in which
                // counter grows, and the counts are used only for logging.
                if (!TextUtils.isEmpty(photo.url)) {
                    photo.status = OrderPhotoUploadTaskState.STATE_SUCCESS;
                }
                // 填充缺失的字段
                photo.orderId = orderId;
                photo.categoryId = label.categoryId;
                photo.actionId = actionId;
                photo.labelId = label.labelId;
                imageCount++;
            }
        }
        
        // 删除空数据
        label.photos.removeAll(photosToRemove);
        
        LOG.d(TAG, "Normalized photos - images: " + imageCount + "/" + label.getMaxPhotoCount() + 
              ", videos: " + videoCount + "/" + label.getMaxVideoCount());
    }
    
    /**
     * 修正媒体类型（根据path/url后缀和format修正）
     */
    public final void fixMediaType(UploadPhoto photo) {
        if (photo == null) {
            return;
        }
        
        // 检查是否已经正确标记为视频
        if (photo.mediaType == UploadPhoto.MEDIA_TYPE_VIDEO && "video/mp4".equals(photo.format)) {
            // Only an entry already marked video with exactly video/mp4 is left as is; a video
            // with any other format is rewritten to video/mp4 below.
            return; // 已经正确，无需修改
        }
        
        // 检查path和url是否包含视频后缀
        boolean isVideoPath = isVideoPath(photo.path);
        boolean isVideoUrl = isVideoPath(photo.url);
        // A format beginning with video/ counts as video evidence even when neither path nor url
        // has a video extension.
        boolean formatSaysVideo = !TextUtils.isEmpty(photo.format) && photo.format.startsWith("video/");
        
        // Once any source says video the entry stays video, so this method never turns a video
        // back into an image. Example: mediaType 0, format null, path /dcim/a.MOV lowercases to
        // .mov, so mediaType becomes MEDIA_TYPE_VIDEO and format video/mp4.
        if (isVideoPath || isVideoUrl || formatSaysVideo || photo.mediaType == UploadPhoto.MEDIA_TYPE_VIDEO) {
            // 是视频（或已标记为视频），修正标记
            photo.mediaType = UploadPhoto.MEDIA_TYPE_VIDEO;
            photo.format = "video/mp4";
            LOG.d(TAG, "修正媒体类型为视频: path=" + photo.path + ", url=" + photo.url);
        } else {
            // 已经是图片且有format，保持不变
            if (photo.mediaType == 0 && !TextUtils.isEmpty(photo.format)) {
                // An image with a non-empty format keeps it, so image/png survives; an image
                // without a format, or any other mediaType value, becomes 0 with image/jpeg.
                return;
            }
            photo.mediaType = 0;
            photo.format = "image/jpeg";
        }
    }
    
    /**
     * 判断路径是否为视频路径
     */
    public final boolean isVideoPath(String path) {
        // Null and empty strings are never treated as video.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Matching is on the string's ending after lowercasing with the default locale, against
        // six container extensions; a.MP4 matches while a.mp4.jpg does not.
        String lowerPath = path.toLowerCase();
        return lowerPath.endsWith(".mp4") || lowerPath.endsWith(".mov") 
            || lowerPath.endsWith(".avi") || lowerPath.endsWith(".mkv")
            || lowerPath.endsWith(".3gp") || lowerPath.endsWith(".webm");
    }
    
    /**
     * 排序照片
     * 最终展示顺序：占位符(status=-2或-3) -> 已成功上传的图片 -> 已成功上传的视频 -> 上传失败的图片 -> 上传失败的视频
     */
    public final void sortPhotos(Label label) {
        // Zero or one entry needs no reordering, and a null label or list is ignored.
        if (label == null || label.photos == null || label.photos.size() <= 1) {
            return;
        }
        
        List<UploadPhoto> photos = label.photos;
        
        // 分组列表
        List<UploadPhoto> placeholders = new ArrayList<>();  // 占位符（status 为 -2 或 -3）
        List<UploadPhoto> successfulImages = new ArrayList<>();  // 已成功上传的图片
        List<UploadPhoto> successfulVideos = new ArrayList<>();  // 已成功上传的视频
        List<UploadPhoto> failedImages = new ArrayList<>();  // 上传失败的图片
        List<UploadPhoto> failedVideos = new ArrayList<>();  // 上传失败的视频
        
        for (UploadPhoto photo : photos) {
            // Null entries go into no group, so clearing and refilling the list below drops them.
            if (photo == null) {
                continue;
            }
            
            // 占位符判断：status 为 -2 或 -3
            if (photo.status == UploadPhoto.STATUS_ADD || photo.status == UploadPhoto.STATUS_PLACEHOLDER) {
                placeholders.add(photo);
            } else {
                // isImage and isVideo are complements, so every non-placeholder lands in exactly
                // one of the four remaining groups.
                boolean isImage = !photo.isVideo();
                boolean isVideo = photo.isVideo();
                
                // 判断是否成功上传：status === 4 且有 url
                boolean isSuccess = photo.status == OrderPhotoUploadTaskState.STATE_SUCCESS 
                    && !TextUtils.isEmpty(photo.url);
                
                // Success needs both STATE_SUCCESS and a non-empty url; an entry with
                // STATE_SUCCESS but no url, or with any other status, goes to a failed group.
                // Example: an image with success status and a url goes to successfulImages, a
                // video without a url to failedVideos.
                if (isImage) {
                    if (isSuccess) {
                        successfulImages.add(photo);
                    } else {
                        failedImages.add(photo);
                    }
                } else if (isVideo) {
                    if (isSuccess) {
                        successfulVideos.add(photo);
                    } else {
                        failedVideos.add(photo);
                    }
                }
            }
        }
        
        // 清空原列表
        photos.clear();
        
        // 重新添加，按期望的顺序：
        // 占位符 -> 已成功上传的图片 -> 已成功上传的视频 -> 上传失败的图片 -> 上传失败的视频
        photos.addAll(placeholders);
        // Each group keeps the relative order it had, so the reorder is stable within groups;
        // photos is label.photos itself, so the label is reordered in place.
        photos.addAll(successfulImages);
        photos.addAll(successfulVideos);
        photos.addAll(failedImages);
        photos.addAll(failedVideos);
        
        LOG.d(TAG, "sortPhotos - placeholders: " + placeholders.size() + 
            ", serverImages: " + successfulImages.size() + 
            ", serverVideos: " + successfulVideos.size() +
            ", failedImages: " + failedImages.size() +
            ", failedVideos: " + failedVideos.size());
    }
    
    /**
     * 从数据库加载照片缓存到 label.photos
     * 文件不存在、数据不匹配或已存在的任务从数据库中移除
     */
    public final void loadPhotosFromDatabase(Label label, IOrderPhotoUploadManager taskManager, String orderId) {
        // Any exception from the query or the loop is caught at the end and logged, leaving
        // label.photos with whatever was added before the failure.
        try {
            // Tasks are filtered by the order id passed in plus the label's category, action and
            // label ids, so those fields must already be set on the label.
            List<OrderPhotoUploadTaskInfo> localPhotos = taskManager.queryTasksByFilter(
                orderId, 
                label.categoryId, 
                label.actionId, 
                label.labelId
            );
            
            if (localPhotos == null || localPhotos.isEmpty()) {
                return;
            }
            
            // photos is label.photos itself; processCategory guarantees it is non-null before
            // calling.
            List<UploadPhoto> photos = label.photos;
            int loadedCount = 0;
            
            for (OrderPhotoUploadTaskInfo localPhoto : localPhotos) {
                if (localPhoto == null) {
                    continue;
                }
                
                // 检查照片文件是否存在
                boolean exist = false;
                String photoPath = localPhoto.mPhotoPath;
                
                if (photoPath != null && photoPath.startsWith("content")) {
                    Uri uri = Uri.parse(photoPath);
                    try {
                        InputStream is = context.getContentResolver().openInputStream(uri);
                        // Opening the stream is the existence test; it is closed at once, and any
                        // exception, such as a lost permission or a deleted document, counts as
                        // missing.
                        exist = is != null;
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        LOG.d(TAG, "content:// URI not accessible: " + photoPath);
                        exist = false;
                    }
                } else if (photoPath != null && photoPath.startsWith("file://")) {
                    exist = FileUtils.isFileExists(photoPath.substring(7));
                } else {
                    exist = FileUtils.isFileExists(photoPath);
                }
                
                // A missing file cancels the task so it is not offered again; a failed cancel is
                // only logged and the record is still skipped.
                if (!exist) {
                    LOG.d(TAG, "Photo file not exists: " + photoPath);
                    try {
                        taskManager.cancelTask(localPhoto);
                    } catch (Exception e) {
                        LOG.e(TAG, "removeUploadTaskInfo failed", e);
                    }
                    continue;
                }
                
                // 将 OrderPhotoUploadTaskInfo 转换为 UploadPhoto（同时填充 Label 信息）
                UploadPhoto localImage = createPhotoFromTaskInfo(localPhoto, label, orderId);
                // null means the task carries a NEED_TOKEN marker for another order, action or
                // action type; such tasks are cancelled as well.
                if (localImage == null) {
                    // 数据不匹配，删除本地任务
                    LOG.d(TAG, "createUploadPhotoFromTaskInfo returned null, remove task: " + localPhoto.mPhotoPath);
                    try {
                        taskManager.cancelTask(localPhoto);
                    } catch (Exception e) {
                        LOG.e(TAG, "removeUploadTaskInfo failed", e);
                    }
                    continue;
                }
                
                // 检查是否已存在（可能服务端已返回）
                if (photos.contains(localImage)) {
                    LOG.d(TAG, "Photo already exists on server, remove local cache");
                    try {
                        taskManager.cancelTask(localPhoto);
                    } catch (Exception e) {
                        LOG.e(TAG, "removeUploadTaskInfo failed", e);
                    }
                } else {
                    photos.add(localImage);
                    loadedCount++;
                }
            }
            
            // loadedCount excludes cancelled and duplicate tasks, so it can be lower than the
            // query size.
            LOG.d(TAG, "Loaded " + loadedCount + "/" + localPhotos.size() + " photos from database for label: " + label.labelId);
            
        } catch (Exception e) {
            LOG.e(TAG, "loadPhotosFromDatabase failed", e);
        }
    }
    
    /**
     * 将 OrderPhotoUploadTaskInfo 转换为 UploadPhoto（同时填充 Label 信息）
     */
    public final UploadPhoto createPhotoFromTaskInfo(OrderPhotoUploadTaskInfo taskInfo, Label label, String orderId) {
        // taskInfo and label must be non-null; both are dereferenced without checks.
        UploadPhoto photo = new UploadPhoto();
        
        // 状态相关：任务状态为 2 或 0 时标记为 5，否则沿用任务状态
        if (OrderPhotoUploadTaskState.STATE_UPLOADING == taskInfo.mTaskState 
            || OrderPhotoUploadTaskState.STATE_WAITING == taskInfo.mTaskState) {
            // A task still uploading or waiting while the list is rebuilt is shown as failed,
            // which places it in the failed groups of sortPhotos and keeps it in
            // collectValidPhotos.
            photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
        } else {
            photo.status = taskInfo.mTaskState;
        }
        
        // 业务相关字段（从 Label 填充）
        photo.orderId = orderId;
        photo.categoryId = label.categoryId;
        photo.actionId = label.actionId;
        photo.labelId = label.labelId;
        
        // 时间相关
        photo.timeImport = String.valueOf(taskInfo.mPhotoImportTime);
        
        // 标识相关
        photo.id = taskInfo.mPhotoUploadId;
        
        // Token 处理：检测是否是"需要重新获取"的标记数据
        if (!TextUtils.isEmpty(taskInfo.mPhotoUploadToken)
            && !TextUtils.equals(taskInfo.mPhotoUploadToken, "token_temporary_storage")) {
            // 检测是否需要重新获取Token的标记：NEED_TOKEN_${orderId}_${actionId}_${actionType}
            if (taskInfo.mPhotoUploadToken.startsWith("NEED_TOKEN_")) {
                // 解析：NEED_TOKEN_${orderId}_${actionId}_${actionType}
                String tokenData = taskInfo.mPhotoUploadToken.substring(11);
                // substring(11) drops the eleven-character NEED_TOKEN_ prefix and the rest splits
                // on underscores; NEED_TOKEN_O1_A2_T3 gives O1, A2 and T3, and only when all three
                // equal orderId, label.actionId and label.actionType is the record kept.
                String[] parts = tokenData.split("_");
                // Parts beyond the third are ignored; fewer than three parts fall to the
                // old-format branch, which keeps the record without a token.
                if (parts.length >= 3) {
                    String tokenOrderId = parts[0];
                    String tokenActionId = parts[1];
                    String tokenActionType = parts[2];
                    
                    // 验证是否匹配当前订单的任务（必须同时匹配orderId、actionId、actionType）
                    boolean orderIdMatch = TextUtils.equals(tokenOrderId, orderId);
                    boolean actionIdMatch = TextUtils.equals(tokenActionId, label.actionId);
                    boolean actionTypeMatch = TextUtils.equals(tokenActionType, label.actionType);
                    
                    if (orderIdMatch && actionIdMatch && actionTypeMatch) {
                        // 匹配，需要重新获取 Token：清空 token
                        LOG.d(TAG, "检测到需要重新获取Token的数据（匹配成功）: " + taskInfo.mPhotoUploadToken + ", path=" + taskInfo.mPhotoPath);
                        // Clearing the token and marking it invalid keeps the record while
                        // signalling that a fresh token is needed before upload.
                        photo.token = null;
                        photo.isValidToken = false;
                    } else {
                        // 不匹配，跳过此记录
                        LOG.d(TAG, "检测到NEED_TOKEN数据但不匹配，将跳过此记录: token=" + taskInfo.mPhotoUploadToken + 
                            ", 期望orderId=" + orderId + ", actionId=" + label.actionId + ", actionType=" + label.actionType +
                            ", 实际tokenOrderId=" + tokenOrderId + ", tokenActionId=" + tokenActionId + ", tokenActionType=" + tokenActionType);
                        // 返回null，让调用者跳过此记录
                        return null;
                    }
                } else {
                    // 格式不正确，按旧格式处理（兼容旧数据）
                    LOG.d(TAG, "检测到需要重新获取Token的数据（旧格式）: " + taskInfo.mPhotoUploadToken + ", path=" + taskInfo.mPhotoPath);
                    photo.token = null;
                    photo.isValidToken = false;
                }
            } else {
                // 正常的 Token，直接使用
                photo.token = taskInfo.mPhotoUploadToken;
                // Only tokens that are non-empty, not token_temporary_storage and not
                // NEED_TOKEN_-prefixed are used; for an empty or temporary-storage value the outer
                // check is skipped and token and isValidToken keep their UploadPhoto defaults.
                photo.isValidToken = true;
            }
        }
        
        // 名称相关（从 Label 填充）
        photo.name = label.labelName;
        
        // 时间相关
        photo.timeShot = taskInfo.mPhotoTakeTime;
        
        // 地理位置相关
        photo.longitude = taskInfo.mPhotoTakeLongitude;
        photo.latitude = taskInfo.mPhotoTakeLatitude;
        photo.address = taskInfo.mPhotoTakePlace;
        
        // 文件路径相关
        photo.path = taskInfo.mPhotoPath;
        // url comes from the task's success url, so normalizePhotos later marks any task that has
        // one as STATE_SUCCESS.
        photo.url = taskInfo.mPhotoUploadSuccessUrl;
        
        // 媒体类型相关（根据数据库中的 mediaType 标记）
        if (taskInfo.mMediaType == UploadPhoto.MEDIA_TYPE_VIDEO) {
            // The stored mediaType decides first, with a stored format preferred over the default;
            // only an unknown mediaType falls back to the path extension, and then any stored
            // format is ignored.
            photo.mediaType = UploadPhoto.MEDIA_TYPE_VIDEO;
            // 优先使用数据库中保存的 format，如果没有则使用默认值
            photo.format = !TextUtils.isEmpty(taskInfo.mMediaFormat) ? taskInfo.mMediaFormat : "video/mp4";
            // 视频可能包含缩略图路径
            photo.thumbnailPath = taskInfo.mThumbnailPath;
        } else if (taskInfo.mMediaType == 0) {
            photo.mediaType = 0;
            // 优先使用数据库中保存的 format，如果没有则使用默认值
            photo.format = !TextUtils.isEmpty(taskInfo.mMediaFormat) ? taskInfo.mMediaFormat : "image/jpeg";
        } else {
            // 其他 mediaType：通过 path 判断
            if (isVideoPath(photo.path)) {
                photo.mediaType = UploadPhoto.MEDIA_TYPE_VIDEO;
                photo.format = "video/mp4";
            } else {
                photo.mediaType = 0;
                photo.format = "image/jpeg";
            }
        }
        
        return photo;
    }
    
    /**
     * 将视频数据合并到 photos 列表中
     * 根据 ID 去重，避免重复添加
     */
    public final void mergeVideosIntoPhotos(Label label, String orderId, String actionId) {
        // Nothing happens without server videos; a label with videos but a null photos list gets a
        // new empty one.
        if (label == null || label.videos == null || label.videos.isEmpty()) {
            return;
        }
        
        // 确保 photos 列表已初始化
        if (label.photos == null) {
            label.photos = new ArrayList<>();
        }
        List<UploadPhoto> photos = label.photos;
        
        // 收集已存在的视频 ID，用于去重
        java.util.Set<String> existingVideoIds = new java.util.HashSet<>();
        // Ids of video entries already in the list, including those built from the database, are
        // collected once before merging.
        for (UploadPhoto photo : photos) {
            if (photo != null && photo.isVideo() && !TextUtils.isEmpty(photo.id)) {
                existingVideoIds.add(photo.id);
            }
        }
        
        // 找到第一个非占位符（status 不为 -2、-3）照片的位置，没有则从 0 开始
        int startIndex = 0;
        // Placeholders are passed over to find where real entries begin; if the list is empty or
        // holds only placeholders, startIndex stays 0.
        for (int i = 0; i < photos.size(); i++) {
            UploadPhoto photo = photos.get(i);
            if (photo != null && photo.status != UploadPhoto.STATUS_ADD && photo.status != UploadPhoto.STATUS_PLACEHOLDER) {
                startIndex = i;
                break;
            }
        }
        
        // 从该位置开始找插入点：第一个视频的位置，没有视频则为最后一个非视频之后
        int insertIndex = startIndex;
        // insertIndex ends at the first video at or after startIndex, or just past the last
        // non-null non-video if there is none. Example: [ADD, img1, img2, vid1] gives startIndex 1
        // and insertIndex 3, so new videos go right before vid1.
        for (int i = startIndex; i < photos.size(); i++) {
            UploadPhoto photo = photos.get(i);
            if (photo == null) {
                continue;
            }
            // 找到第一个视频的位置
            if (photo.isVideo()) {
                insertIndex = i;
                break;
            }
            // 视频应该插入在图片之后
            insertIndex = i + 1;
        }
        
        // 合并视频到 photos 中
        int mergedCount = 0;
        for (UploadVideo video : label.videos) {
            if (video == null) {
                continue;
            }
            
            // 如果视频 ID 已存在，更新现有记录
            if (!TextUtils.isEmpty(video.id) && existingVideoIds.contains(video.id)) {
                // A known id only refreshes metadata on the existing entry, which keeps its
                // position, status, token and progress.
                LOG.d(TAG, "Skip duplicate video: id=" + video.id);
                // 更新现有视频照片的元数据（如地址、位置等）
                updatePhotoFromVideo(photos, video);
                continue;
            }
            
            // 创建 UploadPhoto 对象
            UploadPhoto videoPhoto = createPhotoFromVideo(video, label, orderId, actionId);
            
            // 插入到 photos 中
            photos.add(insertIndex, videoPhoto);
            // Advancing the index keeps the server videos in their original order, each inserted
            // after the previous one.
            insertIndex++;
            mergedCount++;
        }
        
        LOG.d(TAG, "Merged " + mergedCount + " videos to photos for label: " + label.labelId + " (total videos from server: " + label.videos.size() + ")");
    }
    
    /**
     * 将 UploadVideo 转换为 UploadPhoto
     */
    public final UploadPhoto createPhotoFromVideo(UploadVideo video, Label label, String orderId, String actionId) {
        // video and label must be non-null; status, token and progress are copied as given, so
        // normalizePhotos later decides success from whether videoUrl is set.
        UploadPhoto photo = new UploadPhoto();
        
        // 标记为视频
        photo.mediaType = UploadPhoto.MEDIA_TYPE_VIDEO;
        photo.format = "video/mp4";
        
        // 拷贝字段
        photo.orderId = orderId;
        photo.categoryId = label.categoryId;
        photo.actionId = actionId;
        photo.labelId = label.labelId;
        photo.id = video.id;
        photo.token = video.token;
        photo.isValidToken = video.isValidToken;
        photo.status = video.status;
        photo.progress = video.progress;
        photo.path = video.path;
        photo.url = video.videoUrl; // 视频web路径
        photo.thumbnailPath = video.thumbnailPath; // 视频缩略图(本地)
        photo.videoPicUrl = video.videoPicUrl; // 视频缩略图(服务端)
        
        // 优先展示本地封面；若本地缺失则退化到服务端封面
        if (TextUtils.isEmpty(photo.thumbnailPath) && !TextUtils.isEmpty(video.videoPicUrl)) {
            // A missing local thumbnail falls back to the server cover url, so thumbnailPath may
            // hold either a file path or a url.
            photo.thumbnailPath = video.videoPicUrl;
        }
        photo.name = video.name;
        photo.timeShot = video.timeShot;
        photo.timeImport = video.timeImport;
        photo.timeUpload = video.timeUpload;
        photo.longitude = video.longitude;
        photo.latitude = video.latitude;
        photo.address = video.address;
        photo.uploadTimeStart = video.uploadTimeStart;
        photo.uploadTimeEnd = video.uploadTimeEnd;
        
        return photo;
    }
    
    /**
     * 更新已存在的视频照片的元数据
     * 如果本地已有该视频，用服务端返回的非空数据更新其元数据（如地址、位置等）
     * 
     * @param photos 照片列表
     * @param video 服务端返回的视频对象
     */
    public final void updatePhotoFromVideo(List<UploadPhoto> photos, UploadVideo video) {
        // Without a video id no entry can be matched, so nothing changes.
        if (photos == null || video == null || TextUtils.isEmpty(video.id)) {
            return;
        }
        
        // 找到对应的本地视频照片
        for (UploadPhoto photo : photos) {
            if (photo == null || !photo.isVideo()) {
                continue;
            }
            // Only the first video entry with the same id is updated before the loop breaks; image
            // entries are never matched.
            if (TextUtils.equals(photo.id, video.id)) {
                // 使用服务端返回的非空数据，保留本地的 token、status、progress 等状态信息
                
                // 更新基本信息（如果服务端有值）
                if (!TextUtils.isEmpty(video.name)) {
                    photo.name = video.name;
                }
                if (!TextUtils.isEmpty(video.videoUrl)) {
                    photo.url = video.videoUrl;
                }
                if (!TextUtils.isEmpty(video.videoPicUrl)) {
                    photo.videoPicUrl = video.videoPicUrl;
                    // A thumbnailPath starting with / is treated as a local file and kept; an
                    // empty one or any other value, such as an earlier server url, is replaced by
                    // the new cover url.
                    if (TextUtils.isEmpty(photo.thumbnailPath) || !photo.thumbnailPath.startsWith("/")) {
                        photo.thumbnailPath = video.videoPicUrl;
                    }
                }
                
                // 更新时间和位置信息（如果服务端有值）
                if (!TextUtils.isEmpty(video.timeShot)) {
                    // Empty server values never overwrite local ones, and path, status, token and
                    // progress are never touched here.
                    photo.timeShot = video.timeShot;
                }
                if (!TextUtils.isEmpty(video.address)) {
                    photo.address = video.address;
                }
                if (!TextUtils.isEmpty(video.latitude)) {
                    photo.latitude = video.latitude;
                }
                if (!TextUtils.isEmpty(video.longitude)) {
                    photo.longitude = video.longitude;
                }
                
                LOG.d(TAG, "Updated existing video from server: id=" + video.id + ", name=" + photo.name);
                break;
            }
        }
    }
    
    /**
     * 清理已上传成功但仍存在于数据库中的视频
     * 从数据库和 photos 列表中删除与服务端视频 ID 相同的本地记录，避免重复合并
     * 
     * @param label Label 对象（包含从服务端获取的 videos）
     * @param taskManager 上传任务管理器
     */
    public final void cleanUploadedVideos(Label label, IOrderPhotoUploadManager taskManager) {
        // Runs only when the label has both server videos and photos; otherwise there is nothing
        // to compare.
        if (label == null || label.videos == null || label.videos.isEmpty() 
            || label.photos == null || label.photos.isEmpty()) {
            return;
        }
        
        // 收集从服务端获取的视频 ID
        java.util.Set<String> uploadedVideoIds = new java.util.HashSet<>();
        for (UploadVideo video : label.videos) {
            if (video != null && !TextUtils.isEmpty(video.id)) {
                uploadedVideoIds.add(video.id);
            }
        }
        
        // Server videos without ids cannot be matched, so if none has an id the method stops.
        if (uploadedVideoIds.isEmpty()) {
            return;
        }
        
        // 找到需要清理的本地视频照片
        List<UploadPhoto> photosToRemove = new ArrayList<>();
        for (UploadPhoto photo : label.photos) {
            if (photo == null || !photo.isVideo()) {
                continue;
            }
            // 如果本地视频 ID 在服务端返回的列表中，说明已上传成功，需要清理
            if (!TextUtils.isEmpty(photo.id) && uploadedVideoIds.contains(photo.id)) {
                photosToRemove.add(photo);
                LOG.d(TAG, "Found uploaded video in database, will remove: id=" + photo.id);
            }
        }
        
        if (photosToRemove.isEmpty()) {
            return;
        }
        
        // 从 photos 列表中移除
        for (UploadPhoto photo : photosToRemove) {
            // remove relies on UploadPhoto's equality and drops the first equal element for each
            // collected entry.
            label.photos.remove(photo);
        }
        
        // 从数据库中删除
        try {
            // The query uses the processor's orderId field together with the label's ids, and
            // tasks are then matched by mPhotoUploadId against the server ids.
            List<OrderPhotoUploadTaskInfo> localPhotos = taskManager.queryTasksByFilter(
                orderId, 
                label.categoryId, 
                label.actionId, 
                label.labelId
            );
            
            if (localPhotos != null) {
                for (OrderPhotoUploadTaskInfo localPhoto : localPhotos) {
                    if (localPhoto == null) {
                        continue;
                    }
                    // 通过 photoUploadId 匹配
                    String photoUploadId = localPhoto.mPhotoUploadId;
                    if (!TextUtils.isEmpty(photoUploadId) && uploadedVideoIds.contains(photoUploadId)) {
                        taskManager.cancelTask(localPhoto);
                        LOG.d(TAG, "Removed uploaded video from database: id=" + photoUploadId);
                    }
                }
            }
        } catch (Exception e) {
            // One catch covers the query and every cancelTask, so an exception stops the remaining
            // cancels in this pass while the in-memory removals above stay done.
            LOG.e(TAG, "Failed to clean uploaded videos from database", e);
        }
        
        LOG.d(TAG, "Cleaned " + photosToRemove.size() + " uploaded videos from photos for label: " + label.labelId);
    }
    
    /**
     * 查找第一个可上传照片的位置（action, label, photo的索引）
     * @return 如果找到返回 int[3]{actionIndex, labelIndex, photoIndex}，否则返回 null
     */
    public int[] findFirstUploadablePhotoIndex(List<Action> actions) {
        // Scans actions, then labels, then photos in list order and returns the first hit, so with
        // sorted lists a failed image is found before a failed video of the same label.
        if (actions == null || actions.isEmpty()) {
            return null;
        }
        
        for (int actionIndex = 0; actionIndex < actions.size(); actionIndex++) {
            Action action = actions.get(actionIndex);
            if (action == null || action.labels == null || action.labels.isEmpty()) {
                continue;
            }
            
            for (int labelIndex = 0; labelIndex < action.labels.size(); labelIndex++) {
                Label label = action.labels.get(labelIndex);
                if (label == null || label.photos == null || label.photos.isEmpty()) {
                    continue;
                }
                
                for (int photoIndex = 0; photoIndex < label.photos.size(); photoIndex++) {
                    UploadPhoto photo = label.photos.get(photoIndex);
                    if (photo == null) {
                        continue;
                    }
                    
                    // 跳过状态为 -2、-3、4 的照片
                    if (photo.status == UploadPhoto.STATUS_ADD
                        || photo.status == UploadPhoto.STATUS_PLACEHOLDER
                        || photo.status == OrderPhotoUploadTaskState.STATE_SUCCESS) {
                        continue;
                    }
                    
                    // 找到可上传的照片
                    if (!TextUtils.isEmpty(photo.path) || !TextUtils.isEmpty(photo.url)) {
                        // The status filter alone is not enough: the entry also needs a path or
                        // url. Example: a failed image at position 2 in the first label of action
                        // 1 returns {1, 0, 2}; indices count null entries too, so they index the
                        // same lists directly.
                        return new int[]{actionIndex, labelIndex, photoIndex};
                    }
                }
            }
        }
        
        // null means no entry qualifies, which includes a null or empty actions list.
        return null;
    }
}
