/*
 * font-lib: the native side of com.solleto.novel.util.FontLib.
 * FreeType loads the font and renders one glyph at a time as an 8-bit alpha bitmap. For vertical
 * text the glyph is first replaced by its vertical form from the font's GSUB table (feature
 * 'vert'), which HarfBuzz applies when it sets the character top to bottom. One font and one
 * size for the whole process, like FontLib.
 */
#include <jni.h>
#include <stdio.h>
#include <ft2build.h>
#include FT_FREETYPE_H
#include FT_BITMAP_H
#include FT_SYNTHESIS_H
#include <hb.h>
#include <hb-ft.h>
#include <hb-ot.h>

#ifdef __ANDROID__
#include <android/log.h>
#define LOGD(...) do { if (debugLog) __android_log_print(ANDROID_LOG_DEBUG, "font-lib", __VA_ARGS__); } while (0)
#else
#define LOGD(...) do { if (debugLog) { fprintf(stderr, "font-lib: " __VA_ARGS__); fputc('\n', stderr); } } while (0)
#endif

#define STYLE_BOLD 1          /* TategakiTextView.STYLE_BOLD, GlyphRepository.Style.BOLD */
#define ORIENTATION_VERTICAL 0 /* GlyphRepository.Orientation.VERTICAL */

/* getGlyph results: 0 drawn, 1 the font has no glyph (the caller draws the text itself), below 0 errors */
#define GLYPH_OK 0
#define GLYPH_MISSING 1
#define ERR_NOT_INIT -1
#define ERR_LOAD -2
#define ERR_RENDER -3
#define ERR_MEMORY -4

static FT_Library library;
static FT_Face face;
static hb_face_t *hbFace;
static hb_font_t *hbFont;
static jboolean gsubLoaded = JNI_FALSE;
static int debugLog;
static int pixelSize = 50; /* FontLib.fontSize starts at 50 and is kept over destroy/init */

static void release(void) {
    if (hbFont) hb_font_destroy(hbFont);
    if (hbFace) hb_face_destroy(hbFace);
    if (face) FT_Done_Face(face);
    if (library) FT_Done_FreeType(library);
    hbFont = NULL;
    hbFace = NULL;
    face = NULL;
    library = NULL;
    gsubLoaded = JNI_FALSE;
}

/* The vertical form of the character's glyph: the glyph HarfBuzz gives it set top to bottom ('vert'). */
static FT_UInt verticalGlyph(FT_ULong codepoint, FT_UInt glyph) {
    hb_buffer_t *buffer;
    hb_codepoint_t cp = (hb_codepoint_t) codepoint;
    if (!gsubLoaded) return glyph;
    buffer = hb_buffer_create();
    hb_buffer_add_codepoints(buffer, &cp, 1, 0, 1);
    hb_buffer_set_direction(buffer, HB_DIRECTION_TTB);
    hb_buffer_guess_segment_properties(buffer);
    hb_shape(hbFont, buffer, NULL, 0);
    if (hb_buffer_get_length(buffer) == 1) glyph = hb_buffer_get_glyph_infos(buffer, NULL)[0].codepoint;
    hb_buffer_destroy(buffer);
    return glyph;
}

static void loadGsub(void) {
    hb_tag_t features[] = { HB_TAG('v', 'e', 'r', 't'), HB_TAG_NONE };
    hb_set_t *lookups = hb_set_create();
    hbFace = hb_ft_face_create_referenced(face);
    hbFont = hb_font_create(hbFace);
    hb_ot_layout_collect_lookups(hbFace, HB_OT_TAG_GSUB, NULL, NULL, features, lookups);
    gsubLoaded = !hb_set_is_empty(lookups);
    LOGD("GSUB vert lookups: %u", hb_set_get_population(lookups));
    hb_set_destroy(lookups);
}

/* Returns 0 when the font is ready, else the FreeType error (or -1 for no path). */
JNIEXPORT jint JNICALL Java_com_solleto_novel_util_FontLib_init(JNIEnv *env, jclass cls, jstring path) {
    const char *file;
    FT_Error err;
    release();
    if (path == NULL) return -1;
    file = (*env)->GetStringUTFChars(env, path, NULL);
    if (file == NULL) return -1;
    err = FT_Init_FreeType(&library);
    if (!err) err = FT_New_Face(library, file, 0, &face);
    if (!err) err = FT_Set_Pixel_Sizes(face, 0, pixelSize);
    LOGD("init %s: %d", file, err);
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (err) {
        release();
        return err;
    }
    loadGsub();
    return 0;
}

JNIEXPORT void JNICALL Java_com_solleto_novel_util_FontLib_destroy(JNIEnv *env, jclass cls) {
    release();
}

JNIEXPORT jint JNICALL Java_com_solleto_novel_util_FontLib_setFontSetting(JNIEnv *env, jclass cls, jint size) {
    pixelSize = size;
    if (!face) return ERR_NOT_INIT;
    return FT_Set_Pixel_Sizes(face, 0, pixelSize);
}

/*
 * Fills glyphBitmap through GlyphBitmap.setBitmap. style 1 is bold; orientation 0 (vertical) takes
 * the glyph's vertical form when the font has one: then converted is true and the bearings are
 * already those of the vertical cell (bearingX from the column centre, bearingY down from the cell
 * top, advance the vertical advance). Otherwise they are the horizontal ones (bearingX from the pen,
 * bearingY up from the baseline to the top row, advance the horizontal advance) for FontLib to turn.
 */
