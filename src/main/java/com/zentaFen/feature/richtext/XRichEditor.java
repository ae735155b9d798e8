/*
 * A scrolling editor for a mix of text and images: a RelativeLayout that wraps a RecyclerView
 * whose XRichEditorAdapter shows the editItems list. The list is seeded with one empty TextItem.
 * setItems adds a trailing TextItem whenever the list would end in an image, and the casts in the
 * click and insert paths rely on a TextItem being last. setRichText and getRichText convert
 * between the list and a string in which images appear as img tags. insertImages splits the
 * focused text at the cursor. After an insert or a delete, the last TextItem is first set to wrap
 * content, and 500 ms later it is resized by measureListHeight to fill the space left over. Image
 * taps and removals are reported to an ImageActionListener.
 */
package com.zentaFen.feature.richtext;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.richtext.model.EditItem;
import com.zentaFen.feature.richtext.model.ImageItem;
import com.zentaFen.feature.richtext.model.TextItem;
import com.calneno.common.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本和图片混合编辑器 <br/>
 * 功能 :
 * 1.添加文本区域 <br/>
 * 2.添加图片 <br/>
 * 3.删除图片 <br/>
 * 4.获取编辑的数据列表 <br/>
 * 5.展示html <br/>
 * 6.获取 html
 */

public class XRichEditor extends RelativeLayout {
    /**
     * Given to the adapter by setData; the same list is then changed in place by insertImages,
     * setItems and setRichText.
     */
    public List<EditItem> editItems;//编辑项（文本和图片）
    public Context context;
    public RecyclerView recyclerView;
    public XRichEditorAdapter adapter;
    public ImageActionListener imageActionListener;

    /**
     * Captures a whole self-closing tag with a double-quoted src, for example <img src="a.png"/>
     * or <img src="a.png" />; tags with other attributes or single quotes do not match.
     */
    public static final String imageTagPattern = "(<img src=\"[^\"]*\"\\s*/>)";//img标签的正则表达式


    public XRichEditor(Context context) {
        this(context, null);
    }

    public XRichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public XRichEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public interface ImageActionListener {
        void onImageClicked(ImageItem imageItem);

        void onImageRemoved(ImageItem imageItem);
    }

    public void setImageActionListener(ImageActionListener listener) {
        imageActionListener = listener;
    }


