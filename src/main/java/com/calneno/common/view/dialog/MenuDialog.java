/*
 * Menu dialog that turns a list of Menu entries into rows inside an inflated LinearLayout, with an
 * optional header row and cancel button. Callers configure it through the chained setters before
 * it is shown, because createContentView reads menus, headerMenu, selectedIndex and the cancel
 * settings at creation and throws when no menus are set. Each row is tagged with its index, so
 * onClick can find its Menu, move the selected state, optionally dismiss and report the index to
 * the listener. The cancel button is tagged -1 and routes to cancel().
 */
package com.calneno.common.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.calneno.common.R;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends BaseDialog implements View.OnClickListener {

    /**
     * When true, a click on an enabled item dismisses the dialog before the listener is told.
     */
    public boolean dismissOnClick = true;
    public List<Menu> menus;
    public Menu cancelMenu;
    public boolean showCancel;
    public Menu headerMenu;
    /**
     * -1 means nothing is selected; onClick only clears the old item when this index lies inside
     * menus.
     */
    public int selectedIndex = -1;

    public MenuDialog(Context context) {
        this(context, true);
    }

    public MenuDialog(Context context, boolean bottom) {
        super(context, bottom);
        // By default the cancel button is shown only for bottom dialogs.
        showCancel = bottom;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        if (menus == null || menus.size() == 0) {
            throw new RuntimeException("Set menu data first!");
        }

        LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.dialog_menu, null);

        // A header with empty text is skipped entirely, so the rows then start at layout index 0.
        final boolean hasHeader = headerMenu != null && !TextUtils.isEmpty(headerMenu.text);
        if (hasHeader) {
            // In a centered dialog the header takes level 1, the same level a first row would get,
            // since it sits on top.
            headerMenu.getView(getContext()).getBackground().setLevel(bottom ? 0 : 1);
            layout.addView(headerMenu.getView(getContext()), 0);
        }

        for (int i = 0; i < menus.size(); i++) {
            Menu menu = menus.get(i);
            View menuView = menu.getView(getContext());
            menuView.setSelected(i == selectedIndex);
            // The tag holds the position in menus, which onClick parses back to find the Menu.
            menuView.setTag(i);
            menuView.setOnClickListener(this);
            // Inserting at an index rather than appending keeps rows ahead of children already in
            // the inflated layout, such as the cancel button, and shifts them down one when a
            // header occupies slot 0.
            int index = hasHeader ? (i + 1) : i;
            // A lone row with no header uses level 3. Otherwise, in a centered dialog the top row
            // gets 1, the last row 2 and middle rows 0, e.g. three rows with no header give 1, 0,
            // 2. In bottom dialogs every row is 0.
            if (!hasHeader && menus.size() == 1) {
                menuView.getBackground().setLevel(3);
            } else
                menuView.getBackground().setLevel(bottom ? 0 : (index == 0 ? 1 : (i == menus.size() - 1 ? 2 : 0)));
            layout.addView(menuView, index);
        }

        TextView cancelView = layout.findViewById(R.id.menu_cancel_button);
        if (showCancel) {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setTag(-1);
            cancelView.setOnClickListener(this);
            // In a centered dialog the cancel button takes level 2, like a last row.
            cancelView.getBackground().setLevel(bottom ? 0 : 2);
            // cancelMenu only restyles the existing button and does not replace it.
            if (cancelMenu != null)
                cancelMenu.applyStyle(cancelView);
        } else
            cancelView.setVisibility(View.GONE);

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

    /**
     * Each title becomes a plain enabled Menu; a null argument clears menus, which makes
     * createContentView throw.
     */
    public MenuDialog setMenuTitles(List<String> menuTitles) {
        if (menuTitles == null) menus = null;
        else {
            menus = new ArrayList<>();
            for (String s : menuTitles) {
                menus.add(new Menu(s));
            }
        }
        return this;
    }

    public MenuDialog setMenuTitles(String... menuTitles) {
        if (menuTitles == null) menus = null;
        else {
            menus = new ArrayList<>();
            for (String s : menuTitles) {
                menus.add(new Menu(s));
            }
        }
        return this;
    }

    /**
     * Resource ids are resolved to strings immediately through the dialog's context.
     */
    public MenuDialog setMenuResIds(List<Integer> titleResIds) {
        if (titleResIds == null) menus = null;
        else {
            menus = new ArrayList<>();
            for (int titleResId : titleResIds) {
                menus.add(new Menu(getContext().getString(titleResId)));
            }
        }
        return this;
    }

    public MenuDialog setMenuResIds(int... titleResIds) {
        if (titleResIds == null) menus = null;
        else {
            menus = new ArrayList<>();
            for (int titleResId : titleResIds) {
                menus.add(new Menu(getContext().getString(titleResId)));
            }
        }
        return this;
    }

    public MenuDialog setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * A listener that also implements OnItemClickListener2 is additionally told when the cancel
     * button is pressed.
     */
    public OnItemClickListener itemClickListener;

    public MenuDialog setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        return this;
    }

    public MenuDialog setCancelButton(boolean show, Menu cancelMenu) {
        // The cancel button can only be enabled on bottom dialogs; when it ends up hidden, the
        // passed cancelMenu is dropped.
        showCancel = bottom && show;
        this.cancelMenu = showCancel ? cancelMenu : null;
        return this;
    }

    public MenuDialog setHeaderMenu(Menu headerMenu) {
        this.headerMenu = headerMenu;
        return this;
    }

    public MenuDialog setHeaderTitle(String headerTitle) {
        // Empty titles are ignored. A new header is a disabled Menu of size 16 in the default dip
        // unit, coloured from R.color.textColor_99, while an existing header only has its text
        // replaced.
        if (!TextUtils.isEmpty(headerTitle)) {
            if (headerMenu == null) {
                headerMenu = new Menu(headerTitle,
                        ContextCompat.getColor(Utils.getContext(), R.color.textColor_99),
                        16,
                        false);
            } else {
                headerMenu.text = headerTitle;
            }
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Tags were set as Integers, so parsing their string form recovers the row index, or -1
        // for cancel.
        int which = Integer.parseInt(v.getTag().toString());

        if (which < 0) {
            cancel();
            if (itemClickListener != null && itemClickListener instanceof OnItemClickListener2) {
                ((OnItemClickListener2) itemClickListener).onCancel();
            }
            return;
        }

        Menu menu = menus.get(which);
        //disabled menu
        if (!menu.enabled) {
            return;
        }

        if (menu.selectable) {
            // Menu.getView returns its cached view, so these calls reach the rows already in the
            // layout and the selection moves without rebuilding.
            if (selectedIndex >= 0 && selectedIndex < menus.size())
                menus.get(selectedIndex).getView(getContext()).setSelected(false);
            menu.getView(getContext()).setSelected(true);
            selectedIndex = which;
        }

        // Dismissal happens before the callback, so the listener receives an already dismissed
        // dialog.
        if (dismissOnClick) {
            dismiss();
        }

        if (itemClickListener != null)
            itemClickListener.onItemClick(this, which);
    }

    public interface OnItemClickListener {
        void onItemClick(MenuDialog dialog, int which);
    }

    public interface OnItemClickListener2 extends OnItemClickListener {
        void onCancel();
    }

    /**
     * One row, given either as a custom view or as text and styling used to build a TextView
     * lazily.
     */
    public static class Menu {
        public View view;
        public String text = "";
        public int textColor;
        public float textSize;
        public int textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
        public boolean enabled = true;
        public boolean selectable = true;
        public Object tag;

        public Menu() {

        }

        public Menu(View customView) {
            this.view = customView;
        }

        public Menu(String text) {
            this.text = text;
        }

        public Menu(String text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }

        public Menu(String text, @ColorInt int textColor, float textSize, boolean enabled) {
            this.text = text;
            this.textColor = textColor;
            this.textSize = textSize;
            this.enabled = enabled;
        }

        /**
         * The view is built and cached on the first call, and a custom view passed to the
         * constructor is returned as is, unstyled. Built rows are full width and 50dp tall, with a
         * 1 px bottom margin that leaves a gap between rows.
         */
        public View getView(Context context) {
            if (view == null) {
                TextView btn = new TextView(new ContextThemeWrapper(context, R.style.ButtonMenu_Selector));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50));
                layoutParams.bottomMargin = 1;
                btn.setLayoutParams(layoutParams);

                applyStyle(btn);

                view = btn;
            }
            return view;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        /**
         * Zero or empty fields keep the theme's value, so a textColor of 0 cannot be applied, and
         * enabled can only turn the view off, never back on.
         */
        public void applyStyle(TextView textView) {
            if (!TextUtils.isEmpty(text)) textView.setText(text);
            if (textSize > 0) textView.setTextSize(textSizeUnit, textSize);
            if (textColor != 0) textView.setTextColor(textColor);
            if (!enabled) textView.setEnabled(false);
        }
    }
}
