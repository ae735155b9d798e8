/*
 * List-style dialog of tappable Menu rows, with an optional header row above them and a cancel
 * button taken from R.layout.dialog_menu. Setters fill in the menus, header, selection and
 * listener before show(). createContentView, reached through BaseDialog.onCreate, then builds the
 * rows and throws if menus is null or empty. Each row is tagged with its index and the cancel
 * button with -1. onClick reads that tag to either cancel, or update the selection, dismiss and
 * report the index.
 */
package com.zentaFen.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends BaseDialog implements View.OnClickListener {

	public List<Menu> menus;
	public int selectedIndex = -1;

	public Menu header;
	public Menu cancelMenu;

	/**
	 * True for the one-argument constructor; equal to bottom for the two-argument one.
	 */
	public boolean showCancel;
	public boolean dismissOnClick = true;

	public OnItemClickListener itemClickListener;

	public MenuDialog(Context context) {
		super(context, true);
		showCancel = true;
		selectedIndex = -1;
	}

	/**
	 * @param bottom
	 *            是否是display from bottom
	 */
	public MenuDialog(Context context, boolean bottom) {
		super(context, bottom);
		selectedIndex = -1;
		this.showCancel = bottom;
	}

	@Override
	public View createContentView(ViewGroup container) {
		if (menus == null || menus.size() == 0) throw new RuntimeException("Set menu data first!");
		LinearLayout layout = (LinearLayout)View.inflate(getContext(), R.layout.dialog_menu, null);
		// A header with a null or empty title is left out, and rows are then placed from position
		// 0.
		boolean hasHeader = (header != null && !TextUtils.isEmpty(header.title));
		if (hasHeader) {
			header.getView(getContext()).getBackground().setLevel(bottom ? 0 : 1);
			layout.addView(header.getView(getContext()), 0);
		}

		for (int i = 0; i < menus.size(); i++) {
			View item = menus.get(i).getView(getContext());
			item.setSelected(i == selectedIndex);
			// The tag is the menu index that onClick parses back; -1 is reserved for the cancel
			// button.
			item.setTag(i);
			item.setOnClickListener(this);
			int index = hasHeader ? i + 1 : i;
			// Level examples: a lone row with no header gets 3. On a centred dialog with no header
			// and three rows, the levels are 1, 0, 2. With a header, index is never 0, so only the
			// last row differs, with 2. On a bottom dialog, rows in lists longer than one get 0.
			if (!hasHeader && menus.size() == 1) {
				item.getBackground().setLevel(3);
			} else {
				item.getBackground().setLevel(bottom ? 0 : index == 0 ? 1 :
						i == menus.size() - 1 ? 2 : 0);
			}
			// Inserting at index puts rows after the header and ahead of the children inflated
			// with the layout.
			layout.addView(item, index);
		}

		TextView cancelButton = layout.findViewById(R.id.menu_cancel_button);
		if (showCancel) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setTag(-1);
			cancelButton.setOnClickListener(this);
			cancelButton.getBackground().setLevel(bottom ? 0 : 2);
			if (cancelMenu != null) {
				cancelMenu.applyStyle(cancelButton);
			}
		} else {
			cancelButton.setVisibility(View.GONE);
		}

		return layout;
	}

	public List<Menu> getMenus() {
		return menus;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public MenuDialog setDismissOnClick(boolean dismissOnClick) {
		this.dismissOnClick = dismissOnClick;
		return this;
	}

	public MenuDialog setMenus(List<Menu> menus) {
		this.menus = menus;
		return this;
	}

	public MenuDialog setMenuTitles(List<String> titles) {
		if (titles == null) {
			this.menus = null;
			return this;
		}
		this.menus = new ArrayList<>();
		for (String title : titles) {
			this.menus.add(new Menu(title));
		}
		return this;
	}

	public MenuDialog setMenuTitlesArray(String... titles) {
		if (titles == null) {
			this.menus = null;
			return this;
		}
		this.menus = new ArrayList<>();
		for (String title : titles) {
			this.menus.add(new Menu(title));
		}
		return this;
	}

	public MenuDialog setMenuResources(List<Integer> resources) {
		if (resources == null) {
			this.menus = null;
			return this;
		}
		this.menus = new ArrayList<>();
		for (int res : resources) {
			this.menus.add(new Menu(getContext().getString(res)));
		}
		return this;
	}

	public MenuDialog setMenuResourcesArray(int... resources) {
		if (resources == null) {
			this.menus = null;
			return this;
		}
		this.menus = new ArrayList<>();
		for (int res : resources) {
			this.menus.add(new Menu(getContext().getString(res)));
		}
		return this;
	}

	public MenuDialog setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
		return this;
	}

	public MenuDialog setSelectedIndex(int index) {
		selectedIndex = index;
		return this;
	}

	public MenuDialog setCancelButton(boolean showCancel/*ignored on top*/, Menu cancelMenu){
		// A cancel button is allowed only on bottom dialogs. On others both arguments are dropped
		// and cancelMenu becomes null.
		this.showCancel = bottom && showCancel;
		this.cancelMenu = this.showCancel? cancelMenu : null;
		return this;
	}

	public MenuDialog setHeader(Menu header) {
		this.header = header;
		return this;
	}

	@Override
	public void onClick(View v) {
		int selected = Integer.parseInt(v.getTag().toString());
		if (selected < 0) {
			// cancel() rather than dismiss(), so a dialog OnCancelListener also fires; only an
			// OnItemClickListener2 hears it through onCancel.
			MenuDialog.this.cancel();
			if (itemClickListener != null && itemClickListener instanceof OnItemClickListener2) {
				((OnItemClickListener2)itemClickListener).onCancel();
			}
		} else {
			Menu menu = menus.get(selected);
			// A disabled row does nothing: no selection change, no dismiss, no callback.
			if (!menu.enabled) return;
			if (menu.selectable) {
				// The bounds check skips deselecting when the old index is -1 or beyond the list.
				// getView returns the cached views that are on screen, so toggling them updates
				// the rows in place.
				if (selectedIndex >= 0 && selectedIndex < menus.size()) {
					menus.get(selectedIndex).getView(getContext()).setSelected(false);
				}
				menu.getView(getContext()).setSelected(true);
				selectedIndex = selected;
			}
			// Rows with selectable false still dismiss and notify, but selectedIndex stays
			// unchanged.
			if (dismissOnClick) MenuDialog.this.dismiss();
			if (itemClickListener != null) {
				itemClickListener.onItemClick(MenuDialog.this, v, selected);
			}
		}
	}

	public MenuDialog setHeaderTitle(String headerTitle){
		if(!TextUtils.isEmpty(headerTitle)) {
			// A null or empty title is ignored. A new header gets colour textColor_84, size 16 and
			// enabled false; an existing header keeps its style and only takes the new title.
			if(header == null){
				header = new Menu(headerTitle, ContextCompat.getColor(Utils.getContext(), R.color.textColor_84), 16.0F, false);
			}else{
				header.title = headerTitle;
			}
		}
		return this;
	}

	public interface OnItemClickListener {

		void onItemClick(MenuDialog dialog, View v, final int which);
	}

	public interface OnItemClickListener2 extends OnItemClickListener {

		void onCancel();
	}

	public static class Menu {
		public View view;
		public int textColor;
		public String title = "";
		public float textSize;
		public int textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
		public boolean enabled = true;
		public boolean selectable = true;
		public Object tag;

		public Menu() {
		}

		public Menu(String title) {
			this.title = title;
		}

		public Menu(String title, boolean enabled) {
			this.title = title;
			this.enabled = enabled;
		}

		public Menu(String title, @ColorInt int textColor, float textSize, boolean enabled) {
			this.title = title;
			this.textColor = textColor;
			this.textSize = textSize;
			this.enabled = enabled;
		}

		public Menu(View v) {
			this.view = v;
		}

		public View getView(Context context) {
			// The view is built once and reused, which onClick relies on to mark the displayed
			// row.
			if (view == null) {
				Context themeContext = new ContextThemeWrapper(context,
						R.style.ButtonMenu_Selector);
				TextView textView = new TextView(themeContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50.0F));
				params.bottomMargin = 1;
				textView.setLayoutParams(params);
				applyStyle(textView);
				this.view = textView;
			}
			return this.view;
		}

		public void applyStyle(TextView view) {
			// Empty or zero values keep the themed default: an empty title, a textSize of 0 or a
			// textColor of 0 leave the view unchanged, and enabled can only turn the view off.
			if (!TextUtils.isEmpty(title)) {
				view.setText(title);
			}
			if (textSize > 0) {
				view.setTextSize(textSizeUnit, textSize);
			}
			if (textColor != 0) {
				view.setTextColor(textColor);
			}
			if (!enabled) {
				view.setEnabled(false);
			}
		}

		public void setSelectable(boolean selectable) {
			this.selectable = selectable;
		}
	}
}
