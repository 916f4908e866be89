package com.solleto.novel.util;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the fonts of the system from the platform font list. Each family of
 * /system/etc/fonts.xml gives one entry: its name (for a family without a name, its lang, or "")
 * and the path of its first font file. When the list cannot be read, the font directories are
 * scanned and each file is listed under its file name without extension.
 */
public class FontListParser {

    private static final String FONTS_XML = "/system/etc/fonts.xml";
    private static final String SYSTEM_FONTS_XML = "/system/etc/system_fonts.xml";
    private static final String[] FONT_DIRS = {"/system/fonts", "/system/font", "/data/fonts"};

    public static class SystemFont {
        public String name;
        public String path;

        public SystemFont(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    /**
     * Never fails on a broken or missing font list; the directory scan is used instead.
     */
    public static List<SystemFont> safelyGetSystemFonts() {
        try {
            List<SystemFont> fonts = getSystemFonts();
            if (!fonts.isEmpty()) {
                return fonts;
            }
        } catch (Exception e) {
            Log.d("font", "font list not readable: " + e);
        }
        return scanFontDirs();
    }

    private static List<SystemFont> getSystemFonts() throws IOException, XmlPullParserException {
        File file = new File(FONTS_XML);
        if (!file.exists()) {
            // Before Android 5.0 the list had another name and layout.
            file = new File(SYSTEM_FONTS_XML);
        }
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            return parse(parser, new File(file.getParentFile().getParentFile(), "fonts").getPath());
        } finally {
            in.close();
        }
    }

    /**
     * Reads both layouts: fonts.xml (family name attribute, font elements) and system_fonts.xml
     * (nameset/name and fileset/file elements).
     */
    static List<SystemFont> parse(XmlPullParser parser, String fontDir) throws IOException, XmlPullParserException {
        List<SystemFont> fonts = new ArrayList<>();
        String familyName = null;
        List<String> names = new ArrayList<>();
        String firstFile = null;
        boolean inFamily = false;

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("family".equals(tag)) {
                    inFamily = true;
                    familyName = parser.getAttributeValue(null, "name");
                    if (familyName == null) {
                        familyName = parser.getAttributeValue(null, "lang");
                    }
                    names.clear();
                    firstFile = null;
                } else if (inFamily && ("font".equals(tag) || "file".equals(tag))) {
                    if (firstFile == null) {
                        firstFile = readFileName(parser);
                    }
                } else if (inFamily && "name".equals(tag)) {
                    names.add(parser.nextText().trim());
                }
            } else if (event == XmlPullParser.END_TAG && "family".equals(parser.getName())) {
                inFamily = false;
                if (StringUtil.isNotEmpty(firstFile)) {
                    String path = firstFile.startsWith("/") ? firstFile : fontDir + "/" + firstFile;
                    if (names.isEmpty()) {
                        fonts.add(new SystemFont(familyName != null ? familyName : "", path));
                    } else {
                        for (String name : names) {
                            fonts.add(new SystemFont(name, path));
                        }
                    }
                }
            }
            event = parser.next();
        }
        return fonts;
    }

    /**
     * The text of a font element, without the axis elements newer lists put inside it.
     */
    private static String readFileName(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT && depth == 1) {
                sb.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return sb.toString().trim();
    }

    private static List<SystemFont> scanFontDirs() {
        List<SystemFont> fonts = new ArrayList<>();
        for (String dir : FONT_DIRS) {
            File[] files = new File(dir).listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                String name = f.getName();
                String lower = name.toLowerCase();
                if (lower.endsWith(".ttf") || lower.endsWith(".otf") || lower.endsWith(".ttc")) {
                    fonts.add(new SystemFont(name.substring(0, name.lastIndexOf('.')), f.getPath()));
                }
            }
        }
        return fonts;
    }
}
