/*
 * Renders one question row that is waiting for an answer. initViews looks up the views once and
 * pre-builds a small pool of tag chips. bindData fills in the content, the group name and a row of
 * tag chips from the bound WaitAnswer. Chips come from the pool when the question has at most
 * TAG_VIEW_COUNT tags, and are built fresh otherwise. A click on the row or on the answer button
 * opens the question's url, and a click on a chip opens that tag's url.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.WaitAnswerList;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

import java.util.List;

@HolderRes(R.layout.item_group_ready_answer2_item)
public class ReadyAnswer2ItemHolder extends TalentHolder<WaitAnswerList.WaitAnswer> implements View.OnClickListener{

    public TextView groupNameView;
    public TextView contentView;

    /**
     * Size of the pre-built chip pool. bindData reads from the pool only when the tag list is no
     * longer than this, so only indices 0 and 1 are ever looked up.
     */
    public static final int TAG_VIEW_COUNT = 2;
    /**
     * Holds keys 0 to TAG_VIEW_COUNT-1, filled in order in initViews. Because of that order,
     * valueAt(i) in bindData returns the chip stored under key i.
     */
    public SparseArrayCompat<TextView> tagViews;
    public TextView myAnswerView;
    public LinearLayout tagsLayout;
    public int tagPaddingH;
    public int tagPaddingV;
    public int tagMarginEnd;
    public View itemContainer;

    public ReadyAnswer2ItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        contentView = findView(R.id.tv_content);
        groupNameView = findView(R.id.tv_group_name);
        myAnswerView = findView(R.id.tv_my_answer);
        myAnswerView.setOnClickListener(this);
        tagsLayout = findView(R.id.ll_tags);
        itemContainer = findView(R.id.item_view);
        itemContainer.setOnClickListener(this);
        // Padding and margin are converted to pixels before the pool is built, because
        // createTagView reads these fields.
        tagPaddingV = SizeUtils.dp2px(4);
        tagPaddingH = SizeUtils.dp2px(8);
        tagMarginEnd = SizeUtils.dp2px(8);
        tagViews = new SparseArrayCompat<>();
        // 预先创建标签视图,标签数不超过 TAG_VIEW_COUNT 时复用
        for(int i=0;i<TAG_VIEW_COUNT;i++){
            TextView textView = createTagView();
            tagViews.put(i,textView);
        }



    }

    @Override
    public void bindData() {

        List<WaitAnswerList.WaitAnswer.Tag> tags = data.tags;
        // Chips from the previous binding are detached first, because pooled chips are added again
        // below and a view can have only one parent.
        tagsLayout.removeAllViews();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            if(TextUtils.isEmpty(tags.get(i).name)){
                continue;
            }
            // The length is checked before appending, so the total can pass 10. With names of 8, 3
            // and 1 characters, the first two are shown (total 11) and the loop stops at the
            // third. Empty names are skipped and add nothing.
            if(stringBuilder.length()>=10) break;//已添加的标签文字累计满10个字符后不再添加
            stringBuilder.append(tags.get(i).name);
            TextView tagView ;
            // The choice depends on the full list size, not on the count of non-empty tags. Three
            // tags with one empty name still build new chips. In the pooled branch i is below 2,
            // so valueAt(i) stays inside the pool.
            if(tags.size() <= TAG_VIEW_COUNT){
                tagView = tagViews.valueAt(i);
            }else {
                tagView = createTagView();
            }
            tagView.setText(tags.get(i).name);
            // The index is copied into a final local so that the lambda opens the url of the chip
            // that was clicked, using the list captured at this binding.
            final int position = i;
            tagView.setOnClickListener((v)->{
                this.onTagClick(tags,position,v);
            });
            tagsLayout.addView(tagView);
        }

        contentView.setText(String.valueOf(data.content));
        // INVISIBLE, not GONE, keeps the group name's space in the layout when it is empty.
        groupNameView.setVisibility(TextUtils.isEmpty(data.group_name) ? View.INVISIBLE : View.VISIBLE);
        groupNameView.setText(String.valueOf(data.group_name));
    }

    /**
     * Builds one tag chip: 12dp single-line text capped at 6 ems with an end ellipsis,
     * tagPaddingH/V padding and a tagMarginEnd end margin. The padding and margin fields must be
     * set before this is called.
     */
    public final TextView createTagView(){
        TextView textView = new TextView(itemView.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        textView.setMaxEms(6);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.textColor_28));
        textView.setBackgroundResource(R.drawable.selector_bg_rectangle_half_circle_light_blue);
        textView.setPadding(tagPaddingH,tagPaddingV,tagPaddingH,tagPaddingV);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lp.setMargins(0,0,tagMarginEnd,0);
        textView.setLayoutParams(lp);
        return textView;
    }

    @Override
    public void onClick(View v) {
        // The row container and the answer button both register this listener in initViews, and
        // both open the question's url. Clicks from other ids do nothing.
        int id = v.getId();
        switch (id){
            case R.id.item_view:
            case R.id.tv_my_answer:
                AppUrlUtils.openUrlAsPush(itemView.getContext(), data.url,false);
                break;
        }


    }

    /**
     * Opens the url of the tag at position, in the list captured when the chip was bound.
     */
    public final void onTagClick(List<WaitAnswerList.WaitAnswer.Tag> items,int position,View v){
        AppUrlUtils.openUrlAsPush(itemView.getContext(), items.get(position).url,false);
    }





}
