/*
 * Holds one episode's vertical text as numbered pages and serves them to a ViewPager2 as
 * fragments, with position 0 showing the last page. Callers supply settings, display size and a
 * TextParser; parsePages then turns the parser output into the page map, and refreshData tells the
 * pager about the change. createFragment gives each fragment the current settings, the measure
 * listener and the page for its position. Item ids are position plus an offset, so changing the
 * offset makes fragments saved under the old ids stop matching containsItem.
 */
package com.solleto.novel.ui;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.solleto.novel.db.Episode;
import com.solleto.novel.util.FontLib;
import com.solleto.novel.util.TextParser;
import com.solleto.novel.util.TextParser.TChar;
import com.solleto.novel.util.TextParser.TLine;
import com.solleto.novel.util.TextParser.TPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

public class TategakiPagerAdapter extends FragmentStateAdapter {
    private FontLib fontLib;
    private int textSize;
    private int lineSpace;
    private int marginVertical;
    private int marginHorizontal;
    private int textColor;
    private int bgColor;
    private int linkColor;
    private int rubySize;
    private int lineCount = 0;
    private int charCount = 0;
    private TextParser parser;

    private TategakiTextView.OnMeasureListener onMeasureListener;
    private ViewPager2 viewPager;
    private Episode ep;

    /**
     * Added to each position to form its item id; containsItem accepts only the current
     * offset-based range.
     */
    private long itemIdOffset = 0;

    private static final String TAG = "TategakiPagerAdapter";

    private int width = 0;
    private int height = 0;

    /**
     * Maps 1-based, consecutive page numbers to pages; only parsePages fills it, and pages mirrors
     * its size as the item count.
     */
    private Map<Integer, TPage> pageDataMap = new HashMap<>();
    private int pages = 0;


    public TategakiPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void setEp(Episode ep) {
        this.ep = ep;
    }

    public boolean hasDisplaySize() {
        return (width != 0 && height != 0);
    }

    public void applySettingsToFragment(TategakiFragment fragment) {
        // Sends the same settings createFragment uses, but with a fixed label string in place of
        // the "pos=" label.
        fragment.setSettings(textSize, lineSpace, marginVertical, marginHorizontal, textColor, bgColor, linkColor, "未使用", rubySize);
    }

    /**
     * Sends no notification; a caller that later calls refreshData(oldPages) must read
     * getItemCount before clearing, because it returns 0 afterwards.
     */
    public void clearData() {
        pageDataMap.clear();
        pages = 0;
    }

    /**
     * Needs setSettings, setDisplaySize and setParser first; line count comes from width and char
     * count from height, since lines run top to bottom. A negative line count returns early and
     * leaves the old pages and count in place.
     */
    public void parsePages() throws DataFormatException {
        lineCount = TategakiTextView.calcLineCount(width, textSize, lineSpace, marginHorizontal);
        charCount = TategakiTextView.calcCharCount(height, textSize, marginVertical);
        if (lineCount < 0) {
            Log.d("TextParser", "lineCount check error");
            return;
        }
        parser.setSize(lineCount, charCount, textSize);
        parser.init();
        // A new parse replaces the earlier pages.
        pageDataMap.clear();
        int lastPageNo = 1;
        while (parser.hasNext()) {
            TPage page = parser.readPage();
            // Skipped pages take no number, so numbers stay consecutive: parser pages A, blank, B
            // become 1 and 2.
            if (page.isBlank()) {
                Log.d("TextParser", "空白ページを無視");
                continue;
            }
            lastPageNo = pageDataMap.size() + 1;
            page.setPageNo(lastPageNo);
            pageDataMap.put(lastPageNo, page);
        }
        // If no page was stored, lastPageNo stays 1, the lookup is null and this step is skipped.
        TPage lastPage = pageDataMap.get(lastPageNo);
        if (lastPage != null) {
            List<TLine> lines = lastPage.getLines();
            TLine lastLine = lines.get(lines.size() - 1);
            TChar lastChar = lastLine.last();
            // Marks the episode's final character as a page break unless it already is one or is a
            // newline.
            if (!lastChar.isNewPage() && !lastChar.c.equals("\n")) {
                lastChar.setNewPage(true);
            }
        }
        pages = pageDataMap.size();
    }

