/*
 * Backs a RecyclerView rich-text editor whose rows are text items and image items, picking a text
 * holder or an image holder from each item's type ordinal. Text holders report focus and each text
 * change to an OnItemClickListener2, which can pass them back through setFocusedItem and
 * updateItemContent. The adapter keeps the focused EditText and TextItem as shared state.
 * deleteItem removes a row, merges two text items that would become neighbours, and drops the
 * stored focus if its item is gone. Image holders size each picture from its decoded bounds before
 * Glide loads it, and retry while the file cannot be read yet.
 */
package com.zentaFen.feature.richtext;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.richtext.model.EditItem;
import com.zentaFen.feature.richtext.model.ImageItem;
import com.zentaFen.feature.richtext.model.TextItem;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

class XRichEditorAdapter extends BaseRecyclerAdapter<EditItem> {

    /**
     * Adds text-row callbacks to the base click listener; TextHolder wires them only when the
     * listener it receives implements this interface.
     */
    public interface OnItemClickListener2 extends OnItemClickListener {
        void onItemFocused(EditText editText, TextItem textItem, Object... extras);

        void onItemTextChanged(EditText editText, TextItem textItem, Object... extras);
    }

    /**
     * The focused row's EditText and its TextItem are set together by setFocusedItem;
     * setCurrentTextItem sets only the item and nulls the EditText, and clearCurrent nulls both.
     */
    public EditText currentEditText;
    public TextItem currentTextItem;

    /**
     * When true, deleteItem refuses to delete the middle item of a three-item list.
     */
    public boolean keepOneImage;

    public XRichEditorAdapter(Context context) {
        super(context);
    }

    public void clearCurrent() {
        currentTextItem = null;
        currentEditText = null;
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows.
        return (this.items != null && this.items.size() > 0) ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type's ordinal is the view type, which onCreateViewHolder compares against IMAGE to
        // pick the holder.
        return items.get(position).getType().ordinal();
    }

    public EditText getCurrentEditText() {
        return currentEditText;
    }

    public TextItem getCurrentTextItem() {
        return currentTextItem;
    }

    /**
     * Ignores items no longer in the list and any EditText other than the row field item_et, so a
     * callback from a recycled row cannot move the focus to a removed item.
     */
    public void setFocusedItem(EditText editText, TextItem textItem) {
        if (textItem != null && items.contains(textItem)) {
            if (editText.getId() == R.id.item_et) {
                currentEditText = editText;
                currentTextItem = textItem;
            }
        }
    }

    /**
     * Copies the field's current text into the item under the same guards as setFocusedItem; the
     * row is not rebound.
     */
    public void updateItemContent(EditText editText, TextItem textItem) {
        if (textItem != null && items.contains(textItem)) {
            if (editText.getId() == R.id.item_et) {
                textItem.setContent(editText.getText().toString());
            }
        }
    }

    /**
     * 只剩一个文本项时恢复默认提示并填满高度
     *
     * @return 多项时末尾是否为文本项
     */
    public final boolean checkTrailingText() {
        if (items.isEmpty()) return false;
        boolean trailingText = false;
        // With one item left, a text item gets the default hint and height -1, which bindData
        // applies as MATCH_PARENT so the lone field fills the editor. With several items only the
        // last one's type is checked, and a single item always returns false.
        if (items.size() == 1) {
            if (items.get(0).getType() == EditItem.Type.TEXT) {
                TextItem textItem = (TextItem) items.get(0);
                textItem.setHint(TextItem.DEFAULT_HINT);
                textItem.setHeigh(-1);
            }
        } else {
            trailingText = items.get(items.size() - 1).getType() == EditItem.Type.TEXT;
        }
        return trailingText;
    }

