/*
 * Builds list-based popup menus from PopupMenuItem rows, shown in a PopupWindow sized from a
 * PopupLayout. Clicking a plain row calls the OnItemClickListener and then dismisses the popup.
 * Clicking a parent row (one with a subMenuNo) dismisses the current popup and opens a new adapter
 * over the list registered with setSubMenuItems under that number, sharing the same listener and
 * layout. showPopup drops the menu straight under the anchor, while showContextPopup moves it
 * above the anchor when there is too little room below.
 */
package com.solleto.novel.ui.component;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solleto.novel.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupMenuAdapter extends ArrayAdapter<PopupMenuAdapter.PopupMenuItem> {

    public interface OnItemClickListener {
        void onItemClick(PopupMenuItem item);
    }
    private Activity mContext;
    private List<PopupMenuItem> items;
    private OnItemClickListener listener;
    private int layoutResourceId;
    /**
     * Maps a sub menu number to its rows; filled by setSubMenuItems and read when a parent row is
     * clicked.
     */
    private Map<Integer, List<PopupMenuItem>> subMenuItems;
    /**
     * The most recently shown window, assigned at the end of showPopup or showContextPopup; while
     * it is null, dismiss does nothing.
     */
    private PopupWindow popupWindow;
    private PopupLayout popupLayout;

    /**
     * Sizing and placement for the popup: width is always applied, height acts as a maximum, and
     * anchor and offsetX are passed to showAsDropDown.
     */
    public static class PopupLayout {
        public int width;
        public int height;
        public View anchor;
        public int offsetX;
    }

    public static class PopupMenuItem {
        public String label;
        public int group;
        public int itemId;
        /**
         * Non-null only for parent rows, where it is the key into subMenuItems.
         */
        public Integer subMenuNo;

        public PopupMenuItem(String label, int subMenuNo) {
            this.label = label;
            this.subMenuNo = subMenuNo;
        }

        public PopupMenuItem(String label, int group, int itemId) {
            this.label = label;
            this.group = group;
            this.itemId = itemId;
        }

        /**
         * The order argument is accepted but not stored.
         */
        public PopupMenuItem(int group, int itemId, int order, String label) {
            this.label = label;
            this.group = group;
            this.itemId = itemId;
        }

        public boolean isParent() {
            return this.subMenuNo != null;
        }

        @Override
        public String toString() {
            return label;
        }
    }
    public PopupMenuAdapter(Activity context, int layoutResourceId, List<PopupMenuItem> items, PopupLayout popupLayout) {
        super(context, layoutResourceId, items);
        this.subMenuItems = new HashMap<>();
        this.mContext = context;
        this.items = items;
        this.layoutResourceId = layoutResourceId;
        this.popupLayout = popupLayout;
    }

    /**
     * Estimates the list height by measuring the first row unconstrained and assuming every row
     * has that height. For example, 5 rows of 48px with 1px dividers give 240 + 4, plus 14dp of
     * padding (42px at density 3), for 286. An empty list yields the padding minus one divider
     * height.
     */
    private int calculatePopupHeight(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        if (listAdapter == null)
            return 0;

        if (listAdapter.getCount() > 0) {
            View listItem = listAdapter.getView(0, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight = listItem.getMeasuredHeight();
        }
        totalHeight *= listAdapter.getCount();
        totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);

        // Add padding
        totalHeight += 14 * mContext.getResources().getDisplayMetrics().density;

        return totalHeight;
    }
    private void showSubMenu(View view, int position, PopupMenuItem item) {
        // Closes the parent popup first, so only the sub menu stays on screen.
        dismiss();
        // The sub menu adapter starts with its own empty sub menu map, so parent rows inside it
        // find no registered list.
        PopupMenuAdapter subMenuAdapter = new PopupMenuAdapter(mContext, R.layout.popup_item, subMenuItems.get(item.subMenuNo), popupLayout);
        subMenuAdapter.setOnItemClickListener(listener);

        subMenuAdapter.showPopup(mContext);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled row when one is given; only new rows are inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        final PopupMenuItem item = items.get(position);
        TextView textView = convertView.findViewById(R.id.list_item_text_view);
        textView.setText(item.toString());

        // Click handlers and the arrow's visibility are set on every bind, so a recycled row never
        // keeps the look or action of the item it showed before.
        if (item.isParent()) {
            ImageView imageView = convertView.findViewById(R.id.list_item_image_view);
            imageView.setImageResource(R.drawable.baseline_double_arrow_black_18);
            imageView.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(view -> {
                Log.d("PopupMenuAdapter", "showSubMenu: " + position);
                showSubMenu(view, position, item);
            });
        } else {
            // INVISIBLE rather than GONE keeps the space for the arrow, and it also hides an arrow
            // left over from a recycled parent row.
            convertView.findViewById(R.id.list_item_image_view).setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(view -> {
                // The listener is called without a null check, so it must be set before a plain
                // row is clicked.
                listener.onItemClick(item);
                dismiss();
            });
        }

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSubMenuItems(int subMenuID, List<PopupMenuItem> items) {
        this.subMenuItems.put(subMenuID, items);
    }

    /**
     * Places the popup relative to the anchor inside view: below the anchor when the estimated
     * height fits in the space beneath it, otherwise above it.
     */
    public void showContextPopup(Activity activity, View view) {
        PopupWindow popupWindow = new PopupWindow(activity);
        View popupViewList = activity.getLayoutInflater().inflate(R.layout.popup_layout, null);
        popupWindow.setContentView(popupViewList);
        ListView listView = popupViewList.findViewById(R.id.popup_listview);
        listView.setAdapter(this);
        View anchor = popupLayout.anchor;

        // anchorの位置
        int y2 = anchor.getTop() + anchor.getHeight();
        // viewの高さ - anchor位置 = 余裕
        int h = view.getHeight() - y2;

        popupWindow.setWidth(popupLayout.width);

        // 計算されるmenuの高さ
        int calH = calculatePopupHeight(listView);

        // 余裕が無い場合は上にずらす
        // 余裕があれば下推奨
        int offsetY = 0;
        // Example: a view height of 1000 and an anchor with top 700 and height 100 give y2 = 800
        // and room h = 200. A 300px menu does not fit, so offsetY = -300 - 100 = -400, and the
        // popup's top lands at 400, ending exactly at the anchor's top.
        if(calH > h) {
            offsetY = -calH - anchor.getHeight();
        }

        // 上にずらしても画面外にはみ出す場合は一番上に持っていく
        if(offsetY + y2 < 0) {
            // Keeps the popup from rising above the top of the anchor's parent coordinates: with
            // y2 800 and offsetY -900, it becomes -800.
            offsetY = -y2;
        }
        // 計算される高さが元々決められている高さを越える場合は元々決めらてれてる高さにする。
        if(calH > popupLayout.height) {
            // popupLayout.height caps the window when the estimate exceeds it.
            popupWindow.setHeight(popupLayout.height);
        } else {
            // API 23 未満は計算した高さで決める。
            if(Build.VERSION.SDK_INT < 23) {
                // On API 23 and above, the window keeps its default height setting when the menu
                // fits.
                popupWindow.setHeight(calH);
            }
        }
        popupWindow.setOutsideTouchable(true);
        // Outside touches and focus let the popup close when the user taps elsewhere or presses
        // back.
        popupWindow.setFocusable(true);

        popupWindow.showAsDropDown(popupLayout.anchor, popupLayout.offsetX, offsetY);

        Log.d("PopupMenuAdapter", "計算h " + calH + " / 最大h " + popupLayout.height + " / offX " + popupLayout.offsetX + " / offY " + offsetY + " / w " + popupLayout.width);

        // Stored only after showing, so dismiss targets this window.
        this.popupWindow = popupWindow;
    }

    /**
     * Same sizing as showContextPopup, but always drops down directly below the anchor with no
     * vertical offset; sub menus open this way.
     */
    public void showPopup(Activity activity) {

        PopupWindow popupWindow = new PopupWindow(activity);
        View popupViewList = activity.getLayoutInflater().inflate(R.layout.popup_layout, null);
        popupWindow.setContentView(popupViewList);
        ListView listView = popupViewList.findViewById(R.id.popup_listview);
        listView.setAdapter(this);


        int offsetY = 0;
        popupWindow.setWidth(popupLayout.width);

        // 計算されるmenuの高さ
        int calH = calculatePopupHeight(listView);

        // 計算される高さが元々決められている高さを越える場合は元々決めらてれてる高さにする。
        if(calH > popupLayout.height) {
            popupWindow.setHeight(popupLayout.height);
        } else {
            // API 23 未満は計算した高さで決める。
            if(Build.VERSION.SDK_INT < 23) {
                popupWindow.setHeight(calH);
            }
        }

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.showAsDropDown(popupLayout.anchor, popupLayout.offsetX, offsetY);

        Log.d("PopupMenuAdapter", "計算h " + calH + " / 最大h " + popupLayout.height + " / offX " + popupLayout.offsetX + " / offY " + offsetY);

        this.popupWindow = popupWindow;
    }
}
