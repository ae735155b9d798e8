/*
 * Lists phone region entries in a RecyclerView, one row per entry showing cnName and the dialing
 * code through the phone_region_code string. The picker hands in the LinearLayoutManager, which
 * scrollToSection uses to jump to the first entry under a touched index letter.
 */
package com.zentaFen.feature.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class PhoneCodeAdapter extends BaseRecyclerAdapter<PhoneCode>{
	
    public LinearLayoutManager layoutManager;
	
    public static class ItemHolder extends BaseRecyclerHolder<PhoneCode>{
        public TextView codeText;
		
        public ItemHolder(View view, BaseRecyclerAdapter.OnItemClickListener onItemClickListener){
            super(view, onItemClickListener);
        }
        
        @Override
        public void initView(){
            codeText = (TextView) findViewById(R.id.tv_phone_code);
        }
        
        @Override
        public void bindData(Context context, int position, PhoneCode phoneCode){
            // A null entry leaves the row with whatever text it held before.
            if(phoneCode == null){
                return;
            }
            codeText.setText(context.getString(R.string.phone_region_code, phoneCode.getCnName(), phoneCode.getCode()));
        }
		
    }
	
    public PhoneCodeAdapter(Context context){
        super(context);
    }
    
    public void scrollToSection(CharSequence section) {
	
	    List<PhoneCode> list = this.dataList;
	    if (list != null && !list.isEmpty() && !TextUtils.isEmpty(section)) {
		    int size = this.dataList.size();
		
		    for(int i = 0; i < size; ++i) {
			    CharSequence itemSection = this.dataList.get(i).getSection();
			
			    // Only first characters are compared, so index 常 matches section 常用 and index A
			    // matches the first entry whose section is A. That entry is scrolled to the top
			    // with offset 0; without a layout manager nothing scrolls.
			    if (TextUtils.equals(section.subSequence(0, 1), itemSection.subSequence(0, 1))) {
				    LinearLayoutManager manager = this.layoutManager;
				    if (manager != null) {
					    manager.scrollToPositionWithOffset(i, 0);
					    return;
				    }
			    }
		    }
	    }
    
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = new ItemHolder(this.inflater.inflate(R.layout.item_phone_code, parent, false), this.itemClickListener);
        return holder;
    }

}