    public boolean deleteItem(View v, int position) {
        // Out-of-range positions and views other than the delete icon are rejected with false.
        if (position < 0 || position >= this.items.size()) return false;
        if (v.getId() != R.id.item_iv_delete) {
            return false;
        }
        // Both tests hold only when the list has exactly three items and the middle one is
        // deleted, e.g. [text, image, text] at position 1; with keepOneImage set, this shows a
        // toast and keeps the item.
        if (this.keepOneImage && position == 1
                && position == getItemCount() - 2) {
            ToastUtils.showShort("至少保留一张图片哦！");
            return false;
        }

        // First and last items have only one neighbour, so they are removed without merging.
        if (position == 0 || position == getItemCount() - 1) {
            this.items.remove(position);
            notifyItemRemoved(position);
        } else if (position > 0 && position < getItemCount() - 1) {
            // 前后都是文本项时，删除该项并合并前后两个文本项
            if (this.items.get(position - 1).getType() == EditItem.Type.TEXT &&
                    this.items.get(position + 1).getType() == EditItem.Type.TEXT) {
                // Example: ["ab", image, "cd"] with position 1 leaves a single text item "abcd".
                String content = items.get(position - 1).getContent() + items.get(position + 1).getContent();
                // The later index is removed first so position still points at the middle item;
                // both rows are then reported as one range starting at position.
                this.items.remove(position + 1);
                this.items.remove(position);
                notifyItemRangeRemoved(position, 2);
                // After both removals the earlier text item still sits at position - 1, so it
                // takes the joined content and is rebound.
                this.items.get(position - 1).setContent(content);
                notifyItemChanged(position - 1);
            } else {
                this.items.remove(position);
                notifyItemRemoved(position);
            }
        }

        // If the focused text item was removed or merged away, the stored focus is dropped.
        if (currentTextItem != null && !items.contains(currentTextItem)) {
            clearCurrent();
        }

        // The flag tells whether the list now ends with a text item; a single remaining text item
        // is reset to fill the editor.
        return checkTrailingText();
    }

    public void setCurrentTextItem(TextItem textItem) {
        currentTextItem = textItem;
        currentEditText = null;
    }

    public void setKeepOneImage(boolean keep) {
        keepOneImage = keep;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than IMAGE's ordinal gets a text holder.
        if (viewType == EditItem.Type.IMAGE.ordinal()) {
            holder = new ImageHolder(
                    this.inflater.inflate(R.layout.item_content_img, parent, false),
                    this.itemClickListener);
        } else {
            holder = new TextHolder(
                    this.inflater.inflate(R.layout.item_content_text, parent, false),
                    this.itemClickListener);
        }
        return holder;
    }

    /**
     * Row with one editable field; textItem holds the currently bound item so the listeners report
     * the right one after the row is reused.
     */
    public static class TextHolder extends BaseRecyclerHolder<TextItem> {

        public EditText editText;
        public TextItem textItem;

