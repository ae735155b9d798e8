/*
 * Renders a section row that contains a vertical list of link entries separated by thin inset
 * dividers; tapping an entry opens its link. bindData stores the item, sets up the inner list's
 * layout manager, adds the divider decoration once, creates a new adapter and feeds it
 * section.getList(). On a tap, onSectionItemClick looks the entry up again by position through
 * getClassItem, reading the stored sectionItem rather than the adapter. The nested adapter and
 * holder inflate each entry and bind its title and arrow-left text.
 */
package com.zentaFen.feature.mine.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.item.MineLoginSectionItem;
import com.zentaFen.feature.mine.model.MineLoginDataSectionClass;
import com.zentaFen.feature.mine.model.MineLoginDataSectionClassItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class MineLoginSectionHolder extends MineLoginHolder<MineLoginSectionItem> {

	public MineLoginSectionHolder(View itemView, BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
		super(itemView, onItemClickListener);
	}

	public RecyclerView sectionList;
	public MineLoginDataSectionAdapter sectionAdapter;
	public MineLoginSectionItem sectionItem;

	@Override
	public int getItemType() {
		// This holder reports the fixed item type 3.
		return 3;
	}

	@Override
	public void initViews() {
		sectionList = findViewById(R.id.rv_section);

		// The inner list does not take focus in touch mode.
		sectionList.setFocusableInTouchMode(false);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void bindData(Context context, int position, MineLoginSectionItem item) {
		this.sectionItem = item;
		// A null item is still stored, so later getClassItem calls return null and taps are
		// ignored.
		if (sectionItem == null) {
			return;
		}
		MineLoginDataSectionClass section = sectionItem.getSection();
		if (section == null) {
			return;
		}

		// A new vertical LinearLayoutManager is set on every bind.
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		sectionList.setLayoutManager(layoutManager);
		// 分割线只添加一次，避免重复绑定时叠加
		if (sectionList.getItemDecorationCount() == 0) {
			sectionList.addItemDecoration(new RecyclerView.ItemDecoration() {
				// The same height serves as the bottom gap in getItemOffsets and as the drawn
				// rectangle's height, so each line fills its gap exactly.
				public final int dividerHeight = SizeUtils.dp2px(0.5f);
				public final int horizontalInset = SizeUtils.dp2px(15);

				@Override
				public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
					RecyclerView.LayoutManager manager = parent.getLayoutManager();
					if (manager instanceof LinearLayoutManager) {
						LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
						// Every adapter item except the last gets a bottom gap. With 3 items,
						// positions 0 and 1 get a gap and position 2 does not.
						if (parent.getChildAdapterPosition(view) != linearLayoutManager.getItemCount() - 1) {
							outRect.bottom = dividerHeight;
						}
					}
				}

				@Override
				public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
					super.onDraw(c, parent, state);
					RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
					if (layoutManager instanceof LinearLayoutManager == false) {
						return;
					}
					int childCount = parent.getChildCount();
					// This counts attached children, not adapter positions, so the child skipped
					// is the last one laid out.
					int lastItemCount = childCount - 1;
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.bg_02));
					for (int i = 0; i < childCount; i++) {
						if (i != lastItemCount) {
							View child = parent.getChildAt(i);
							// The line sits in the gap just under each child and is inset 15dp
							// from both sides, in color bg_02.
							c.drawRect(
									child.getLeft() + horizontalInset,
									child.getBottom(),
									child.getRight() - horizontalInset,
									child.getBottom() + dividerHeight,
									paint);
						}
					}
				}
			});
		}
		// A new adapter is created on each bind, and its listener captures this bind's context.
		sectionAdapter = new MineLoginDataSectionAdapter(context);
		sectionAdapter.setItemClickListener((view, position1, extras) -> onSectionItemClick(context, view, position1, extras));
		sectionList.setAdapter(sectionAdapter);

		sectionAdapter.setData(section.getList());
	}

	/**
	 * position is the entry's index in the inner list; extras is not used.
	 */
	private void onSectionItemClick(Context context, View view, int position, Object[] extras) {
		MineLoginDataSectionClassItem item = getClassItem(position);
		if (item == null) {
			return;
		}
		AppUrlUtils.routeAndOpen(
				ActivityUtils.getActivity(context),
				item.getLink());
	}

	/**
	 * Returns null for a null item, section or list, or a position outside the list. For example,
	 * with 3 entries position 3 gives null and position 2 gives the last entry.
	 */
	public final MineLoginDataSectionClassItem getClassItem(int position) {
		if (sectionItem == null) {
			return null;
		}
		MineLoginDataSectionClass section = sectionItem.getSection();
		if (section == null) {
			return null;
		}
		List<MineLoginDataSectionClassItem> list = section.getList();
		if (list == null || position < 0 || position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	public static class MineLoginDataSectionAdapter extends BaseRecyclerAdapter<MineLoginDataSectionClassItem> {

		public MineLoginDataSectionAdapter(Context context) {
			super(context);
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// Each entry holder receives the adapter's itemClickListener, which carries the entry
			// taps back to this section holder.
			return new MineLoginDataSectionHolder(inflater.inflate(R.layout.fragment_mine_login_item_section_item, viewGroup, false), itemClickListener);
		}
	}

	public static class MineLoginDataSectionHolder extends BaseRecyclerAdapter.BaseRecyclerHolder<MineLoginDataSectionClassItem> {

		public TextView titleView;
		public TextView subTitleView;
		public MineLoginDataSectionClassItem item;

		public MineLoginDataSectionHolder(View itemView, BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
			super(itemView, onItemClickListener);
		}

		@Override
		public void initViews() {
			titleView = findViewById(R.id.tv_section_title);
			subTitleView = findViewById(R.id.tv_section_sub_title);
		}

		@Override
		public void bindData(Context context, int position, MineLoginDataSectionClassItem item) {
			// A null item is stored but the views keep whatever texts they showed before.
			this.item = item;
			if (this.item == null) {
				return;
			}
			titleView.setText(this.item.getTitle());
			subTitleView.setText(this.item.getArrowLeftText());
		}
	}


}
