/*
 * Renders one row per Label, each with a title, optional notes and sample-image links, and a
 * three-column grid of that label's photos backed by PhotoAdapter. Every row holder observes label
 * events from an OrderPhotoLabelDataViewModel scoped to the hosting activity, so all rows share
 * one instance. Each row filters those events by category, action and label id before editing its
 * own label's photo list in place. Tapping the grid's add entry asks the view model to start an
 * import limited to the remaining slot count, and tapping a photo opens the media viewer. The
 * context must be a FragmentActivity, since holders cast it when binding to the view model.
 */
package com.zentaFen.feature.orderphoto.upload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.mediaviewer.MediaViewerData;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItem;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItemType;
import com.zentaFen.feature.mediaviewer.MediaViewerPluginActivity;
import com.zentaFen.feature.orderphoto.model.Label;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionObserver;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单照片上传 Adapter
 */
public class OrderPhotoUploadAdapter extends BaseRecyclerAdapter<Label> {
    /**
     * Tag set on every photo viewer item through setFrom, marking items opened from this screen.
     */
    public static final String VIEWER_SOURCE = "order_photo_viewer";

    public OrderPhotoUploadAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so an adapter with no data set draws nothing
        // instead of failing.
        if (dataList == null || dataList.isEmpty()) {
            return 0;
        }
        return dataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_order_photo_upload, parent, false);
        // The shared item click listener is handed to each holder; the holder itself separately
        // listens to taps inside its own photo grid.
        return new UploadHolder(itemView, itemClickListener);
    }

    /**
     * Implements OnItemClickListener so it receives taps from its inner PhotoAdapter, and keeps
     * the bound Label in a field that bindData replaces each time the holder is reused.
     */
    public static class UploadHolder extends BaseRecyclerHolder<Label>
            implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
        public final int spanCount = 3;
        public final int spacing; //左右间隔

        public TextView titleTv;
        public TextView descTv;
        public TextView legendTv;
        public RecyclerView recyclerView;
        public PhotoAdapter photoAdapter;

        public OrderPhotoLabelDataViewModel viewModel;
        public Label label;
        /**
         * Batch id of the last add event this holder handled, used to drop a repeated delivery of
         * the same batch.
         */
        public String lastBatchId;

        /**
         * Held in a field so the same observer instance is the one registered in observeViewModel.
         */
        public final ActionObserver<Label> labelObserver = entity -> onLabelAction(entity);

        public UploadHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView, clickListener);
            // Half of the screen width left over after 330dp of content; on a 1080px screen at 3x
            // density this is (1080 - 990) / 2 = 45px.
            spacing = (ScreenUtils.getDisplayMetrics().widthPixels - SizeUtils.dp2px(330)) / 2;
        }

        @Override
        public void initView() {
            titleTv = (TextView) findViewById(R.id.titleTv);
            descTv = (TextView) findViewById(R.id.tv_desc);
            legendTv = (TextView) findViewById(R.id.tv_legend);
            descTv.setOnClickListener(this);
            legendTv.setOnClickListener(this);
            recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
            recyclerView.setLayoutManager(layoutManager);
            // Shifts each grid cell right by its column index times spacing / spanCount; with
            // spacing 45 the three columns move by 0, 15 and 30 px. Views not yet bound report
            // position -1 and get no offset.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    if (position >= 0) {
                        int columnPosition = (position) % spanCount;
                        outRect.left = columnPosition * spacing / spanCount;
                    }
                }
            });
            photoAdapter = new PhotoAdapter(getContext());
            photoAdapter.setOnItemClickListener(this);

            recyclerView.setAdapter(photoAdapter);
            // Observing here, once per holder creation, and not in bindData avoids registering
            // another observer on every rebind.
            observeViewModel();
        }

        private void observeViewModel() {
            // Both calls use the activity as scope and lifecycle owner, so every holder shares one
            // view model and each observer stays registered until the activity is destroyed, even
            // after its holder is recycled.
            viewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(OrderPhotoLabelDataViewModel.class);
            viewModel.getLabelEvents().observe((FragmentActivity) getContext(), labelObserver);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_desc) { //拍摄须知
                showDescDialog();
            } else if (v.getId() == R.id.tv_legend) { //查看示例图
                showLegendImages();
            }
        }

        /**
         * Reads the bound label, so it must run after bindData. The dialog is given a sample-image
         * link only when the label has legend images; without a listener the dialog hides that
         * link.
         */
        public final void showDescDialog() {
            UploadPicDescDialog dialog = new UploadPicDescDialog(getContext());
            dialog.setLabel(label);
            if (null != label.labelLegendImgs && !label.labelLegendImgs.isEmpty()) {
                dialog.setLegendClickListener(this::onLegendClick);
            }
            dialog.show();
        }

        public final void onLegendClick(View view) {
            showLegendImages();
        }

        /**
         * Does nothing when the label has no legend images. Each image becomes a viewer item keyed
         * by the absolute hash code of its title, and the viewer opens at the first image.
         */
        public final void showLegendImages() {
            List<Label.LabelLegendImg> legendImgs = label.labelLegendImgs;
            if (null == legendImgs || legendImgs.size() < 1) {
                return;
            }
            List<MediaViewerDataItem> list = new ArrayList<>();
            for (int i = 0; i < legendImgs.size(); i++) {
                Label.LabelLegendImg legendImg = legendImgs.get(i);
                MediaViewerDataItem item = new MediaViewerDataItem(MediaViewerDataItemType.IMAGE,
                        String.valueOf(Math.abs(legendImg.title.hashCode())), legendImg.imageUrl, null, legendImg.title);
                list.add(item);
            }
            MediaViewerData viewerData = new MediaViewerData(null, null, list, 0);
            MediaViewerPluginActivity.start(getContext(), viewerData);
        }


        @Override
        public void onItemClick(View view, int position, Object... objects) {
            // Taps are ignored when the list is empty or the position lies past its end, as can
            // happen if the list changed after the tap was dispatched.
            List<UploadPhoto> data = photoAdapter.getDataList();
            if (null == data || data.size() < 1) {
                return;
            }
            if (position >= data.size()) {
                return;
            }
            UploadPhoto item = data.get(position);
            if (photoAdapter.isAddPosition(position)) { //添加图片
                // Remaining slots are the maximum minus every entry except the add entry: with a
                // maximum of 9 and 4 photos plus the add entry, the limit is 9 - (5 - 1) = 5.
                uploadPhoto(item, label.getMaxPhotoCount() - (data.size() - 1));
            } else { //图片查看器
                openPhotoViewer(data, position);
            }
        }

        /**
         * Refuses while an import is running, and forces the camera only when actionId is "1" and
         * categoryId is "1" or "2"; imported photos come back as label events handled in
         * onLabelAction.
         */
        public final void uploadPhoto(UploadPhoto photo, int limit) {
            if (viewModel != null && viewModel.isImporting()) {
                ToastUtils.showShort("图片导入中，请稍候");
                return;
            }
            boolean forceCamera = "1".equals(photo.actionId) && ("1".equals(photo.categoryId)
                    || "2".equals(photo.categoryId));
            viewModel.configureImport((Activity) getContext(), photo, limit, forceCamera, true);
        }

        @Override
        public void bindData(Context context, int position, Label label) {
            // The label is stored first because the click handlers and onLabelAction all read this
            // field.
            this.label = label;
            titleTv.setText(label.labelName);
            // The notes link needs both a title and content, since the title is its text and the
            // content fills the dialog.
            if (TextUtils.isEmpty(label.labelDescTitle) || TextUtils.isEmpty(label.labelDescContent)) {
                descTv.setVisibility(View.GONE);
            } else {
                descTv.setText(label.labelDescTitle);
                descTv.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(label.labelLegendTitle) || null == label.labelLegendImgs || label.labelLegendImgs.size() <= 0) {//无示例图标题时隐藏此项
                legendTv.setVisibility(View.GONE);
            } else {
                legendTv.setText(label.labelLegendTitle);
                legendTv.setVisibility(View.VISIBLE);
            }
            // The grid gets the label's own photo list, so the in-place edits in onLabelAction
            // appear after notifyDataSetChanged without calling setDataList again.
            photoAdapter.setDataList(label.photos);
        }

        /**
         * Only events of type 2 carrying a Label with the same category, action and label id as
         * the bound row are handled, and a holder with no bound label ignores all events. Event 1
         * adds photos, event 2 removes them.
         */
        public final void onLabelAction(ActionEntity action) {
            if (null != action && null != label && 2 == action.type) {
                Label labelEntity = (Label) action.value;
                if (TextUtils.equals(labelEntity.categoryId, label.categoryId)
                        && TextUtils.equals(labelEntity.actionId, label.actionId)
                        && TextUtils.equals(labelEntity.labelId, label.labelId)) { //标签一致
                    int event = labelEntity.eventId;
                    if (1 == event) { //添加图片
                        List<UploadPhoto> photos = labelEntity.photos;
                        if (null == photos || photos.isEmpty()) {
                            return;
                        }
                        //跳过已处理过的批次
                        if (!TextUtils.isEmpty(labelEntity.tempNote) && TextUtils.equals(labelEntity.tempNote, lastBatchId)) {
                            return;
                        }
                        // When markKeySeen returns false the event is dropped, but its batch id is
                        // still recorded so the local check above stops later repeats; with no
                        // view model the event proceeds.
                        if (null != viewModel && !viewModel.markKeySeen(labelEntity.tempNote)) {
                            if (!TextUtils.isEmpty(labelEntity.tempNote)) {
                                lastBatchId = labelEntity.tempNote;
                            }
                            return;
                        }
                        if (!TextUtils.isEmpty(labelEntity.tempNote)) {
                            lastBatchId = labelEntity.tempNote;
                        }
                        // New photos go in front of the last entry, so an add entry at the end
                        // stays last. With a maximum of 9 and 7 photos plus the add entry, adding
                        // 2 makes 10 entries, so the trailing entry is removed and 9 photos
                        // remain.
                        int index = label.photos.size() - 1;
                        label.photos.addAll(index, labelEntity.photos);
                        if (label.photos.size() > label.getMaxPhotoCount()) {
                            label.photos.remove(label.photos.size() - 1); //删除+号标签
                        }
                        photoAdapter.notifyDataSetChanged();
                    } else if (2 == event) { //删除图片
                        List<UploadPhoto> photos = labelEntity.photos;
                        if (null == photos || photos.size() < 1) {
                            return;
                        }
                        // The order id is read before removal so the replacement add entry can
                        // carry it.
                        String orderId = labelEntity.photos.get(0).orderId;
                        // removeAll matches photos by equals; when nothing matched, no add entry
                        // is appended and nothing is redrawn.
                        if (label.photos.removeAll(labelEntity.photos)) {
                            int lastIndex = label.photos.size() - 1;
                            // An add entry (status -2) is appended when the list is now empty or
                            // no longer ends with one, for example after deleting from a label
                            // that was full; it copies the order, category, action and label ids.
                            if (lastIndex < 0 || label.photos.get(lastIndex).status != -2) {
                                UploadPhoto newPhoto = UploadPhoto.createAddButton(labelEntity); //补充+号
                                newPhoto.orderId = orderId;
                                newPhoto.categoryId = labelEntity.categoryId;
                                newPhoto.actionId = labelEntity.actionId;
                                newPhoto.labelId = labelEntity.labelId;
                                label.photos.add(newPhoto);
                            }
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        /**
         * Add entries (status -2) are left out of the viewer list while position is passed on
         * unchanged, so it points at the tapped photo only while skipped entries come after it.
         * Each item shows the remote url when present, else the local path, and carries the
         * photo's metadata with deletion allowed.
         */
        public final void openPhotoViewer(List<UploadPhoto> photos, int position) {
            if (null == photos || photos.size() < 1) {
                return;
            }
            List<MediaViewerDataItem> list = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                UploadPhoto photo = photos.get(i);
                if (photo.status == -2) {
                    continue;
                }
                String key = photo.getUniqueKey();
                String path = !TextUtils.isEmpty(photo.url) ? photo.url : photo.path;
                MediaViewerDataItem item = new MediaViewerDataItem(MediaViewerDataItemType.IMAGE, key, null, null, path);
                item.setFrom(VIEWER_SOURCE);
                MediaViewerDataItem.Exif exif = new MediaViewerDataItem.Exif();
                exif.id = photo.timeImport;
                exif.path = photo.path;
                exif.url = photo.url;
                exif.name = photo.getName();
                exif.timeShot = photo.timeShot;
                exif.longitude = photo.longitude;
                exif.latitude = photo.latitude;
                exif.address = photo.address;
                exif.canDelete = true;
                item.setExif(exif);
                list.add(item);
            }
            MediaViewerData viewerData = new MediaViewerData(null, null, list, position);
            MediaViewerPluginActivity.start(getContext(), viewerData);
        }
    }
}
