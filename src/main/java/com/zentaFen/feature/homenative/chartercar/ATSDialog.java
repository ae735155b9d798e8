/*
 * Shows a dialog whose vertical list has one row per ImageBean, each with an icon loaded by Glide,
 * a title and a body text. A caller can pass the list through setImageList at any time. onCreate
 * builds the RecyclerView and adapter and loads any list stored earlier, while later calls push
 * straight to the adapter only while the dialog is showing. The close icon and the confirm text
 * both just dismiss it.
 */
package com.zentaFen.feature.homenative.chartercar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.bean.ImageBean;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.List;

/**
 * 机场接送详解弹出框
 */
public class ATSDialog extends BaseDialog implements View.OnClickListener {

    public RecyclerView listRv;
    public TextView confirmView;
    public TalentSupportAdapter adapter;
    public List<ImageBean> imageList;

    public ATSDialog(Context context) {
        super(context, true);
        // Replaces the window's default background with a transparent one, so only the inflated
        // layout draws.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View createContentView(ViewGroup viewGroup) {
        return View.inflate(getContext(), R.layout.dialog_ats, null);
    }

    /**
     * The adapter is created in onCreate, so before the dialog first shows, the list is only
     * stored here; onCreate hands it to the adapter.
     */
    public void setImageList(List<ImageBean> imageList) {
        this.imageList = imageList;
        if (isShowing()) {
            adapter.setData(this.imageList);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeIv:
            case R.id.confirmTv:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int dialogWidth = getDialogWidth();
        // The content view is inflated without a parent, so these params set its size: the width
        // comes from getDialogWidth and the height wraps the list.
        setContentView(createContentView(null), new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        findViewById(R.id.closeIv).setOnClickListener(this);
        confirmView = findViewById(R.id.confirmTv);
        confirmView.setOnClickListener(this);
        listRv = findViewById(R.id.listRv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listRv.setLayoutManager(layoutManager);
        adapter = new TalentSupportAdapter();
        // ATSItemHolder builds the rows, and its HolderRes annotation supplies their layout.
        adapter.registerHolder(ATSItemHolder.class);
        listRv.setAdapter(adapter);
        // Loads a list that setImageList stored before the dialog was first created.
        if (imageList != null) {
            adapter.setData(imageList);
        }
    }

    @HolderRes(R.layout.item_ats)
    public static class ATSItemHolder extends TalentSupportHolder<ImageBean> {

        public ImageView iconView;
        public TextView titleView;
        public TextView contentView;

        public ATSItemHolder(View view) {
            super(view);
        }

        @Override
        public void injectViews() {
            super.injectViews();
            iconView = (ImageView) findView(R.id.labelIconIv);
            titleView = (TextView) findView(R.id.titleTv);
            contentView = (TextView) findView(R.id.contentTv);
        }

        @Override
        public void render() {
            // Fills the row from its bound ImageBean: img goes through Glide into the icon, and
            // name and content go into the two text views.
            Glide.with(itemView.getContext())
                    .load(data.img).into(iconView);
            titleView.setText(data.name);
            contentView.setText(data.content);
        }
    }

}