        public TextHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView, clickListener);
        }

        @Override
        public void initView() {
            editText = (EditText) findViewById(R.id.item_et);
            // Starts as MATCH_PARENT; bindData sets the height from the item on every bind.
            editText.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public void onRecycled() {
            // Clearing the item makes callbacks from a recycled row pass null, which
            // setFocusedItem and updateItemContent ignore.
            textItem = null;
        }

        @Override
        public void initListener(OnItemClickListener listener) {
            super.initListener(listener);
            // Listeners are added once per holder, not per bind, and read textItem when they fire,
            // so they follow whichever item is bound.
            if (listener instanceof OnItemClickListener2) {
                editText.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        ((OnItemClickListener2) listener).onItemFocused(editText, textItem);
                    }
                });
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // nothing
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // nothing
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        ((OnItemClickListener2) listener).onItemTextChanged(getEditTextOf(TextHolder.this), getTextItemOf(TextHolder.this));
                    }
                });
            }
        }

        @Override
        public void bindData(Context context, int position, TextItem item) {
            this.textItem = item;
            this.editText.setText(item.getContent());
            this.editText.setHint(item.getHint());
            // A positive height becomes the minimum of a wrapping field; zero or a negative value
            // goes straight in as the layout height, e.g. -1 from checkTrailingText as
            // MATCH_PARENT or the TextItem default WRAP_CONTENT.
            if (item.getHeigh() > 0) {
                this.editText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.editText.setMinimumHeight(item.getHeigh());
            } else {
                this.editText.getLayoutParams().height = item.getHeigh();
                this.editText.setMinimumHeight(0);
            }
        }

        public static EditText getEditTextOf(TextHolder holder) {
            return holder.editText;
        }

        public static TextItem getTextItemOf(TextHolder holder) {
            return holder.textItem;
        }
    }


    /**
     * Row with one picture and a delete icon; clickListener is kept so that image taps can be
     * forwarded.
     */
    public static class ImageHolder extends BaseRecyclerHolder<ImageItem> {

        public ImageView imageView;
        public ImageView deleteView;
        public OnItemClickListener clickListener;

        public ImageHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView, clickListener);
        }

        @Override
        public void initView() {
            imageView = (ImageView) findViewById(R.id.item_img);
            deleteView = (ImageView) findViewById(R.id.item_iv_delete);
        }

        @Override
        public void onRecycled() {
            // Clears the previous picture so a reused row does not show it while the next load
            // waits or retries.
            imageView.setImageResource(0);
        }

        @Override
        public void initListener(OnItemClickListener listener) {
            super.initListener(listener);
            clickListener = listener;
            if (listener != null) {
                // The delete icon reports itself and the holder's layout position, which matches
                // the view id deleteItem checks.
                deleteView.setOnClickListener(v -> listener.onItemClick(deleteView, getLayoutPosition()));
            }
        }

        @Override
        public void bindData(Context context, int position, ImageItem item) {
            loadImageWithRetry(context, imageView, item.getImagePath(), 0);
            // Items with upload status 2 are dimmed and tappable; any other status shows the image
            // opaque and not clickable.
            if (item.getUploadStatus() == 2) {
                imageView.setAlpha(0.45f);
                imageView.setOnClickListener(this::onImageClick);
            } else {
                imageView.setAlpha(1f);
                imageView.setOnClickListener(null);
                imageView.setClickable(false);
            }
        }

        /**
         * Forwards a tap on the dimmed image as an item click on imageView.
         */
        public final void onImageClick(View view) {
            final OnItemClickListener listener = clickListener;
            if (listener != null) {
                listener.onItemClick(imageView, getLayoutPosition());
            }
        }

        // 文件尚不可读时每 100ms 重试一次，最多 30 次
        public final void loadImageWithRetry(Context context, ImageView imageView, String imagePath, int retry) {
            // Gives up after 30 attempts, about three seconds of 100 ms delays, leaving the view
            // without a picture.
            if (retry >= 30) return;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the size headers, so no bitmap is allocated; a missing or unreadable file
            // leaves outWidth and outHeight non-positive.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            if (options.outWidth <= 0 || options.outHeight <= 0) {
                imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each retry repeats the whole size check with retry one higher.
                        retryLoadImage(ImageHolder.this, context, imageView, imagePath, retry + 1);
                    }
                }, 100);
            } else {
                // Portrait images keep their ratio with the height capped at 200 dp. Example: a
                // 1000x2000 file with a 600 px cap loads at 300x600.
                if (options.outWidth < options.outHeight) {
                    int maxHeight = SizeUtils.dp2px(200f);
                    int w = options.outWidth;
                    int h = options.outHeight;
                    if (h > maxHeight) {
                        w = Math.round((float) maxHeight / h * w);
                        h = maxHeight;
                    }
                    imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Glide.with(context).load(imagePath)
                            .apply(RequestOptions.overrideOf(w, h).centerInside())
                            .into(imageView);
                    return;
                }


                // Requires the context to be an Activity; any other context fails the cast.
                int screenWidthPixels = ScreenUtils.getScreenSize((Activity) context).x;
                final int width, height;
                // Images wider than the screen are scaled to the screen width with their ratio
                // kept, e.g. 2160x1080 on a 1080 px screen loads at 1080x540 and fills the row
                // width; narrower ones load at their own size.
                if (options.outWidth > screenWidthPixels) {
                    width = screenWidthPixels;
                    height = Math.round((float) screenWidthPixels / options.outWidth * options.outHeight);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    width = options.outWidth;
                    height = options.outHeight;
                    imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                Glide.with(context).load(imagePath)
                        .apply(RequestOptions.overrideOf(width, height))
                        .into(imageView);
            }
        }

        public static void retryLoadImage(ImageHolder holder, Context context, ImageView imageView, String imagePath, int retry) {
            holder.loadImageWithRetry(context, imageView, imagePath, retry);
        }
    }
}