JNIEXPORT jint JNICALL Java_com_solleto_novel_util_FontLib_getGlyph(JNIEnv *env, jclass cls, jstring character,
        jlong codepoint, jobject glyphBitmap, jint style, jint orientation) {
    FT_UInt glyph, vertical;
    FT_GlyphSlot slot;
    FT_Bitmap gray, *bm;
    jboolean converted = JNI_FALSE;
    jbyteArray array;
    jbyte *pixels;
    jint bearingX, bearingY, advance, result = GLYPH_OK;
    int x, y;

    if (!face) return ERR_NOT_INIT;
    glyph = FT_Get_Char_Index(face, (FT_ULong) codepoint);
    if (glyph == 0) {
        LOGD("no glyph for U+%04lX", (unsigned long) codepoint);
        return GLYPH_MISSING;
    }
    if (orientation == ORIENTATION_VERTICAL) {
        vertical = verticalGlyph((FT_ULong) codepoint, glyph);
        converted = vertical != glyph;
        glyph = vertical;
    }
    if (FT_Load_Glyph(face, glyph, FT_LOAD_DEFAULT)) return ERR_LOAD;
    slot = face->glyph;
    if (style == STYLE_BOLD) FT_GlyphSlot_Embolden(slot);
    if (FT_Render_Glyph(slot, FT_RENDER_MODE_NORMAL)) return ERR_RENDER;

    FT_Bitmap_Init(&gray);
    bm = &slot->bitmap;
    if (bm->pixel_mode != FT_PIXEL_MODE_GRAY) {
        if (FT_Bitmap_Convert(library, bm, &gray, 1)) return ERR_RENDER;
        bm = &gray;
    }
    array = (*env)->NewByteArray(env, (jsize) (bm->width * bm->rows));
    pixels = array ? (*env)->GetByteArrayElements(env, array, NULL) : NULL;
    if (pixels == NULL) {
        result = ERR_MEMORY;
    } else {
        for (y = 0; y < (int) bm->rows; y++) {
            const unsigned char *row = bm->buffer + (bm->pitch >= 0 ? y : y - (int) bm->rows + 1) * bm->pitch;
            for (x = 0; x < (int) bm->width; x++) {
                pixels[y * bm->width + x] = (jbyte) (bm->num_grays == 256 ? row[x] : row[x] * 255 / (bm->num_grays - 1));
            }
        }
        (*env)->ReleaseByteArrayElements(env, array, pixels, 0);
    }
    if (result == GLYPH_OK) {
        if (converted) {
            /* the vertical origin (centre of the column, top of the cell) in horizontal coordinates */
            FT_Pos originX = slot->metrics.horiBearingX - slot->metrics.vertBearingX;
            FT_Pos originY = slot->metrics.horiBearingY + slot->metrics.vertBearingY;
            bearingX = slot->bitmap_left - (jint) ((originX + 32) >> 6);
            bearingY = (jint) ((originY + 32) >> 6) - slot->bitmap_top;
            advance = (jint) ((slot->metrics.vertAdvance + 32) >> 6);
        } else {
            bearingX = slot->bitmap_left;
            bearingY = slot->bitmap_top;
            advance = (jint) ((slot->metrics.horiAdvance + 32) >> 6);
        }
        LOGD("U+%04lX glyph %u%s: %dx%d bearing %d,%d advance %d", (unsigned long) codepoint, glyph,
             converted ? " (vertical)" : "", bm->width, bm->rows, bearingX, bearingY, advance);
        (*env)->CallVoidMethod(env, glyphBitmap,
                (*env)->GetMethodID(env, (*env)->GetObjectClass(env, glyphBitmap), "setBitmap", "([BIIIIIZ)V"),
                array, (jint) bm->width, (jint) bm->rows, bearingX, bearingY, advance, converted);
    }
    FT_Bitmap_Done(library, &gray);
    return result;
}

/* Trial conversion: how many of a few punctuation marks the font turns into vertical forms, -1 before init. */
JNIEXPORT jint JNICALL Java_com_solleto_novel_util_FontLib_getVerticalCheck(JNIEnv *env, jclass cls) {
    static const FT_ULong samples[] = { 0x3001, 0x3002, 0x300C, 0x300D, 0x300E, 0x300F, 0xFF08, 0xFF09, 0x30FC, 0x2026, 0x301C };
    int i, count = 0;
    if (!face) return -1;
    for (i = 0; i < (int) (sizeof samples / sizeof samples[0]); i++) {
        FT_UInt glyph = FT_Get_Char_Index(face, samples[i]);
        FT_UInt vertical = glyph ? verticalGlyph(samples[i], glyph) : 0;
        LOGD("check U+%04lX: %u -> %u", samples[i], glyph, vertical);
        if (vertical != glyph) count++;
    }
    return count;
}

JNIEXPORT jboolean JNICALL Java_com_solleto_novel_util_FontLib_getLoadGsubStatus(JNIEnv *env, jclass cls) {
    return gsubLoaded;
}

JNIEXPORT void JNICALL Java_com_solleto_novel_util_FontLib_setDebugLog(JNIEnv *env, jclass cls, jboolean debug) {
    debugLog = debug;
}
