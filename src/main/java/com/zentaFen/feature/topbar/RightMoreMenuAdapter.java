/*
 * Renders the right-side more menu as a RecyclerView list with two row kinds: a service code row
 * that shows a title above a code, and regular rows with an icon, a title and a divider. The list
 * is held by reference and replaced through setMenuItems, which rebinds every row. A regular row's
 * click goes through dispatchItemClick to the listener set by setItemClickListener. With no
 * listener, clicks do nothing.
 */
package com.zentaFen.feature.topbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.calneno.common.util.image.ImageLoader;

import java.util.List;

public class RightMoreMenuAdapter extends RecyclerView.Adapter {

    /**
     * Only regular rows get a click handler from this adapter; service code rows are bound without
     * one.
     */
    public interface OnItemClickListener {
        boolean onItemClick(TopbarRightMenuInfo item, int position);
    }

    public final Context context;
    /**
     * May be null; getItemCount then reports zero rows, so nothing is bound.
     */
    public List<TopbarRightMenuInfo> menuItems;
    public OnItemClickListener itemClickListener;

    public RightMoreMenuAdapter(Context context, List<TopbarRightMenuInfo> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    public final void dispatchItemClick(TopbarRightMenuInfo item, int position, View view) {
        // A null listener makes the click a no-op, and the listener's boolean result is not used
        // here.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, position);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * notifyDataSetChanged rebinds all rows, which also recomputes the first and last row
     * backgrounds and the hidden divider, since both depend on list size.
     */
    public void setMenuItems(List<TopbarRightMenuInfo> menuItems) {
        this.menuItems = menuItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return menuItems != null ? menuItems.size() : 0;
    }

    // view type 1 is the service code row, 0 a regular menu row
    @Override
    public int getItemViewType(int position) {
        // Only the item type decides the row kind. For example, an item of type serviceCode gets
        // the two-line service code layout, and any other type, including null, gets a regular
        // row; equals on the constant keeps a null type safe.
        if (menuItems != null && menuItems.size() > 0
                && "serviceCode".equals(menuItems.get(position).getType())) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final TopbarRightMenuInfo item = menuItems.get(position);
        if (holder instanceof MenuViewHolder) {
            MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
            menuViewHolder.titleView.setText(item.getTitle());
            // setLevel changes the row's own background, and holders are recycled, so every bind
            // sets a level, including 0 for middle rows.
            Drawable drawable = menuViewHolder.itemView.getBackground();
            // background level: 1 for the first row, 2 for the last row, 0 otherwise
            int level = 0;
            if (position == 0) {
                level = 1;
            } else if (position == menuItems.size() - 1) {
                level = 2;
            }
            drawable.setLevel(level);
            // The lambda captures the item and position as they are at this bind.
            menuViewHolder.itemView.setOnClickListener(v ->
                    dispatchItemClick(item, position, v));

            String url = item.icon;
            // http and https URLs load remotely; anything else, including null, selects a bundled
            // drawable.
            if (URLUtil.isNetworkUrl(url)) {
                ImageLoader.loadForContext(context, url).into(menuViewHolder.iconView);
            } else {
                int resId = R.drawable.driving_club_right_set;
                String type = item.getType();
                // The drawable key falls back from type to id to the icon string, and the first
                // non-empty one wins. For example, an empty type with id share gives the share
                // icon. When all are empty or the key is unknown, the default set icon stays.
                if (TextUtils.isEmpty(type)) {
                    type = item.id;
                    if (TextUtils.isEmpty(type)) {
                        type = item.icon;
                    }
                }
                if (!TextUtils.isEmpty(type)) {
                    switch (type) {
                        case "feedback":
                            resId = R.drawable.driving_club_right_feed_back;
                            break;
                        case "home":
                            resId = R.drawable.driving_club_right_home;
                            break;
                        case "myOrder":
                            resId = R.drawable.driving_club_right_my_order;
                            break;
                        case "contactCS":
                            resId = R.drawable.contact_right_bar;
                            break;
                        case "systemMessage":
                            // The unread state is read at bind time, so the icon changes only when
                            // this row is rebound, for example after setMenuItems.
                            if (UserMessage.hasUnreadMessages()) {
                                resId = R.drawable.driving_club_right_message_new;
                            } else {
                                resId = R.drawable.driving_club_right_message;
                            }
                            break;
                        case "del":
                            resId = R.drawable.icon_recycle;
                            break;
                        case "share":
                            resId = R.drawable.driving_club_right_share;
                            break;
                        default:
                            break;
                    }
                }
                menuViewHolder.iconView.setImageResource(resId);
            }

            // Only the last row hides its divider. Visibility is set in both branches because
            // holders are reused across positions.
            if (position == getItemCount() - 1) {
                menuViewHolder.dividerView.setVisibility(View.GONE);
            } else {
                menuViewHolder.dividerView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof ServiceCodeViewHolder) {
            ServiceCodeViewHolder serviceCodeViewHolder = (ServiceCodeViewHolder) holder;

            StringBuilder strBuilder = new StringBuilder();
            // The label is the title, then a newline and the code. With no title the service code
            // string is used, and with no content the account's user action id is used. If that is
            // also empty, only the title line shows. Example: an empty title and content A1 give
            // the service code string, a newline, then A1.
            if (TextUtils.isEmpty(item.getTitle())) {
                strBuilder.append(context.getResources().getString(R.string.service_code));
            } else {
                strBuilder.append(item.getTitle());
            }
            String content = item.getContent();
            if (TextUtils.isEmpty(content)) {
                content = ZZCApplication.getInstance().getAccount().getUserActionId();
            }
            if (!TextUtils.isEmpty(content)) {
                strBuilder.append("\n");
                strBuilder.append(content);
            }

            serviceCodeViewHolder.serviceCodeView.setText(strBuilder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 1 inflates the service code layout, and every other
        // value inflates the regular message row layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.enter_drive_club_more_service_code_item, parent, false);
            return new ServiceCodeViewHolder(view);
        }
        View view = LayoutInflater.from(context)
                .inflate(R.layout.enter_drive_club_more_message_item, parent, false);
        return new MenuViewHolder(view);
    }

    /**
     * The icon, title and divider views are looked up once per holder, so each bind reuses them.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public View dividerView;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.titleTv);
            dividerView = itemView.findViewById(R.id.line);
        }
    }

    public static class ServiceCodeViewHolder extends RecyclerView.ViewHolder {
        public TextView serviceCodeView;

        public ServiceCodeViewHolder(@NonNull View itemView) {
            super(itemView);
            serviceCodeView = itemView.findViewById(R.id.tv_service_code);
        }
    }

}