    /**
     * Runs from the constructors while editItems is still null, so a new list is made and seeded
     * with a placeholder TextItem.
     */
    public final void initViews(Context context) {
        this.context = context;
        //加载界面Recyclerview
        View view = inflate(context, R.layout.view_rich_editor, this);
        recyclerView = view.findViewById(R.id.rich_editor_recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new XRichEditorAdapter(context);
        adapter.setItemClickListener(new XRichEditorAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position, Object... payload) {
                // A tap on item_img for an image at status 2 goes only to the listener and skips
                // deleteItem. A tap on item_iv_delete records the image so it can be reported once
                // the adapter has actually removed it.
                ImageItem removedImage = null;
                if (position >= 0 && position < editItems.size()
                        && editItems.get(position) instanceof ImageItem) {
                    ImageItem target = (ImageItem) editItems.get(position);
                    if (view.getId() == R.id.item_img
                            && target.getUploadStatus() == 2
                            && imageActionListener != null) {
                        imageActionListener.onImageClicked(target);
                        return;
                    }
                    if (view.getId() == R.id.item_iv_delete) {
                        removedImage = target;
                    }
                }

                boolean isDelete = adapter.deleteItem(view, position);
                // The contains check makes onImageRemoved fire only when deleteItem really took
                // the image out of the list.
                if (removedImage != null
                        && !editItems.contains(removedImage)
                        && imageActionListener != null) {
                    imageActionListener.onImageRemoved(removedImage);
                }
                if (isDelete) {
                    //刷新最后一项的高度和EditText高度
                    final TextItem lastTextItem = (TextItem) editItems.get(editItems.size() - 1);
                    lastTextItem.setHeigh(ViewGroup.LayoutParams.WRAP_CONTENT);//Item可以自适应高度
                    //刷新Item
                    adapter.notifyItemChanged(editItems.size() - 1);
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != editItems && !editItems.isEmpty()) {//不为空
                                //确认为最后一项才设置
                                if (editItems.get(editItems.size() - 1) == lastTextItem) {
                                    // The codes -1 and -2 equal MATCH_PARENT and WRAP_CONTENT in
                                    // ViewGroup.LayoutParams, so they are passed straight to
                                    // setHeigh.
                                    int height = measureListHeight();
                                    lastTextItem.setHeigh(height);
                                    //刷新Item
                                    adapter.notifyItemChanged(editItems.size() - 1);
                                }
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public void onItemFocused(EditText editText, TextItem data, Object... payload) {
                adapter.setFocusedItem(editText, data);
            }

            @Override
            public void onItemTextChanged(EditText editText, TextItem data, Object... payload) {
                adapter.updateItemContent(editText, data);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        //默认需要有一个文本输入区
        if (null == editItems) {
            editItems = new ArrayList<>();
        }
        TextItem textItem = new TextItem();
        textItem.setContent("");
        textItem.setHint("在这里输入内容");//提示语
        // MATCH_PARENT keeps the first area filling the view while it is the only item.
        textItem.setHeigh(ViewGroup.LayoutParams.MATCH_PARENT);//第一项占满全屏,这样其它的View就能一直靠上
        editItems.add(textItem);//默认要有一个文本区域
        //设置数据源
        adapter.setData(editItems);
    }

    /**
     * 测量RecyclerView的剩余高度，用于改变最后一个item的高度
     * 返回-1代表只有一项，最后一项用match_parent撑开
     * 返回-2代表没有子项或RecyclerView为空
     * 其它情况返回最后一项可用的剩余高度，至少为100dp
     */
    public final int measureListHeight() {
        if (recyclerView != null) {
            int minHeight = SizeUtils.dp2px(100.0F);
            // If the list scrolls in either direction there is no free space, so the 100 dp
            // minimum is used.
            if (recyclerView.canScrollVertically(1)
                    || recyclerView.canScrollVertically(-1)) {
                return minHeight;
            }
            int recyclerViewHeight = recyclerView.getHeight();
            int paddingTop = recyclerView.getPaddingTop();
            int paddingBottom = recyclerView.getPaddingBottom();
            //计算Item的总高度
            int allItemHeight = 0;
            int childCount = recyclerView.getChildCount();
            if (childCount > 1) {
                for (int i = 0; i < childCount; i++) {
                    View childView = recyclerView.getChildAt(i);
                    int childHeight = childView.getHeight();
                    allItemHeight += childHeight;
                }
            } else if (childCount == 1) {
                return -1;
            } else {
                return -2;
            }
            // Example: height 1600 px, no padding, two children of 300 and 200 px → 1100 px. If
            // the leftover were 150 px while 100 dp is 300 px, 300 is returned.
            int leftHeight = recyclerViewHeight - paddingTop - paddingBottom - allItemHeight;
            if (leftHeight < minHeight) {
                return minHeight;
            }
            return leftHeight;
        } else {
            return -2;
        }
    }

    /**
     * 刷新所有Item
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取所有Item
     */
    public List<EditItem> getAllEditItems() {
        return editItems;
    }

    /**
     * 兼容以前{@link #setRichText(String)} 的方式，拼接文本和图片信息
     */
    public String getRichText() {
        if (null != editItems && editItems.size() > 0) {
            String text = "";
            for (EditItem model : editItems) {
                if (model.getType() == EditItem.Type.TEXT) {
                    text += model.getContent();
                } else if (model.getType() == EditItem.Type.IMAGE) {
                    // Images are written using their content, not their local path.
                    String tail = "<img src=\"" + model.getContent() + "\"/>";
                    text += tail;
                }
            }
            return text;
        }
        return "";
    }


    /**
     * 获取有效的 EditItem 列表
     *
     * @return 有效的 EditItem 列表，或者 null（如果 editItems 为空）
     */
    public List<EditItem> getValidEditItems() {
        // Drops items whose content is empty. An empty or null list gives null, while a list with
        // only empty items gives an empty list.
        if (null != editItems && !editItems.isEmpty()) {
            List<EditItem> validEditItems = new ArrayList<>();
            for (EditItem model : editItems) {
                if (!TextUtils.isEmpty(model.getContent())) {
                    validEditItems.add(model);
                }
            }
            return validEditItems;
        }
        return null;
    }

    /**
     * 设置富文本，解析html获取
     */
    public void setRichText(String html) {
        if (null != editItems && editItems.size() > 0) {
            editItems.clear();
        }

        String regex = imageTagPattern;
        Matcher matcher = Pattern.compile(regex).matcher(html);
        EditItem lastModel = null;
        while (matcher.find()) {
            String text = matcher.group();
            StringBuffer stringBuffer = new StringBuffer();
            // A fresh buffer on each pass, together with an empty replacement, holds only the text
            // between the previous tag and this one; the tag itself is dropped. Example: "a<img
            // src="x"/>b" gives Text "a", Image x, Text "b".
            matcher.appendReplacement(stringBuffer, "");
            lastModel = new TextItem();
            lastModel.setContent(stringBuffer.toString().trim());
            editItems.add(lastModel);

            //text文本可能是标签
            if (text.contains("<img")) {
                //取src引号中的地址
                String textTmp = text.substring(10, text.lastIndexOf('"'));
                EditItem imgItem = new ImageItem();
                ((ImageItem) imgItem).setImagePath(textTmp);
                editItems.add(imgItem);
            }

        }
        StringBuffer stringBuffer = new StringBuffer();
        // The text after the last tag, or the whole string when there is no tag, always becomes
        // the final TextItem, so the list ends with text.
        matcher.appendTail(stringBuffer);
        lastModel = new TextItem();
        lastModel.setContent(stringBuffer.toString().trim());
        editItems.add(lastModel);
        //设置数据源
        adapter.setData(editItems);
    }

    public void setItems(List<EditItem> items) {
        // Drops the adapter's current focus before the items it points at are replaced.
        adapter.clearCurrent();
        if (editItems == null) {
            editItems = new ArrayList<>();
        }
        // Copied first, because clearing editItems would otherwise empty the very list that is
        // about to be added.
        if (items == editItems) {
            items = new ArrayList<>(items);
        }
        editItems.clear();
        if (items != null && !items.isEmpty()) {
            editItems.addAll(items);
        } else {
            TextItem textItem = new TextItem();
            textItem.setContent("");
            textItem.setHint("在这里输入内容");//提示语
            textItem.setHeigh(ViewGroup.LayoutParams.MATCH_PARENT);//第一项占满全屏,这样其它的View就能一直靠上
            editItems.add(textItem);//默认要有一个文本区域
        }
        // An image left in last place gets an empty wrap-content TextItem after it, so the user
        // can keep typing below it.
        if (!(editItems.get(editItems.size() - 1) instanceof TextItem)) {
            TextItem textItem = new TextItem();
            textItem.setContent("");
            textItem.setHint("在这里输入内容");//提示语
            textItem.setHeigh(ViewGroup.LayoutParams.WRAP_CONTENT);//显示高度为包裹的内容
            editItems.add(textItem);//默认要有一个文本区域
        }
        adapter.setData(editItems);
    }

    public void insertImages(List<ImageItem> images) {
        // Example: focused text "helloworld" with the cursor at 5 and two images gives "hello",
        // img1, "", img2, "world"; the TextItem holding "world" becomes the current item.
        if (images == null || images.isEmpty()) {
            return;
        }
        if (null != editItems && !editItems.isEmpty()) {//不为空
            // Relies on the list ending with a TextItem; the cast fails otherwise.
            final TextItem lastTextItem = (TextItem) editItems.get(editItems.size() - 1);
            lastTextItem.setHeigh(ViewGroup.LayoutParams.WRAP_CONTENT);//Item可以自适应高度
            //刷新Item
            adapter.notifyItemChanged(editItems.size() - 1);
        }

        EditItem lastEditItem = adapter.getCurrentTextItem();
        int lastEditIndex = editItems.indexOf(adapter.getCurrentTextItem());
        TextItem insertTextItem = null;
        // With no focused item still in the list, every image is appended at the end, each
        // followed by an empty TextItem.
        if (lastEditIndex < 0 || lastEditItem == null) {
            for (int index = 0; index < images.size(); index++) {
                editItems.add(images.get(index));
                insertTextItem = new TextItem();
                insertTextItem.setContent("");
                editItems.add(insertTextItem);
            }
            adapter.setCurrentTextItem(insertTextItem);
        } else {
            EditText currentEditText = adapter.getCurrentEditText();
            // Reads the live EditText, since the item's stored content may not yet hold the latest
            // typing.
            String currentText = currentEditText == null ? lastEditItem.getContent() : currentEditText.getText().toString();
            if (currentText == null) {
                currentText = "";
            }
            int cursor = currentEditText == null ? 0 : currentEditText.getSelectionStart();
            // Clamped to the text bounds, so a selectionStart of -1 or one past the end cannot
            // break substring.
            cursor = Math.max(0, Math.min(cursor, currentText.length()));
            lastEditItem.setContent(currentText.substring(0, cursor));
            String tail = currentText.substring(cursor);

            int textInsertIndex = lastEditIndex;
            for (int index = 0; index < images.size(); index++) {
                editItems.add(textInsertIndex + 1, images.get(index));
                insertTextItem = new TextItem();
                insertTextItem.setContent(index == images.size() - 1 ? tail : "");
                editItems.add(textInsertIndex + 2, insertTextItem);
                textInsertIndex += 2;
            }
            adapter.setCurrentTextItem(insertTextItem);
        }
        // The new last TextItem gets the same wrap-then-measure resize as after a delete.
        final TextItem lastTextItem1 = (TextItem) editItems.get(editItems.size() - 1);
        lastTextItem1.setHeigh(ViewGroup.LayoutParams.WRAP_CONTENT);//Item可以自适应高度
        adapter.setData(editItems);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != editItems && !editItems.isEmpty()) {//不为空
                    //确认为最后一项才设置
                    if (editItems.get(editItems.size() - 1) == lastTextItem1) {
                        int height = measureListHeight();
                        lastTextItem1.setHeigh(height);
                        //刷新Item
                        adapter.notifyItemChanged(editItems.size() - 1);
                    }
                }
            }
        }, 500);
    }

    public void setNeedImage(boolean needImage) {
        if (adapter != null) {
            adapter.setKeepOneImage(needImage);
        }
    }

    /**
     * Copies the focused field's text into its TextItem, so the latest typing is stored before the
     * list is read through getRichText or getValidEditItems.
     */
    public void commitEditingText() {
        if (adapter == null) {
            return;
        }
        EditText editText = adapter.getCurrentEditText();
        TextItem textItem = adapter.getCurrentTextItem();
        if (editText != null && textItem != null) {
            adapter.updateItemContent(editText, textItem);
        }
    }
}
