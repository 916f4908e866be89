package com.solleto.novel.util.font;

/**
 * Names of one TrueType/OpenType font, as read by FontFileReader from the font's 'name' table.
 * A name the table lacks is null.
 */
public class TTFFile {

    private final String fullName;
    private final String subFamilyName;

    TTFFile(String fullName, String subFamilyName) {
        this.fullName = fullName;
        this.subFamilyName = subFamilyName;
    }

    /**
     * Name ID 4, e.g. "DejaVu Sans Bold".
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Name ID 2, e.g. "Bold".
     */
    public String getSubFamilyName() {
        return subFamilyName;
    }
}
