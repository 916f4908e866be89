/*
 * Opens the font file read-only, moves past a collection header to the first font, checks that
 * font's version tag and scans its table directory for the 'name' table. readNameTable then walks
 * every name record, scores each with rank, and keeps the best full name (ID 4) and subfamily (ID
 * 2). readString decodes a kept record and restores the file pointer so the walk can go on.
 * Try-with-resources closes the file whether reading succeeds or throws, and a truncated file
 * surfaces as an EOFException from the reads.
 */
package com.solleto.novel.util.font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads the names of a font file (.ttf, .otf, or the first font of a .ttc collection) from its
 * 'name' table.
 */
public class FontFileReader {

    private static final int NAME_ID_SUBFAMILY = 2;
    private static final int NAME_ID_FULL_NAME = 4;

    private static final int PLATFORM_UNICODE = 0;
    private static final int PLATFORM_MACINTOSH = 1;
    private static final int PLATFORM_WINDOWS = 3;
    private static final int LANGUAGE_WINDOWS_EN_US = 0x0409;

    public static TTFFile readTTF(String path) throws IOException {
        if (path == null) {
            throw new IOException("no font file");
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long fontOffset = 0;
            int tag = file.readInt();
            if (tag == tag("ttcf")) {
                // TTC header: tag, version, numFonts, then the offset of each font.
                file.readInt();
                int numFonts = file.readInt();
                if (numFonts < 1) {
                    throw new IOException("empty font collection: " + path);
                }
                // Offsets are unsigned 32-bit values but readInt sign-extends; masking keeps them
                // positive, so a stored 0x80000000 becomes 2147483648 instead of a negative seek
                // position.
                fontOffset = file.readInt() & 0xFFFFFFFFL;
                file.seek(fontOffset);
                tag = file.readInt();
            }
            // Accepted versions: 0x00010000 for TrueType outlines, 'OTTO' for CFF outlines, and
            // 'true' as in older Apple TrueType fonts; anything else is rejected, including what
            // is read at a bad collection offset.
            if (tag != 0x00010000 && tag != tag("OTTO") && tag != tag("true")) {
                throw new IOException("not a TrueType/OpenType font: " + path);
            }

            int numTables = file.readUnsignedShort();
            // searchRange, entrySelector, rangeShift
            file.skipBytes(6);
            long nameOffset = -1;
            for (int i = 0; i < numTables; i++) {
                int tableTag = file.readInt();
                file.readInt(); // checksum
                long offset = file.readInt() & 0xFFFFFFFFL;
                file.readInt(); // length
                if (tableTag == tag("name")) {
                    nameOffset = offset;
                    break;
                }
            }
            if (nameOffset < 0) {
                throw new IOException("no name table: " + path);
            }
            return readNameTable(file, nameOffset);
        }
    }

    /**
     * The string storage offset in the header is relative to the table start, hence the addition;
     * the 12-byte records follow it in order.
     */
    private static TTFFile readNameTable(RandomAccessFile file, long tableOffset) throws IOException {
        file.seek(tableOffset);
        file.readUnsignedShort(); // format
        int count = file.readUnsignedShort();
        long stringOffset = tableOffset + file.readUnsignedShort();

        String fullName = null;
        String subFamilyName = null;
        // Ranks start at -1 and only a strictly higher rank replaces a name. So records ranked -1
        // are never decoded, a name with no decodable record stays null, and among equal-ranked
        // records the first one wins.
        int fullNameRank = -1;
        int subFamilyRank = -1;
        for (int i = 0; i < count; i++) {
            int platformId = file.readUnsignedShort();
            int encodingId = file.readUnsignedShort();
            int languageId = file.readUnsignedShort();
            int nameId = file.readUnsignedShort();
            int length = file.readUnsignedShort();
            int offset = file.readUnsignedShort();
            int rank = rank(platformId, encodingId, languageId);
            // Only the best record of each name is kept.
            if (nameId == NAME_ID_FULL_NAME && rank > fullNameRank) {
                fullName = readString(file, stringOffset + offset, length, platformId);
                fullNameRank = rank;
            } else if (nameId == NAME_ID_SUBFAMILY && rank > subFamilyRank) {
                subFamilyName = readString(file, stringOffset + offset, length, platformId);
                subFamilyRank = rank;
            }
        }
        return new TTFFile(fullName, subFamilyName);
    }

    /**
     * Reads one string and returns to the record list.
     */
    private static String readString(RandomAccessFile file, long position, int length, int platformId) throws IOException {
        // Restoring the pointer afterwards lets the loop in readNameTable read the next record
        // after this jump into string storage.
        long next = file.getFilePointer();
        byte[] bytes = new byte[length];
        file.seek(position);
        file.readFully(bytes);
        file.seek(next);
        if (platformId == PLATFORM_MACINTOSH) {
            return new String(bytes, Charset.forName("ISO-8859-1"));
        }
        return new String(bytes, Charset.forName("UTF-16BE"));
    }

    /**
     * Preference of a name record: Windows English first, then other Windows, Unicode and
     * Macintosh Roman records. -1 for encodings that cannot be decoded here.
     */
    private static int rank(int platformId, int encodingId, int languageId) {
        // For example, Windows encoding 1 with language 0x0409 gives 4, the same encoding with
        // another language gives 3, Windows encoding 2 gives -1, and Macintosh encoding 0 gives 1.
        switch (platformId) {
            case PLATFORM_WINDOWS:
                if (encodingId != 0 && encodingId != 1 && encodingId != 10) {
                    return -1;
                }
                return languageId == LANGUAGE_WINDOWS_EN_US ? 4 : 3;
            case PLATFORM_UNICODE:
                return 2;
            case PLATFORM_MACINTOSH:
                return encodingId == 0 ? 1 : -1;
            default:
                return -1;
        }
    }

    /**
     * Packs the four characters big-endian with the first in the top byte, the same order readInt
     * uses, so tag("name") equals the int read from the bytes 'n', 'a', 'm', 'e'.
     */
    private static int tag(String s) {
        return (s.charAt(0) << 24) | (s.charAt(1) << 16) | (s.charAt(2) << 8) | s.charAt(3);
    }
}