    /**
     * Reverses the order: with 10 pages, position 0 gives page 10 and position 9 gives page 1.
     */
    public int positionToPage(int position) {
        return pages - position;
    }

    public TPage getPageData(int pos) {
        int pageNo = positionToPage(pos);
        return pageDataMap.get(pageNo);
    }

    public TPage getPageDataByPageNum(int pageNo) {
        return pageDataMap.get(pageNo);
    }

    public void refreshData(int oldPages) {
        // Every item counts as different, so the diff reports all old items removed and all new
        // ones inserted, and dispatchUpdatesTo sends those events to this adapter.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldPages;
            }

            @Override
            public int getNewListSize() {
                return getItemCount();
            }

            @Override
            public boolean areItemsTheSame(int i, int i1) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(int i, int i1) {
                return false;
            }
        }).dispatchUpdatesTo(this);
    }

    /**
     * Uses the current count as the old size as well, which suits updates where the page count has
     * not changed since the last notification.
     */
    public void refreshData() {
        refreshData(getItemCount());
    }

    public void setSettings(int textSize, int lineSpace, int marginVertical, int marginHorizontal, int textColor, int bgColor, int linkColor, int rubySize) {
        this.textSize = textSize;
        this.lineSpace = lineSpace;
        this.marginVertical = marginVertical;
        this.marginHorizontal = marginHorizontal;
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.linkColor = linkColor;
        this.rubySize = rubySize;
    }

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
        Log.d(TAG, String.format("set size w=%s h=%s", width, height));
    }

    public void setViewPager(ViewPager2 viewPager) {
        this.viewPager = viewPager;
    }


    public void setOnMeasureListener(TategakiTextView.OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    public void setParser(TextParser parser) {
        this.parser = parser;
    }

    @Override
    public Fragment createFragment(int position) {
        TategakiFragment fragment = TategakiFragment.newInstance(textSize, lineSpace, marginVertical, marginHorizontal, textColor, bgColor, linkColor, "pos=" + position, rubySize);
        fragment.setOnMeasureListener(onMeasureListener);
        fragment.setPosition(position);
        int pageNo = positionToPage(position);
        // The page number comes from positionToPage, so the fragment gets the reversed-order page
        // along with the total.
        fragment.setData(pageDataMap.get(pageNo), pages, pageNo);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return pages;
    }

    /**
     * Binary search over page numbers for the page holding a character index, relying on pages
     * being ordered by index. Returns -2 when the index is past the last page's last index, and -1
     * when the search ends without a match. Example with 9 pages: it starts at page 5; if
     * beforeOfIndex is true it searches 1 to 4, otherwise 6 to 9.
     */
    public int getPageContainsIndex(int index) {
        int left = 1;
        int right = pages;
        int middle = (left + right) / 2;
        TPage lastPage = pageDataMap.get(pages);
        if (lastPage.getLastIdx() < index) {
            Log.d("tate", "idxが範囲外");
            return -2;
        }
        TPage page = pageDataMap.get(middle);

        // binary search over page numbers
        while (page != null && left <= right) {
            if (page.containsIndex(index)) {
                return page.getPageNo();
            } else if (page.beforeOfIndex(index)) {
                right = middle - 1;
            } else {
                left = middle + 1;
            }
            middle = (left + right) / 2;
            page = pageDataMap.get(middle);
        }
        return -1;
    }

    public void setItemIdOffset(long itemIdOffset) {
        this.itemIdOffset = itemIdOffset;
    }

    @Override
    public long getItemId(int position) {
        // With offset 100 and 5 pages, positions 0 to 4 get ids 100 to 104.
        return itemIdOffset + position;
    }

    @Override
    public boolean containsItem(long itemId) {
        // Accepts exactly the ids getItemId gives for the current count: offset 100 with 5 pages
        // accepts 100 to 104.
        return itemId >= itemIdOffset && itemId < itemIdOffset + getItemCount();
    }
}
