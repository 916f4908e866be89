package com.solleto.novel.util.font;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The names FontLib and the font settings show for a font file, read from its name table.
 */
public class FontFileReaderTest {

    @Test
    public void namesOfAnInstalledFont() throws IOException {
        TTFFile font = FontFileReader.readTTF("/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf");
        assertEquals("IPAGothic", font.getFullName());
        assertEquals("Regular", font.getSubFamilyName());
    }

    @Test(expected = IOException.class)
    public void aFileThatIsNoFontIsRefused() throws IOException {
        File text = File.createTempFile("notafont", ".ttf");
        Files.write(text.toPath(), "not a font at all".getBytes("UTF-8"));
        FontFileReader.readTTF(text.getPath());
    }
}
