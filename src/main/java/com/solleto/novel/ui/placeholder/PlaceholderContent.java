/*
 * Turns a block of text into list items, one per newline-separated paragraph, each holding
 * separate strings for display and for speech. Paragraphs containing the ‖‖‖ marker go through
 * HtmlEditUtils to produce the two forms, and other paragraphs use the raw text for both. Each
 * item's id is its paragraph index as a string.
 */
package com.solleto.novel.ui.placeholder;

import com.solleto.novel.util.HtmlEditUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaceholderContent {

    public static class PlaceholderItem {
        public final String id;
        public final String displayContent;
        public final String speakContent;
        /**
         * Mutable flag that starts false; nothing here sets it.
         */
        public boolean isSpeaking = false;

        public PlaceholderItem(String id, String displayContent, String speakContent) {
            this.id = id;
            this.displayContent = displayContent;
            this.speakContent = speakContent;
        }

        @Override
        public String toString() {
            return displayContent;
        }
    }
    public static List<PlaceholderItem> createItems(String key) {
        // split drops trailing empty strings, so blank lines at the end produce no items while
        // blank lines in between do; an empty key gives one empty item.
        String[] paragraphs = key.split("\n");
        List<PlaceholderItem> items = new ArrayList<>();
        for (int i = 0; i < paragraphs.length; i++) {
            String speakText = paragraphs[i];

            String placeHolderContent = paragraphs[i];
            if(paragraphs[i].contains("‖‖‖")) {
                placeHolderContent = HtmlEditUtils.getFuriganaEscapedTextForDisplay(paragraphs[i]);
                speakText = HtmlEditUtils.getFuriganaEscapedTextForSpeech(paragraphs[i]);
            }

            items.add(createPlaceholderItem(i, placeHolderContent, speakText));
        }
        return items;
    }

    private static PlaceholderItem createPlaceholderItem(int position, String content, String speakText) {
        return new PlaceholderItem(String.valueOf(position), content, speakText);
    }

    /**
     * Builds a header line followed by position more lines; for example, position 2 gives three
     * lines.
     */
    private static String makeDetails(int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(position);
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }
}
