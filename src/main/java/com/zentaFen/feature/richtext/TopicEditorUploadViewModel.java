/*
 * Tracks the images placed in a rich-text topic editor and uploads them to the server in multipart
 * batches. It keeps an upload status on each item and posts one-shot status messages through
 * LiveData. uploadImages registers items in editedImages, sends one request per batch, and records
 * the resulting UploadAttempt under every item's editor id in pendingAttempts. Network callbacks
 * finish an attempt through failAttempt or applyResponse, and cancellation goes through
 * abortAttempt. detachAttempt marks an attempt finished, so each attempt is settled at most once,
 * whichever of response, error or cancel comes first. The maps and the counter are guarded by
 * lock, while network cancels and LiveData posts run outside it.
 */
package com.zentaFen.feature.richtext;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.feature.richtext.model.EditItem;
import com.zentaFen.feature.richtext.model.ImageItem;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public final class TopicEditorUploadViewModel extends ViewModel {

    public static final String imageUploadPath = "/v2/?m=api/group/topic/img_upload";

    /**
     * Guards editedImages, pendingAttempts, changeCounter and each attempt's finished flag;
     * detachAttempt and abortAttempt rely on their callers already holding it.
     */
    public final Object lock = new Object();
    public final MutableLiveData<Change> changes = new MutableLiveData<>();
    /**
     * Incremented under lock in postMessage, so every Change gets a distinct, increasing sequence
     * even when the message is identical.
     */
    public long changeCounter;

    /**
     * Editor item id to the ImageItem instance whose status is tracked; reuseCachedItems hands
     * these same instances back so upload state survives a rebuilt editor list.
     */
    public final Map<String, ImageItem> editedImages = new HashMap<>();
    // editorItemId -> 正在进行的上传
    public final Map<String, UploadAttempt> pendingAttempts = new HashMap<>();

    public static final class Change {
        public final long sequence;
        @Nullable public String message;

        public Change(long sequence, @Nullable String message) {
            this.sequence = sequence;
            this.message = message;
        }

        public long getSequence() {
            return sequence;
        }

        /**
         * 取出提示信息，取出后清空，保证只显示一次
         */
        @Nullable
        public synchronized String consumeMessage() {
            String value = message;
            message = null;
            return value;
        }
    }

    public void observeChanges(@NonNull LifecycleOwner owner, @NonNull Observer<Change> observer) {
        changes.observe(owner, observer);
    }

    @NonNull
    public ArrayList<EditItem> reuseCachedItems(@Nullable List<EditItem> items) {
        ArrayList<EditItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }

        synchronized (lock) {
            for (EditItem item : items) {
                if (!(item instanceof ImageItem)) {
                    result.add(item);
                    continue;
                }

                ImageItem imageItem = (ImageItem) item;
                String key = imageItem.getEditorItemId();
                ImageItem cached = editedImages.get(key);
                if (cached == null) {
                    editedImages.put(key, imageItem);
                    cached = imageItem;
                }
                result.add(cached);
            }
        }
        return result;
    }

    public static final class UploadAttempt {
        public final RequestCall call;
        public final ArrayList<ImageItem> items;
        public final boolean hadMissingFiles;
        /**
         * Set only by detachAttempt and never cleared, which is what makes a second detach return
         * false.
         */
        public boolean finished;

        public UploadAttempt(RequestCall call, List<ImageItem> items, boolean missing) {
            this.call = call;
            // Copied so later changes to the caller's list do not alter which items this attempt
            // settles.
            this.items = new ArrayList<>(items);
            this.hadMissingFiles = missing;
        }
    }

    /**
     * 按图片名把服务端返回的图片与提交的图片一一对应，没有对应的位置为 null
     */
    @NonNull
    public static List<ImageItem> matchUploadedImages(
            @NonNull List<ImageItem> submitted,
            @Nullable List<ImageItem> server) {
        ArrayList<ImageItem> result = new ArrayList<>(submitted.size());
        // Marks server entries already paired, so one returned image cannot match two submitted
        // ones. For example, submitted names [a, b, a] and server [a, a] give [server0, null,
        // server1].
        boolean[] used = server == null ? null : new boolean[server.size()];

        for (ImageItem item : submitted) {
            ImageItem match = null;
            if (server != null) {
                for (int i = 0; i < server.size(); i++) {
                    ImageItem candidate = server.get(i);
                    if (!used[i] && candidate != null && sameImageName(item.getImageName(), candidate.getImageName())) {
                        used[i] = true;
                        match = candidate;
                        break;
                    }
                }
            }
            result.add(match);
        }
        return result;
    }

    public static boolean sameImageName(@Nullable String left, @Nullable String right) {
        // A null or empty submitted name never matches, even when the server name is also empty.
        return left != null && !left.isEmpty() && left.equals(right);
    }

    public void cancelUploads() {
        cancelAllAttempts(true);
    }

    public final void cancelAllAttempts(boolean notify) {
        Set<RequestCall> calls = new HashSet<>();
        synchronized (lock) {
            // Iterates over a set copy because one attempt sits under several keys, and
            // abortAttempt removes keys from the map during the loop.
            for (UploadAttempt attempt : new HashSet<>(pendingAttempts.values())) {
                if (!attempt.finished) {
                    abortAttempt(attempt);
                    calls.add(attempt.call);
                }
            }
        }
        // Network calls are cancelled after the lock is released; their callbacks then find the
        // attempt already finished and return early.
        for (RequestCall call : calls) {
            call.cancel();
        }
        // Only posts a refresh when something was actually cancelled, and it carries no text.
        if (notify && !calls.isEmpty()) {
            postMessage(null);
        }
    }

    /**
     * 标记上传结束并从队列移除，已结束过则返回 false
     */
    public final boolean detachAttempt(@NonNull UploadAttempt attempt) {
        if (attempt.finished) {
            return false;
        }
        attempt.finished = true;
        for (ImageItem item : attempt.items) {
            String key = item.getEditorItemId();
            // The identity check leaves alone a key that a newer attempt has since taken over.
            if (pendingAttempts.get(key) == attempt) {
                pendingAttempts.remove(key);
            }
        }
        return true;
    }

    public final void abortAttempt(@NonNull UploadAttempt attempt) {
        if (!detachAttempt(attempt)) {
            return;
        }
        for (ImageItem item : attempt.items) {
            // Only items still at status 1 are moved to status 2; items already settled keep their
            // status.
            if (item.getUploadStatus() == 1) {
                item.setUploadStatus(2);
            }
        }
    }

    public final void failAttempt(@NonNull UploadAttempt attempt) {
        synchronized (lock) {
            if (!detachAttempt(attempt)) {
                return;
            }
            for (ImageItem item : attempt.items) {
                item.setUploadStatus(2);
            }
        }
        postMessage("上传图片失败");
    }

    public final void applyResponse(@NonNull UploadAttempt attempt,
                                    @Nullable Response<List<ImageItem>> response) {
        String message;
        synchronized (lock) {
            if (!detachAttempt(attempt)) {
                return;
            }
            List<ImageItem> images = response != null && response.getCode() == 0
                    ? response.getData() : null;
            List<ImageItem> matches = matchUploadedImages(attempt.items, images);

            int uploaded = 0;
            for (int i = 0; i < attempt.items.size(); i++) {
                ImageItem item = attempt.items.get(i);
                ImageItem server = matches.get(i);
                if (server == null) {
                    item.setUploadStatus(2);
                } else {
                    item.setImageName(server.getImageName());
                    item.setContent(server.getContent());
                    item.setUploadStatus(3);
                    uploaded++;
                }
            }

            // Example: three submitted, two matched → partial message. If all three match but some
            // files were missing locally, the partial message is used as well.
            if (uploaded == attempt.items.size() && !attempt.hadMissingFiles) {
                message = "上传图片成功";
            } else if (uploaded > 0) {
                message = "部分图片上传失败，请重试";
            } else {
                message = "上传图片失败";
            }
        }
        postMessage(message);
    }

    public void cancelItemUpload(@Nullable ImageItem item) {
        if (item == null) {
            return;
        }
        RequestCall call = null;
        synchronized (lock) {
            String key = item.getEditorItemId();
            // The item is forgotten even when no upload is pending for it.
            editedImages.remove(key);
            UploadAttempt attempt = pendingAttempts.get(key);
            if (attempt != null && !attempt.finished) {
                // Aborts the whole attempt, so the other items in the same request are also moved
                // from status 1 to status 2 and the shared call is cancelled.
                abortAttempt(attempt);
                call = attempt.call;
            }
        }
        if (call != null) {
            call.cancel();
            postMessage("图片上传已取消，请重试未完成的图片");
        }
    }

    public boolean hasPendingUploads() {
        synchronized (lock) {
            return !pendingAttempts.isEmpty();
        }
    }

    public boolean isUploading(@Nullable ImageItem item) {
        if (item == null) {
            return false;
        }
        synchronized (lock) {
            return pendingAttempts.containsKey(item.getEditorItemId());
        }
    }

    @Override
    public void onCleared() {
        reset();
        super.onCleared();
    }

    public final void postMessage(@Nullable String message) {
        Change change;
        synchronized (lock) {
            // LiveData.postValue delivers on the main thread; several posts made before it runs
            // reach observers only as the latest Change.
            change = new Change(++changeCounter, message);
        }
        changes.postValue(change);
    }

    public void reset() {
        // Cancels without a notification, because reset also runs from onCleared when no observer
        // should be refreshed.
        cancelAllAttempts(false);
        synchronized (lock) {
            editedImages.clear();
        }
    }

    /**
     * 上传还没有在上传中的图片，本地文件不存在的直接标记为失败
     *
     * @return 是否发起了上传请求
     */
    public boolean uploadImages(@Nullable List<ImageItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        ArrayList<ImageItem> toUpload = new ArrayList<>();
        boolean hadMissingFiles;
        synchronized (lock) {
            hadMissingFiles = false;
            for (ImageItem item : items) {
                if (item == null) {
                    continue;
                }
                String key = item.getEditorItemId();
                // Every non-null item is cached here, including ones that are skipped below.
                editedImages.put(key, item);
                // Items already in a pending attempt are left alone so they are never sent twice.
                if (pendingAttempts.containsKey(key)) {
                    continue;
                }
                String path = item.getImagePath();
                // A null path is checked as an empty path, which is never a file, so the item is
                // marked status 2.
                if (!new File(path == null ? "" : path).isFile()) {
                    item.setUploadStatus(2);
                    hadMissingFiles = true;
                    continue;
                }
                item.setUploadStatus(1);
                toUpload.add(item);
            }
        }
        if (toUpload.isEmpty()) {
            // A null message still posts a Change so observers redraw the statuses that were just
            // set.
            postMessage(hadMissingFiles ? "上传图片失败" : null);
            return false;
        }
        PostFormBuilder builder = IOkHttpUtils.post();
        for (int i = 0; i < toUpload.size(); i++) {
            File file = new File(toUpload.get(i).getImagePath());
            // Form fields are numbered from one: file1, file2, … in toUpload order, and that order
            // is also attempt.items order.
            builder.addFile("file" + (i + 1), file.getName(), file);
        }
        RequestCall call = builder.url(NetConfig.getBaseUrl() + imageUploadPath).build();
        call.setCallbackInMainThread(true);
        final UploadAttempt attempt = new UploadAttempt(call, toUpload, hadMissingFiles);
        // The attempt is registered before execute so that isUploading, cancellation and the
        // callbacks can find it as soon as the request is in flight.
        synchronized (lock) {
            for (ImageItem item : toUpload) {
                pendingAttempts.put(item.getEditorItemId(), attempt);
            }
        }
        postMessage(null);
        try {
            call.execute(new ResponseCallback<List<ImageItem>>() {
                @Override
                public void onError(Call requestCall, Exception error, int id) {
                    failAttempt(attempt);
                }

                @Override
                public void onResponse(Response<List<ImageItem>> response, int id) {
                    applyResponse(attempt, response);
                }
            });
            return true;
        } catch (RuntimeException exception) {
            // A synchronous failure to start the request settles the attempt the same way as a
            // network error.
            failAttempt(attempt);
            return false;
        }
    }
}
