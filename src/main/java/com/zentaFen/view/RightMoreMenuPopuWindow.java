/*
 * Popup that shows a vertical list of top-bar menu items, with the list height computed from the
 * item count. The constructor inflates the content, configures the window, sizes the RecyclerView
 * and binds an adapter that passes clicks to the given listener. setListEnterDrivingClubInfo later
 * resizes the list and swaps in new items.
 */
package com.zentaFen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.topbar.RightMoreMenuAdapter;
import com.zentaFen.feature.topbar.TopbarRightMenuInfo;
import com.calneno.common.util.SizeUtils;

import java.util.List;

//右上角更多菜单的弹窗
@Keep
public class RightMoreMenuPopuWindow extends PopupWindow {
    private int mHeight;
    private final RecyclerView mRecyclerView;
    private final RightMoreMenuAdapter mAdapter;

    public RightMoreMenuPopuWindow(Context context, List<TopbarRightMenuInfo> menuItems,
                                   RightMoreMenuAdapter.OnItemClickListener onItemClickListener) {

        ViewGroup view = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.enter_drive_club_more_message, null, true);
        setContentView(view);
        // Focusable and outside-touchable together let a touch outside the popup dismiss it; the
        // transparent background leaves the layout's own drawing visible.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        // The list must be found before updateRecyclerViewHeight runs, because that method reads
        // its padding and layout params.
        mRecyclerView = view.findViewById(R.id.recycler_more_message);
        //根据菜单项设置列表高度
        updateRecyclerViewHeight(menuItems.size(), checkHasServiceCode(menuItems));

        mRecyclerView.setLayoutManager(layoutManager);
        // Item animations are turned off, so replacing items does not animate.
        mRecyclerView.setItemAnimator(null);

        //初始化
        mAdapter = new RightMoreMenuAdapter(context, menuItems);
        mAdapter.setItemClickListener(onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    private boolean checkHasServiceCode(List<TopbarRightMenuInfo> menuItems) {
        for (TopbarRightMenuInfo menuItem : menuItems) {
            // Null entries are skipped; the first item of type "serviceCode" ends the scan.
            if (menuItem != null && "serviceCode".equals(menuItem.getType())) {
                return true;
            }
        }
        return false;
    }

    private void updateRecyclerViewHeight(int size, boolean hasServerCode) {
        // Height is 40 dp per item plus 10 dp when a serviceCode item exists, converted to pixels,
        // plus vertical padding; three items including a serviceCode item give dp2px(130) plus
        // padding.
        mHeight = SizeUtils.dp2px(size * 40+(hasServerCode? 10:0))
                + mRecyclerView.getPaddingTop() + mRecyclerView.getPaddingBottom();
        mRecyclerView.getLayoutParams().height = mHeight;
    }

    //添加数据，刷新界面
    public void setListEnterDrivingClubInfo(List<TopbarRightMenuInfo> data) {
        // Height is recomputed before the adapter gets the new list, so both reflect the same
        // items.
        updateRecyclerViewHeight(data.size(), checkHasServiceCode(data));
        mAdapter.setMenuItems(data);
    }
}
