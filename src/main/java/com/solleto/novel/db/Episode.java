/*
 * Stores web-novel episodes as rows of the SQLite "episode" table and represents one row as a
 * mutable Episode object. The static finders build a query, map each row with readCursorMini, and,
 * when the body text is needed, load the row again by id through findByIdForBigText. That method
 * reads the body from the text column, the blob column or a file, depending on page_data_type.
 * insert and update both pass the body through saveDataDbOrFile, which writes a file when file
 * storage is enabled and falls back to the database columns. Setters such as setPage_data derive
 * the title, tags, series and status flags from the HTML in memory; nothing is written until
 * update or insert is called.
 */
package com.solleto.novel.db;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.logic.GetIndexPixiv;
import com.solleto.novel.logic.GetIndexSelector;
import com.solleto.novel.ui.EpisodeListActivity;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.EpisodeTitleSetter;
import com.solleto.novel.util.FileUtil;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.StopWatch2;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;

/**
 * Each instance field mirrors one column. The three date columns are kept as raw strings from the
 * cursor and parsed into SQLiteDate only when a getter first asks for them. The body lives only in
 * page_data and is filled by findByIdForBigText, setPage_data or loadPageData, never by readCursor
 * or readCursorMini.
 */
public class Episode {
    /**
     * Column names used in queries, in ContentValues and in the column lists. C_PAGE_DATA_BLOB
     * maps to "page_date_b", the same spelling that createTable and the raw SQL strings in this
     * class use, so all of them must change together.
     */
    public static final String TABLE_NAME = "episode";
    public static final String C_ID = "_id";
    public static final String C_FETCH_TARGET_ID = "fetch_target_id";
    public static final String C_NO = "no";
    public static final String C_URL = "url";
    public static final String C_TITLE = "title";
    public static final String C_EDIT_TITLE = "edit_title";
    public static final String C_PAGE_DATA = "page_data";
    public static final String C_PAGE_DATA_BLOB = "page_date_b";
    public static final String C_CACHE_DATE = "cache_date";
    public static final String C_IS_FETCHED = "is_fetched";
    public static final String C_IS_READ = "is_read";
    public static final String C_SCROLL = "scroll";
    public static final String C_IS_VISIBLE = "is_visible";
    public static final String C_ANCHOR = "anchor";
    public static final String C_DEPTH = "depth";
    public static final String C_IS_LINK_FOUND = "is_link_found";
    public static final String C_CANT_DL = "cant_dl";
    public static final String C_UPDATE_DATE = "update_date";
    public static final String C_UPLOAD_DATE = "upload_date";
    public static final String C_LENGTH = "length";
    public static final String C_PAGE_DATA_TYPE = "page_data_type";
    public static final String C_IS_UPDATED = "is_updated";
    public static final String C_SERIES = "series";
    public static final String C_SERIES_NO = "series_no";
    public static final String C_TAGS = "tags";

    /**
     * Matches word as a substring of edit_title, or of title when edit_title is NULL, through SQL
     * ifnull. For example, word "ab" becomes the pattern "%ab%". The word is bound as-is, so '%'
     * and '_' typed by the user act as LIKE wildcards. Rows come back ordered by no and without
     * bodies.
     */
    public static ArrayList<Episode> findEpisodeByTitle(SQLiteDatabase db, long fetchTargetId, String word) {
        // Holds the shared DatabaseHelper lock for the whole query so it does not interleave with
        // the other locked reads and writes in this class.
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                // Selects exactly the COLUMN_NAMES_MINI columns because readCursorMini looks up
                // each of them by name.
                String sql = "select " + StringUtil.join(Episode.COLUMN_NAMES_MINI, ", ") + " from episode ep" +
                        " where fetch_target_id = ?" +
                        " and ifnull(ep.edit_title ,ep.title) like ?" +
                        "  order by no asc";
                cursor = db.rawQuery(sql, new String[]{Long.toString(fetchTargetId), "%" + word + "%"});
                final ArrayList<Episode> results = new ArrayList<>();
                // On an empty result moveToFirst returns false and the method returns an empty
                // list, never null.
                if (cursor.moveToFirst()) {
                    do {
                        results.add(readCursorMini(cursor));
                    } while (cursor.moveToNext());
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Lists every column except the two body columns (page_data and page_date_b). Queries built
     * from it never pull a body and so stay small. Its 23 entries are identical to
     * COLUMN_NAMES_MINI, which is why readCursorMini can read cursors built from either list.
     */
    public static final String[] COLUMN_NAMES = new String[]{
            C_ID
            , C_FETCH_TARGET_ID
            , C_NO
            , C_URL
            , C_TITLE
            , C_EDIT_TITLE
            , C_CACHE_DATE
            , C_IS_FETCHED
            , C_IS_READ
            , C_SCROLL
            , C_IS_VISIBLE
            , C_ANCHOR
            , C_DEPTH
            , C_IS_LINK_FOUND
            , C_CANT_DL
            , C_UPDATE_DATE
            , C_LENGTH
            , C_PAGE_DATA_TYPE
            , C_IS_UPDATED
            , C_SERIES
            , C_TAGS
            , C_SERIES_NO
            , C_UPLOAD_DATE
    };

    /**
     * Same 23 columns in the same order as COLUMN_NAMES. readCursor and readCursorMini both
     * require every one of them to be present in the cursor.
     */
    public static final String[] COLUMN_NAMES_MINI = new String[]{
            C_ID
            , C_FETCH_TARGET_ID
            , C_NO
            , C_URL
            , C_TITLE
            , C_EDIT_TITLE
            , C_CACHE_DATE
            , C_IS_FETCHED
            , C_IS_READ
            , C_SCROLL
            , C_IS_VISIBLE
            , C_ANCHOR
            , C_DEPTH
            , C_IS_LINK_FOUND
            , C_CANT_DL
            , C_UPDATE_DATE
            , C_LENGTH
            , C_PAGE_DATA_TYPE
            , C_IS_UPDATED
            , C_SERIES
            , C_TAGS
            , C_SERIES_NO
            , C_UPLOAD_DATE
    };

    /**
     * The same value, 1, is what setPage_data writes to cant_dl when DevelopUtil.isNoRegist
     * rejects a body.
     */
    public static int CANTDL_NOTFOUND = 1;
    /**
     * Outcome of the last findByIdForBigText call: 0 means no failure, 1 means the blob read came
     * back empty, 2 means the body file was missing or unreadable, and 3 means the text read came
     * back empty. The field is static and shared by every caller, so it must be read right after
     * the call it describes.
     */
    public static int STATUS_READ_FAILED = 0;

    /**
     * -1 means the row has not been inserted yet. insert omits _id in that case so SQLite assigns
     * one, and saveDataDbOrFile defers writing the body file until an id exists.
     */
    public long id = -1;
    public long fetch_target_id;
    public int no;
    public String url;
    private String title;
    private String edit_title;
    /**
     * null means no body is loaded. update leaves the stored body untouched when the row is
     * fetched but this field is null.
     */
    private String page_data = null;
    public String chapterTitle;

    /**
     * Raw cache_date text as read from the cursor. getCache_date parses it once into cache_date,
     * and setCache_date clears it so a stale string is never parsed over a newer value.
     */
    private String cacheDateStr;
    private SQLiteDate cache_date;

    /**
     * Values used here are 0 (not downloaded), 1 (body cached) and 2 (set by dropCache when the
     * target has updates disabled). Some download queries accept 0 and 2, one accepts 0 only, and
     * one accepts anything except 1.
     */
    public int is_fetched = 0;
    public int is_read = 0;
    public int scroll = -1;     // 表示位置を記録する　-1:リセット 0-:位置
    /**
     * A hidden (0) row is skipped by navigation and counting queries, and update strips its body.
     */
    public int is_visible = 1;
    /**
     * Besides a plain anchor, this field can hold an encoded position: PAGE_ANCHOR_PREFIX followed
     * by a page number, or BEGIN_INDEX_ANCHOR_PREFIX followed by an index. The set methods replace
     * the whole value.
     */
    public String anchor = null; // スクロール位置を記録するのに使う値
    /**
     * Raw update_date text. getUpdateDate parses it lazily into updateDate.
     */
    private String updateDateStr;
    private SQLiteDate updateDate = null;

    /**
     * Raw upload_date text. getUploadDate parses it lazily into uploadDate.
     */
    private String uploadDateStr;
    private SQLiteDate uploadDate = null;
    public boolean isSelected = false;
    /**
     * When true, saveDataDbOrFile marks the row as file-stored (type 3) and nulls both body
     * columns without writing any file. It also returns 0, so insert never runs its second save
     * pass.
     */
    public boolean forcepageDataTypeToFile = false;

    /**
     * Orders rows that share the same no. The navigation and page-number queries sort or compare
     * by no first and depth second.
     */
    public int depth = 0;
    public int length = 0;
    /**
     * findNextLinkTargetEpisode selects visible rows where this is still 0.
     */
    public int is_link_found = 0;
    /**
     * Any nonzero value removes the row from every download-target query. setPage_data sets it to
     * 1 or 0 depending on DevelopUtil.isNoRegist.
     */
    public int cant_dl = 0;
    /**
     * findByIdForBigText treats any value other than 1 or 3 as text stored in page_data.
     */
    public int page_data_type = 0; // 0:text / 1:blob / 3:File
    /**
     * isUpdated sets this to 1. setPage_data then moves 1 to 2 if the episode was already read, or
     * to 0 if not. setRead and unreadToRead move 2 to 0.
     */
    public int is_updated = 0;

    public String series = null;
    /**
     * When this is set, analyzeTag and setPage_data prefix the title with "#" plus this value and
     * a space.
     */
    public String series_no = null; // series内でのnumber(name)
    /**
     * A tags value of exactly "#" is treated as empty: getTags and getTagsForDisplay replace it
     * with "".
     */
    private String tags = null;
    public Episode parent = null;

    /**
     * Chunk length passed to SQL substr() when a body has to be read in pieces. substr counts
     * bytes on the blob column and characters on the text column.
     */
    private static final long BLOB_SELECT_LIMIT = 700000;
    private static final String PAGE_ANCHOR_PREFIX = "wnr_pg";
    private static final String BEGIN_INDEX_ANCHOR_PREFIX = "wnr_bi";

    public Episode() {
        super();
    }

    /**
     * id stays -1, so insert lets SQLite assign the row id.
     */
    public Episode(long fetchTargetId, int no, String url) {
        this.fetch_target_id = fetchTargetId;
        this.no = no;
        this.url = url;
    }

    /**
     * Returns a 6-element array without loading the body: fetch_target_id (Long), _id (Long), url
     * (String), page_data_type (Long), and two Booleans telling whether the text column and the
     * blob column are non-NULL. Returns null when no row has this id.
     */
    public static Object[] checkDataById(SQLiteDatabase db, long id) {
        Cursor cursor = null;
        try {
            // SQL "is not null" yields 1 or 0, which the line below turns into a Boolean.
            cursor = db.rawQuery("select fetch_target_id, _id, url, page_data_type, page_data is not null, page_date_b is not null from episode where _id = ?"
                    , new String[]{Long.toString(id)});
            if (cursor.moveToFirst()) {
                return new Object[]{cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getLong(3), cursor.getLong(4) == 1, cursor.getLong(5) == 1};
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same 6-element layout as checkDataById, matched by url after normalizing it with
     * StringUtil.getNormalizedUrl. The url column is declared COLLATE nocase, so the match ignores
     * case. Only the first matching row is returned; null if none.
     */
    public static Object[] checkDataByUrl(SQLiteDatabase db, String url) {
        url = StringUtil.getNormalizedUrl(url);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select fetch_target_id, _id, url, page_data_type, page_data is not null, page_date_b is not null from episode where url = ?"
                    , new String[]{url});
            if (cursor.moveToFirst()) {
                return new Object[]{cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getLong(3), cursor.getLong(4) == 1, cursor.getLong(5) == 1};
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Column 4 of sqlite_master is the sql column, so the result is the CREATE statement of every
     * index in the database, one per line. It is "" when there are none.
     */
    public static String checkIndex(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select * from sqlite_master where type = 'index';", null, null);
        String index = "";
        while (cursor.moveToNext()) {
            index += cursor.getString(4) + "\n";
        }
        cursor.close();
        return index;
    }

    /**
     * Copies every episode of one target from srcDb to targetDb, loading each body through
     * findByIdForBigText. The loaded episode keeps its id, so insert writes that same _id into the
     * target. A row that throws is counted and skipped. Returns "" when all rows succeed, or for
     * example ":E=2\t" when two fail.
     */
    public static String copyTo(SQLiteDatabase srcDb, SQLiteDatabase targetDb, FetchTarget fetchTarget) {
        Cursor cursor = null;
        try {
            cursor = srcDb.rawQuery("select _id from episode where fetch_target_id = ?", new String[]{String.valueOf(fetchTarget.id)});
            final String idxColName = Episode.C_ID;
            int errCnt = 0;
            while (cursor.moveToNext()) {
                try {
                    Episode episode = findByIdForBigText(srcDb, cursor.getLong(cursor.getColumnIndex(idxColName)));
                    // insert runs saveDataDbOrFile, so when file storage is on, the body goes to a
                    // file keyed by the copied id rather than into targetDb.
                    insert(targetDb, episode);
                } catch (Exception e) {
                    errCnt++;
                }
            }
            if (errCnt > 0) {
                return ":E=" + errCnt + "\t";
            }
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * count(1) always returns exactly one row, even for an empty table, so moveToFirst cannot land
     * on nothing.
     */
    public static long countAll(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(1) from episode", new String[]{});
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts the visible, numbered (no > 0) episodes of one target. The result is never 0: with no
     * such rows it returns 1.
     */
    public static int countNovelSize(SQLiteDatabase db, long fetchTargetId) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(1) from episode where fetch_target_id = ? and no > 0 and is_visible = 1", new String[]{String.valueOf(fetchTargetId)});
            cursor.moveToFirst();
            final int cnt = cursor.getInt(0);
            if (cnt == 0) {
                return 1;
            }
            return cnt;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Index on fetch_target_id, for the many per-target lookups. Plain CREATE INDEX without IF NOT
     * EXISTS, so it fails if the index already exists and must run only once per database.
     */
    public static void createIndex(SQLiteDatabase db) {
        String sql = "create index idx_ftid on episode(fetch_target_id);";
        db.execSQL(sql);
    }

    /**
     * Composite index matching the "fetch_target_id = ? and no = ?" and no-ordered lookups.
     */
    public static void createIndex2(SQLiteDatabase db) {
        String sql = "create index idx_ftid_no on episode(fetch_target_id, no);";
        db.execSQL(sql);
    }

    /**
     * Index whose columns match the download-target filters on is_fetched, is_visible and cant_dl.
     */
    public static void createIndex3(SQLiteDatabase db) {
        String sql = "create index idx_for_dl on episode(is_fetched, is_visible, cant_dl);";
        db.execSQL(sql);
    }

    /**
     * Index covering the previous and next navigation queries, which filter by target and
     * visibility and order by no and depth.
     */
    public static void createIndex4(SQLiteDatabase db) {
        String sql = "create index idx_for_next on episode ( fetch_target_id, is_visible ,no, depth );";
        db.execSQL(sql);
    }

    /**
     * Index for the per-target tag searches. LIKE patterns with a leading '%' still scan tag
     * values, but the target prefix narrows the rows.
     */
    public static void createIndex5(SQLiteDatabase db) {
        Log.d("db", "createIndex5");
        String sql = "create index idx_for_tags on episode ( fetch_target_id, tags );";
        db.execSQL(sql);
    }

    /**
     * Creates the table and then all five indexes. The body is split across page_data (text) and
     * page_date_b (blob), and page_data_type records which one holds it. url uses nocase
     * collation, which all url equality lookups inherit.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "create table episode ( _id integer primary key autoincrement not null,fetch_target_id integer not null,no integer,url text COLLATE nocase,title text,page_data text,cache_date text,is_fetched int,is_read int,scroll int default 0,is_visible int default 1,anchor text default null,depth int default 0,is_link_found int default 0,cant_dl int default 0,edit_title text default null,update_date text default null,upload_date text default null,length int default 0,page_date_b blob,page_data_type int default 0,is_updated int default 0,series text default null,series_no text default null,tags text default null ) ";

        db.execSQL(sql);
        createIndex(db);
        createIndex2(db);
        createIndex3(db);
        createIndex4(db);
        createIndex5(db);
    }

    /**
     * Returns up to 1000 rows with _id greater than afterId, in ascending id order and without
     * bodies. Callers page through the table by passing the last id they received; for example,
     * afterId 0 returns the lowest 1000 ids.
     */
    public static ArrayList<Episode> debugSearchAllEp(SQLiteDatabase db, long afterId) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "_id > ?", new String[]{Long.toString(afterId)}, null, null, "_id asc", "1000");
            final ArrayList<Episode> results = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    results.add(readCursorMini(cursor));
                } while (cursor.moveToNext());
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same paging as debugSearchAllEp, restricted to rows whose body is stored as a file (type 3).
     */
    public static ArrayList<Episode> debugSearchFileLostEp(SQLiteDatabase db, long afterId) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "page_data_type = 3 and _id > ?", new String[]{Long.toString(afterId)}, null, null, "_id asc", "1000");
            final ArrayList<Episode> results = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    results.add(readCursorMini(cursor));
                } while (cursor.moveToNext());
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts sqlite_master entries of type 'table' named "episode". try-with-resources closes the
     * cursor.
     */
    public static boolean existsTable(SQLiteDatabase db) {
        final String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='" + Episode.TABLE_NAME + "';";
        try (final Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0) > 0;
        }
    }

    /**
     * Uses the same filter as findAllUpdatedEp, limited to one row, and reports whether that row
     * exists.
     */
    public static boolean existsUpdatedEp(SQLiteDatabase db, long fetchTargetId) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor =
                        db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "fetch_target_id = ? and is_visible = 1 and is_updated = 1 and cant_dl = 0", new String[]{Long.toString(fetchTargetId)}, null, null, null, "1");
                final ArrayList<Episode> results = new ArrayList<>();
                return cursor.getCount() > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Reads a large blob in 700000-byte slices with substr(), using 1-based start positions. For
     * example, a size of 1500000 runs three queries starting at 1, 700001 and 1400001. A size of 0
     * runs no query and returns "". The bytes are decoded with the platform default charset,
     * matching getBytes() in saveToDb and convertToBlob.
     */
    private static String fetchCursorBigBlob(SQLiteDatabase db, long epId, long size) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int rng = 1;
        while (baos.size() < size) {
            String query = "select substr(page_date_b, ?, ?) from episode where _id = ?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(rng), String.valueOf(Episode.BLOB_SELECT_LIMIT), String.valueOf(epId)});
            cursor.moveToFirst();
            baos.write(cursor.getBlob(0));
            rng += Episode.BLOB_SELECT_LIMIT;
            cursor.close();
        }
        return baos.toString();
    }

    /**
     * First tries to read the whole text column in one go. If that throws, for example because the
     * row exceeds the cursor window, it falls back to reading in slices. size is length(page_data)
     * in characters, as reported by findByIdForBigText. A NULL column read in one piece returns
     * null.
     */
    private static String fetchCursorBigText(SQLiteDatabase db, long epId, long size) {
        try {
            final String query = "select page_data from episode where _id = ?";
            try (final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(epId)})) {
                cursor.moveToFirst();
                final String pageData = cursor.getString(0);
                return pageData;
            }
        } catch (Exception e) { // 一括で読めない場合は分割して取得する
            Log.d("file", "pageData get by substr");
            final StringBuilder sb = new StringBuilder();
            int rng = 1;
            // Same slicing scheme as fetchCursorBigBlob: each pass appends up to 700000 characters
            // and advances the start position, until the builder reaches size.
            while (sb.length() < size) {
                final String query = "select substr(page_data, ?, ?) from episode where _id = ?";
                final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(rng), String.valueOf(Episode.BLOB_SELECT_LIMIT), String.valueOf(epId)});
                cursor.moveToFirst();
                sb.append(cursor.getString(0));
                rng += Episode.BLOB_SELECT_LIMIT;
                cursor.close();
            }
            return sb.toString();
        }
    }

    /**
     * Wraps the id in a throwaway FetchTarget so the FetchTarget overload can run with readerMode
     * false. The Long is unboxed, so a null id throws NullPointerException.
     */
    public static ArrayList<Episode> findAllDLTargetEpisode(SQLiteDatabase db, Long fetchTargetId) {
        final FetchTarget tempFetchTarget = new FetchTarget();
        tempFetchTarget.id = fetchTargetId;
        return findAllDLTargetEpisode(db, tempFetchTarget, false);
    }

    /**
     * Accepts only is_fetched = 0, unlike findAllDLTargetEpisode(db, boolean), which also accepts
     * 2. readerMode adds is_read = 0. Results span all targets, ordered by fetch_target_id.
     */
    public static ArrayList<Episode> findAllDLTargetEpisodeOnlyAuto(SQLiteDatabase db, boolean readerMode) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                String and = "";
                if (readerMode) {
                    and += " and is_read = 0";
                }
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI,
                        "is_fetched = 0 and is_visible = 1 and cant_dl = 0" + and,
                        new String[]{}, null, null, "fetch_target_id asc");
                final ArrayList<Episode> results = new ArrayList<>();
                while (cursor.moveToNext()) {
                    results.add(readCursorMini(cursor));
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Download candidates across all targets: not fetched (0) or dropped without update (2),
     * visible, and downloadable. readerMode also excludes read episodes.
     */
    public static ArrayList<Episode> findAllDLTargetEpisode(SQLiteDatabase db, boolean readerMode) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                String and = "";
                if (readerMode) {
                    and += " and is_read = 0";
                }
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI,
                        "is_fetched in (0,2) and is_visible = 1 and cant_dl = 0" + and,
                        new String[]{}, null, null, "fetch_target_id asc");
                final ArrayList<Episode> results = new ArrayList<>();
                while (cursor.moveToNext()) {
                    results.add(readCursorMini(cursor));
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Per-target download candidates. "is_fetched <> 1" accepts 0, 2 and any other non-1 value. No
     * ORDER BY is given, so row order is whatever SQLite returns.
     */
    public static ArrayList<Episode> findAllDLTargetEpisode(SQLiteDatabase db, FetchTarget fetchTarget, boolean readerMode) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                String and = "";
                if (readerMode) {
                    and += " and is_read = 0";
                }
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI,
                        "fetch_target_id = ? and is_visible = 1 and is_fetched <> 1 and cant_dl = 0" + and,
                        new String[]{Long.toString(fetchTarget.id)}, null, null, null);
                final ArrayList<Episode> results = new ArrayList<>();
                while (cursor.moveToNext()) {
                    results.add(readCursorMini(cursor));
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Distinct target ids that have at least one row matching the same filter as
     * findAllDLTargetEpisode(db, boolean).
     */
    public static ArrayList<Long> findAllFtHavingDlTargetEp(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select distinct ep.fetch_target_id from episode ep where ep.is_fetched in (0, 2) and is_visible = 1 and ep.cant_dl = 0", new String[]{});
            final ArrayList<Long> results = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    results.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Hidden rows still marked as fetched across all targets, returned without bodies.
     */
    public static ArrayList<Episode> findAllInvisibleAndCachedEpisodes(SQLiteDatabase db) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI,
                        "is_visible = 0 and is_fetched = 1",
                        new String[]{}, null, null, null);
                final ArrayList<Episode> results = new ArrayList<>();
                while (cursor.moveToNext()) {
                    results.add(readCursorMini(cursor));
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * All episodes of one target ordered by no, without bodies, hidden ones included.
     */
    public static ArrayList<Episode> findAllEpisode(SQLiteDatabase db, long fetchTargetId) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "fetch_target_id = ?", new String[]{Long.toString(fetchTargetId)}, null, null, "no asc");
                final ArrayList<Episode> results = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        results.add(readCursorMini(cursor));
                    } while (cursor.moveToNext());
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same rows as findAllEpisode but ordered by url, which compares case-insensitively because of
     * the column's collation.
     */
    public static ArrayList<Episode> findallOrderByUrl(SQLiteDatabase db, long fetchTargetId) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "fetch_target_id = ?", new String[]{Long.toString(fetchTargetId)}, null, null, "url asc");
                final ArrayList<Episode> results = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        results.add(readCursorMini(cursor));
                    } while (cursor.moveToNext());
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Unlike the other download queries, this one does not filter on is_visible, so hidden
     * unfetched rows are included. Both flags are bound as the strings "0" and "0".
     */
    public static ArrayList<Episode> findAllEpisodeForDownload(SQLiteDatabase db, long fetchTargetId) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI,
                        "fetch_target_id = ? and is_fetched = ? and cant_dl = ?",
                        new String[]{String.valueOf(fetchTargetId), "0", "0"}
                        , null, null, null);
                final ArrayList<Episode> results = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        results.add(readCursorMini(cursor));
                    } while (cursor.moveToNext());
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same filter as existsUpdatedEp: visible, downloadable episodes revised on the site
     * (is_updated = 1), sorted by no and without bodies.
     */
    public static ArrayList<Episode> findAllUpdatedEp(SQLiteDatabase db, long fetchTargetId) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "fetch_target_id = ? and is_visible = 1 and is_updated = 1 and cant_dl = 0", new String[]{Long.toString(fetchTargetId)}, null, null, "no asc");
                final ArrayList<Episode> results = new ArrayList<>();
                while (cursor.moveToNext()) {
                    results.add(readCursorMini(cursor));
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // noの前後に範囲を限定して取得する
    public static ArrayList<Episode> findAllEpisodeMin(SQLiteDatabase db, long fetchTargetId, int no) {
        // The window runs from no - 100 to no + 99 inclusive, which is 200 numbers. For example,
        // no = 150 covers 50 through 249. The arithmetic is done in int before widening to long.
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI,
                        "fetch_target_id = ? and no between ? and ?",
                        new String[]{Long.toString(fetchTargetId), Long.toString(no - 100), Long.toString(no + 99)}, null, null, "no asc");
                final ArrayList<Episode> results = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    // The timer is started only when there is at least one row, and it measures
                    // only the row-mapping loop.
                    StopWatch2 stopWatch2 = new StopWatch2("create ep entities");
                    do {
                        results.add(readCursorMini(cursor));
                    } while (cursor.moveToNext());
                    stopWatch2.stop();
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Fetched, file-stored rows of one target, ordered by id and without bodies. Whether each file
     * actually exists is not checked here.
     */
    public static List<Episode> findEpHasFile(SQLiteDatabase db, long fetchTargetId) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "fetch_target_id = ? and page_data_type = 3 and is_fetched = 1", new String[]{Long.toString(fetchTargetId)}, null, null, "fetch_target_id asc, _id asc", null);
            final ArrayList<Episode> results = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    results.add(readCursorMini(cursor));
                } while (cursor.moveToNext());
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes the first fetched row not stored as a file, ordered by target and then id, and returns
     * it with its body loaded. Returns null when every fetched row is file-stored. The loop
     * returns on its first row.
     */
    public static Episode findEpNotFile(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES, "page_data_type <> 3 and is_fetched = 1", new String[]{}, null, null, "fetch_target_id asc, _id asc", "1");
            while (cursor.moveToNext()) {
                return findByIdForBigText(db, cursor.getLong(cursor.getColumnIndex(Episode.C_ID)));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts the rows that findEpNotFile would still find.
     */
    public static long findEpNotFileCount(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(1) from episode where page_data_type <> 3 and is_fetched = 1", new String[]{});
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends to the caller's queue up to 2000 fetched, non-file rows after afterEpId, without
     * bodies. The caller continues from the last queued id. readCursorMini can read this cursor
     * because COLUMN_NAMES has the same columns.
     */
    public static void findEpNotFileFastTest(SQLiteDatabase db, Queue<Episode> queue, long afterEpId) {
        Cursor cursor = null;
        try {
            cursor =
                    db.query(TABLE_NAME, Episode.COLUMN_NAMES
                            , "page_data_type <> 3 and is_fetched = 1 and _id > ?"
                            , new String[]{Long.toString(afterEpId)}, null, null, "_id asc", "2000");
            while (cursor.moveToNext()) {
                queue.add(readCursorMini(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Like findEpNotFileFastTest but across every storage type: up to 2000 fetched rows with _id
     * greater than id, appended to the queue in id order.
     */
    public static void findEpOne(SQLiteDatabase db, Queue<Episode> queue, long id) {
        Cursor cursor = null;
        try {
            cursor =
                    db.query(TABLE_NAME, Episode.COLUMN_NAMES
                            , "is_fetched = 1 and _id > ?"
                            , new String[]{String.valueOf(id)}, null, null, "_id asc", "2000");
            while (cursor.moveToNext()) {
                queue.add(readCursorMini(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static ArrayList<Episode> findEpisodeBySeries(SQLiteDatabase db, long fetchTargetId, String series) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI,
                        "fetch_target_id = ? and series = ?",
                        new String[]{Long.toString(fetchTargetId), series}
                        , null, null, "no asc");
                final ArrayList<Episode> results = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        results.add(readCursorMini(cursor));
                    } while (cursor.moveToNext());
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public static ArrayList<Episode> findEpisodeByTag(SQLiteDatabase db, long fetchTargetId, String tag) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI,
                        "fetch_target_id = ? and tags like ?",
                        new String[]{Long.toString(fetchTargetId), "%" + tag + "%"}
                        , null, null, "no asc");
                final ArrayList<Episode> results = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        results.add(readCursorMini(cursor));
                    } while (cursor.moveToNext());
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public static ArrayList<Episode> findEpisodeByTagFromAllFt(SQLiteDatabase db, String tag) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI,
                        "tags like ?",
                        new String[]{"%" + tag + "%"}
                        , null, null, "no asc");
                final ArrayList<Episode> results = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        results.add(readCursorMini(cursor));
                    } while (cursor.moveToNext());
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public static ArrayList<Episode> findEpisodeByUrl(SQLiteDatabase db, long fetchTargetId, String word) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                String sql = "select " + StringUtil.join(Episode.COLUMN_NAMES_MINI, ", ") + " from episode ep" +
                        " where fetch_target_id = ?" +
                        " and ep.url like ?" +
                        "  order by no asc";
                cursor = db.rawQuery(sql, new String[]{Long.toString(fetchTargetId), "%" + word + "%"});
                final ArrayList<Episode> results = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        results.add(readCursorMini(cursor));
                    } while (cursor.moveToNext());
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Queues up to 2000 rows marked as fetched text (type 0) whose text column is NULL or empty.
     */
    public static void findError1(SQLiteDatabase db, Queue<Episode> queue, long afterEpId) {
        Cursor cursor = null;
        try {
            cursor =
                    db.query(TABLE_NAME, Episode.COLUMN_NAMES
                            , "_id > ? and page_data_type = 0 and is_fetched = 1 and (page_data is null or page_data = '')"
                            , new String[]{Long.toString(afterEpId)}, null, null, "_id asc", "2000");
            while (cursor.moveToNext()) {
                queue.add(readCursorMini(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queues up to 2000 rows marked as fetched blob (type 1) whose blob column is NULL or
     * zero-length.
     */
    public static void findError2(SQLiteDatabase db, Queue<Episode> queue, long afterEpId) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES,
                    "_id > ? and page_data_type = 1 and is_fetched = 1 and (page_date_b is null or LENGTH(page_date_b) = 0)"
                    , new String[]{Long.toString(afterEpId)}, null, null, "_id asc", "2000");
            while (cursor.moveToNext()) {
                queue.add(readCursorMini(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queues up to 2000 fetched file-stored rows. The file itself is not opened, so finding the
     * broken ones is left to the caller.
     */
    public static void findError3(SQLiteDatabase db, Queue<Episode> queue, long afterEpId) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES,
                    "_id > ? and page_data_type = 3 and is_fetched = 1"
                    , new String[]{Long.toString(afterEpId)}, null, null, "_id asc", "2000");
            while (cursor.moveToNext()) {
                queue.add(readCursorMini(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Highest-numbered read episode of the target, without body, or null when nothing is read.
     */
    public static Episode findLatestReadEpisode(SQLiteDatabase db, long fetchTargetId) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "fetch_target_id = ? and is_read = 1", new String[]{Long.toString(fetchTargetId)}, null, null, "no desc", "1");
                if (cursor.moveToFirst()) {
                    return readCursorMini(cursor);
                }
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Orders every episode of the target by no, descending, and reloads the first one with its
     * body. Rows that tie on no come back in unspecified order. Returns null when the target has
     * no rows.
     */
    public static Episode findMaxNo(SQLiteDatabase db, long fetchTargetId) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "fetch_target_id = ?", new String[]{Long.toString(fetchTargetId)}, null, null, "no desc");
            while (cursor.moveToFirst()) {
                Episode episode = readCursorMini(cursor);
                return findByIdForBigText(db, episode.id);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The subquery finds the largest no among rows whose url starts with urlPrefix; '%' and '_' in
     * the prefix act as wildcards. The outer filter uses only the target and that no. If nothing
     * matches the prefix, max() is NULL, no row compares equal to it, and the method returns null.
     */
    public static Episode findMaxNo(SQLiteDatabase db, long fetchTargetId, String urlPrefix) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI,
                    "fetch_target_id = ?  and no = (select max(no) from " + TABLE_NAME + " where " + C_FETCH_TARGET_ID + " = ? and url like ? )",
                    new String[]{Long.toString(fetchTargetId), Long.toString(fetchTargetId), urlPrefix + "%"},
                    null, null, null);
            if (cursor.moveToFirst()) {
                Episode episode = readCursorMini(cursor);
                return findByIdForBigText(db, episode.id);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the no of the highest-numbered episode with is_read = 1, or 0 when none is read.
     */
    public static int findMaxUnreadNo(SQLiteDatabase db, long fetchTargetId) {
        synchronized (DatabaseHelper.sLock) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "fetch_target_id = ? and is_read = 1", new String[]{Long.toString(fetchTargetId)}, null, null, "no desc", "1");
                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex(Episode.C_NO));
                }
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The subquery finds the smallest no in the target. The first row having that no is reloaded
     * with its body; null when the target is empty.
     */
    public static Episode findMinNo(SQLiteDatabase db, long fetchTargetId) {
        Cursor cursor = null;
        try {
            String where = C_NO + " = (select min(no) from " + Episode.TABLE_NAME + " where " + C_FETCH_TARGET_ID + " = ?)";
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES, C_FETCH_TARGET_ID + " = ? and " + where, new String[]{Long.toString(fetchTargetId), Long.toString(fetchTargetId)}, null, null, null);
            if (cursor.moveToFirst()) {
                return findByIdForBigText(db, cursor.getLong(cursor.getColumnIndex(Episode.C_ID)));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts fetched rows whose body is stored as a file.
     */
    public static long findEpWithFileCount(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(1) from episode where page_data_type = 3 and is_fetched = 1", new String[]{});
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The query is limited to 1 row, so at most one file-stored episode, loaded with its body, is
     * added to the queue.
     */
    public static void findEpWithFileFastTest(SQLiteDatabase db, Queue<Episode> queue) {
        Cursor cursor = null;
        try {
            cursor =
                    db.query(TABLE_NAME, Episode.COLUMN_NAMES
                            , "page_data_type = 3 and is_fetched = 1"
                            , new String[]{}, null, null, "fetch_target_id asc, _id asc", "1");
            while (cursor.moveToNext()) {
                queue.add(findByIdForBigText(db, cursor.getLong(cursor.getColumnIndex(Episode.C_ID))));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Samples every 50th id above 50000 (50001, 50051, 50101, ...), up to 2000 rows, each in the
     * same 6-element layout as checkDataById.
     */
    public static List<Object[]> findSamplingData(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select fetch_target_id, _id, url, page_data_type, page_data is not null, page_date_b is not null from episode where _id > 50000 and _id % 50 = 1 order by _id asc limit 2000", new String[]{});
            final List<Object[]> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(new Object[]{cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getLong(3), cursor.getLong(4) == 1, cursor.getLong(5) == 1});
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Distinct non-NULL series names of one target, sorted ascending.
     */
    public static List<String> findSeries(SQLiteDatabase db, long fetchTargetId) {
        Cursor cursor = null;
        try {
            final String sql = "select distinct ep.series from episode ep" +
                    " where fetch_target_id = ?" +
                    " and series is not null" +
                    " order by series asc " +
                    "";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(fetchTargetId)});
            final List<String> results = new ArrayList<>();
            while (cursor.moveToNext()) {
                results.add(cursor.getString(0));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * An aggregate query always yields one row. On an empty table MAX gives NULL, so the result
     * comes from getLong on that NULL value; the trailing return 0 is reached only if no row comes
     * back at all.
     */
    public static long getMaxId(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            final String sql = "select MAX(_id)  from episode ep ";
            cursor = db.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same single-row aggregate as getMaxId, restricted to one target.
     */
    public static int getMaxNo(SQLiteDatabase db, long fetchTargetId) {
        Cursor cursor = null;
        try {
            final String sql = "select MAX(no)  from episode ep" +
                    " where fetch_target_id = ?" +
                    "";
            cursor = db.rawQuery(sql, new String[]{Long.toString(fetchTargetId)});
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts the visible rows of the target that come before (no, depth) in no-then-depth order,
     * which gives a 0-based position. For example, no = 5, depth = 1 counts every visible row with
     * no < 5 plus the row at (5, 0).
     */
    public static long getPageNo(SQLiteDatabase db, long fetchTargetId, int no, int depth) {
        Cursor cursor = null;
        try {
            final String sql = "select count(1) as cnt from episode" +
                    " where fetch_target_id = ?" +
                    " and (no < ? or (no = ? and depth < ?))" +
                    " and is_visible = 1" +
                    "";
            cursor = db.rawQuery(sql, new String[]{Long.toString(fetchTargetId), Integer.toString(no), Integer.toString(no), Integer.toString(depth)});
            while (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Normalizes the title, builds ContentValues for every column, and inserts the row. The body
     * is saved in one of two passes, depending on whether an id is already known. episode.url must
     * be non-null because it is tested with contains().
     */
    public static void insert(SQLiteDatabase db, Episode episode) {
        if (StringUtil.isEmpty(episode.title)) {
            episode.title = "";
        }
        // For URLs of two specific hosts, a date or timestamp pattern scraped into the title is
        // removed. The first host's pattern is a year-month-day stamp written with 年/月/日,
        // optionally preceded by spaces; the second is a "d.d.d h:m" stamp followed by spaces.
        if (episode.url.contains("/kakuyomu.jp/")) {
            episode.title = episode.title.replaceAll(" *\\d+年\\d+月\\d+日", "");
        } else if (episode.url.contains("/www.alphapolis.co.jp/")) {
            episode.title = episode.title.replaceAll("\\d+\\.\\d+\\.\\d+ \\d+:\\d+ *", "");
        }

        final ContentValues cv = new ContentValues();
        cv.put(Episode.C_FETCH_TARGET_ID, episode.fetch_target_id);
        cv.put(Episode.C_NO, episode.no);
        cv.put(Episode.C_URL, episode.url);
        cv.put(Episode.C_TITLE, episode.getTitle());
        cv.put(Episode.C_EDIT_TITLE, episode.edit_title);
        // IDが未採番でファイル保存できなかった場合は登録後に保存し直す
        final boolean useWorkaroundUpdate = 1 == saveDataDbOrFile(episode, cv);

        cv.put(Episode.C_CACHE_DATE, episode.getCache_date() != null ? episode.getCache_date().toString() : null);
        cv.put(Episode.C_IS_FETCHED, episode.is_fetched);
        cv.put(Episode.C_IS_READ, episode.is_read);
        cv.put(Episode.C_SCROLL, episode.scroll);
        cv.put(Episode.C_IS_VISIBLE, episode.is_visible);
        cv.put(Episode.C_ANCHOR, episode.anchor);
        cv.put(Episode.C_DEPTH, episode.depth);
        cv.put(Episode.C_LENGTH, episode.length);
        cv.put(Episode.C_IS_LINK_FOUND, episode.is_link_found);
        cv.put(Episode.C_CANT_DL, episode.cant_dl);
        cv.put(Episode.C_UPDATE_DATE, episode.getUpdateDate() != null ? episode.getUpdateDate().toString() : null);
        cv.put(Episode.C_UPLOAD_DATE, episode.getUploadDate() != null ? episode.getUploadDate().toString() : null);
        cv.put(Episode.C_IS_UPDATED, episode.is_updated);
        cv.put(Episode.C_SERIES, episode.series);
        cv.put(Episode.C_SERIES_NO, episode.series_no);
        cv.put(Episode.C_TAGS, episode.getTags());

        // When the episode already has an id, as with copyTo, _id is written explicitly so the new
        // row keeps that id.
        boolean idUpdated = false;
        if (episode.id != -1) {
            idUpdated = true;
            cv.put(Episode.C_ID, episode.id);
        }
        long rowid;
        synchronized (DatabaseHelper.sLock) {
            // insertOrThrow throws on a constraint failure such as an existing _id. copyTo catches
            // that and counts it as an error.
            rowid = db.insertOrThrow(Episode.TABLE_NAME, null, cv);
        }
        // _id is the rowid alias, so the rowid that insert returns is the episode's id.
        if (idUpdated && episode.id != rowid) {
            Log.d("file", "登録EpId不整合");
        }
        // The returned rowid becomes the id, which the second save pass needs for the file name.
        episode.id = rowid;

        // Second pass, run now that the id exists. If saveDataDbOrFile returns 0, the file was
        // written and the row already holds type 3 with NULL bodies, so no update is needed. If it
        // returns 2, the write failed and cv holds only the body and type columns for the database
        // fallback.
        if (useWorkaroundUpdate) {
            // cv is cleared so the follow-up update writes only the body columns produced by this
            // pass, not the whole row again.
            cv.clear();
            final boolean saveErr = 2 == saveDataDbOrFile(episode, cv);
            if (saveErr) { // 採番後にファイルに書き込みエラーが起きた場合はDBに保存する
                Log.d("file", "採番後に書込エラーでDB保存");
                synchronized (DatabaseHelper.sLock) {
                    db.update(Episode.TABLE_NAME, cv, C_ID + " = ?", new String[]{Long.toString(episode.id)});
                }

            }
        }
    }

    /**
     * Builds an Episode from the current row using the same mapping as readCursorMini. Every
     * COLUMN_NAMES column must be present. The body is never read, and the dates stay unparsed
     * until their getters are called.
     */
    public static Episode readCursor(Cursor cursor) {
        final Episode episode = new Episode();
        episode.id = cursor.getLong(cursor.getColumnIndex(Episode.C_ID));
        episode.fetch_target_id = cursor.getLong(cursor.getColumnIndex(Episode.C_FETCH_TARGET_ID));
        episode.no = cursor.getInt(cursor.getColumnIndex(Episode.C_NO));
        episode.url = cursor.getString(cursor.getColumnIndex(Episode.C_URL));
        episode.setTitle(cursor.getString(cursor.getColumnIndex(Episode.C_TITLE)));
        episode.edit_title = cursor.getString(cursor.getColumnIndex(Episode.C_EDIT_TITLE));
        episode.cacheDateStr = cursor.getString(cursor.getColumnIndex(Episode.C_CACHE_DATE));
        episode.updateDateStr = cursor.getString(cursor.getColumnIndex(Episode.C_UPDATE_DATE));
        episode.uploadDateStr = cursor.getString(cursor.getColumnIndex(Episode.C_UPLOAD_DATE));
        episode.is_fetched = cursor.getInt(cursor.getColumnIndex(Episode.C_IS_FETCHED));
        episode.is_read = cursor.getInt(cursor.getColumnIndex(Episode.C_IS_READ));
        episode.scroll = cursor.getInt(cursor.getColumnIndex(Episode.C_SCROLL));
        episode.is_visible = cursor.getInt(cursor.getColumnIndex(Episode.C_IS_VISIBLE));
        episode.anchor = cursor.getString(cursor.getColumnIndex(Episode.C_ANCHOR));
        episode.depth = cursor.getInt(cursor.getColumnIndex(Episode.C_DEPTH));
        episode.length = cursor.getInt(cursor.getColumnIndex(Episode.C_LENGTH));
        episode.page_data_type = cursor.getInt(cursor.getColumnIndex(Episode.C_PAGE_DATA_TYPE));
        episode.is_link_found = cursor.getInt(cursor.getColumnIndex(Episode.C_IS_LINK_FOUND));
        episode.cant_dl = cursor.getInt(cursor.getColumnIndex(Episode.C_CANT_DL));
        episode.is_updated = cursor.getInt(cursor.getColumnIndex(Episode.C_IS_UPDATED));
        episode.series = cursor.getString(cursor.getColumnIndex(Episode.C_SERIES));
        episode.series_no = cursor.getString(cursor.getColumnIndex(Episode.C_SERIES_NO));
        episode.setTags(cursor.getString(cursor.getColumnIndex(Episode.C_TAGS)));
        return episode;
    }

    /**
     * The cursor must contain every COLUMN_NAMES_MINI column. Extra columns, such as the length
     * aliases in findByIdForBigText, are ignored.
     */
    public static Episode readCursorMini(Cursor cursor) {
        final Episode episode = new Episode();
        episode.id = cursor.getLong(cursor.getColumnIndex(Episode.C_ID));
        episode.fetch_target_id = cursor.getLong(cursor.getColumnIndex(Episode.C_FETCH_TARGET_ID));
        episode.no = cursor.getInt(cursor.getColumnIndex(Episode.C_NO));
        episode.url = cursor.getString(cursor.getColumnIndex(Episode.C_URL));
        episode.setTitle(cursor.getString(cursor.getColumnIndex(Episode.C_TITLE)));
        episode.edit_title = cursor.getString(cursor.getColumnIndex(Episode.C_EDIT_TITLE));

        episode.cacheDateStr = cursor.getString(cursor.getColumnIndex(Episode.C_CACHE_DATE));
        episode.updateDateStr = cursor.getString(cursor.getColumnIndex(Episode.C_UPDATE_DATE));
        episode.uploadDateStr = cursor.getString(cursor.getColumnIndex(Episode.C_UPLOAD_DATE));

        episode.is_fetched = cursor.getInt(cursor.getColumnIndex(Episode.C_IS_FETCHED));
        episode.is_read = cursor.getInt(cursor.getColumnIndex(Episode.C_IS_READ));
        episode.scroll = cursor.getInt(cursor.getColumnIndex(Episode.C_SCROLL));
        episode.is_visible = cursor.getInt(cursor.getColumnIndex(Episode.C_IS_VISIBLE));
        episode.anchor = cursor.getString(cursor.getColumnIndex(Episode.C_ANCHOR));
        episode.depth = cursor.getInt(cursor.getColumnIndex(Episode.C_DEPTH));
        episode.length = cursor.getInt(cursor.getColumnIndex(Episode.C_LENGTH));
        episode.page_data_type = cursor.getInt(cursor.getColumnIndex(Episode.C_PAGE_DATA_TYPE));
        episode.is_link_found = cursor.getInt(cursor.getColumnIndex(Episode.C_IS_LINK_FOUND));
        episode.cant_dl = cursor.getInt(cursor.getColumnIndex(Episode.C_CANT_DL));
        episode.is_updated = cursor.getInt(cursor.getColumnIndex(Episode.C_IS_UPDATED));
        episode.series = cursor.getString(cursor.getColumnIndex(Episode.C_SERIES));
        episode.series_no = cursor.getString(cursor.getColumnIndex(Episode.C_SERIES_NO));
        episode.setTags(cursor.getString(cursor.getColumnIndex(Episode.C_TAGS)));
        return episode;
    }

    // 戻り値 0:保存済み(またはデータなし) / 1:ID未採番のためファイル保存を保留 / 2:DBに保存
    private static int saveDataDbOrFile(Episode episode, ContentValues cv) {
        // Forced file mode: the row is marked file-stored and both body columns are nulled, but
        // nothing is written to disk, and 0 is returned.
        if (episode.forcepageDataTypeToFile) {
            episode.page_data_type = 3;
            cv.put(C_PAGE_DATA_TYPE, 3);
            cv.putNull(C_PAGE_DATA_BLOB);
            cv.putNull(C_PAGE_DATA);
            return 0;
        }
        // With no body in memory, cv gets no body columns, so insert leaves them at their
        // defaults.
        if (episode.page_data == null) {
            return 0;
        }
        // When file storage is disabled, the body goes straight into the text or blob column, and
        // 2 is returned.
        if (!WebNovelApplication.isDbWithFile()) {
            saveToDb(episode, cv);
            return 2;
        }
        // The row is marked file-stored and both body columns are nulled before the file is
        // written, so the database keeps no second copy. saveToDb overwrites these values if the
        // write fails.
        episode.page_data_type = 3;
        cv.put(C_PAGE_DATA_TYPE, 3);
        cv.putNull(C_PAGE_DATA_BLOB);
        cv.putNull(C_PAGE_DATA);
        // No id yet, so there is no file name. insert calls this again after it gets a rowid.
        if (episode.id == -1) {
            return 1;
        }
        try {
            // Writes the file and reads it back. An empty read-back is retried once after 100 ms,
            // and a second empty read throws, which sends control to the database fallback below.
            FileUtil.saveEpDataAtFile(episode);
            if (StringUtil.isEmpty(FileUtil.loadEpDataAtFile(episode))) {
                DevelopUtil.sleep(100L);
                if (StringUtil.isEmpty(FileUtil.loadEpDataAtFile(episode))) {
                    final long size = episode.page_data != null ? episode.page_data.length() : 0L;
                    throw new IOException("wrote file can't read. size=" + size);
                }
            }
            FileUtil.SUCCESS_CNT_WRITE_FILE++;
            FileUtil.LAST_SAVE_FILE_IS_ERR = false;
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.ERR_CNT_WRITE_FILE++;
            FileUtil.LAST_SAVE_FILE_IS_ERR = true;
            final long usableSpace = new File(WebNovelApplication.dataFileDir, "ep_data").getUsableSpace();
            final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("dataDirSpace", usableSpace);
            crashlytics.setCustomKey("pageDataSize", ("" + episode.getPage_data()).length());
            crashlytics.recordException(e);
            saveToDb(episode, cv);
            Log.d("file", "ファイル書込エラーのためDBに保存");
            Log.d("file", "error at write ep data file. " + episode.fetch_target_id + "/" + episode.id);
            Log.d("file", "data dir space=" + usableSpace);
            if (usableSpace < 5000L) {
                WebNovelApplication.isLowerSpaceInDataDir = true;
            }
            WebNovelApplication.hasWriteDataFileError = true;
            return 2;
        }
    }

    /**
     * Puts the body into the text column when forceTextUser is true and into the blob column
     * otherwise, nulls the other column, and records type 0 or 1. Any file copy is deleted so it
     * cannot outlive the database copy. Requires a non-null page_data.
     */
    private static void saveToDb(Episode episode, ContentValues cv) {
        if (forceTextUser()) {
            cv.put(C_PAGE_DATA, episode.page_data);
            episode.page_data_type = 0;
            cv.putNull(C_PAGE_DATA_BLOB);
        } else {
            cv.put(C_PAGE_DATA_BLOB, episode.page_data.getBytes());
            episode.page_data_type = 1;
            cv.putNull(C_PAGE_DATA);
        }
        cv.put(C_PAGE_DATA_TYPE, episode.page_data_type);
        FileUtil.deleteEpDataAtFile(episode);
    }

    /**
     * Queries without bodies, then reloads the row with its body. If the first query throws
     * SQLiteBlobTooBigException, it loads by id directly. Returns null when no row has this id.
     */
    public static Episode findById(SQLiteDatabase db, long id) {
        Cursor cursor = null;
        try {
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES, C_ID + " = ?", new String[]{Long.toString(id)}, null, null, null);
                if (cursor.moveToFirst()) {
                    return findByIdForBigText(db, cursor.getLong(cursor.getColumnIndex(Episode.C_ID)));
                }
                return null;
            } catch (SQLiteBlobTooBigException e) {
                return findByIdForBigText(db, id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true only when the application instance id equals one fixed string. saveToDb then
     * stores bodies as text instead of as a blob.
     */
    private static boolean forceTextUser() {
        if ("00000000-0000-0000-0000-000000000000".equals(WebNovelApplication.getInstanceId())) {
            return true;
        }
        return false;
    }

    /**
     * Reads the metadata together with length(page_data) and length(page_date_b), then loads the
     * body according to page_data_type. The id must exist, since this method has no null return. A
     * failed body read still returns the episode with page_data null; STATUS_READ_FAILED tells the
     * cases apart.
     */
    public static Episode findByIdForBigText(SQLiteDatabase db, long id) {
        Cursor cursor = null;
        try {
            try {
                String sql = "select " + StringUtil.join(Episode.COLUMN_NAMES_MINI, ", ") + ", length(page_data) textlength, length(page_date_b) textlength_b from episode where _id = ?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
                cursor.moveToFirst();
                Episode episode = readCursorMini(cursor);
                final long lengthPageData = cursor.getLong(cursor.getColumnIndex("textlength"));
                final long lengthPageDataBlob = cursor.getLong(cursor.getColumnIndex("textlength_b"));
                // Closed here, before the chunked body queries run, so only one cursor is open at
                // a time. The finally block also closes it.
                cursor.close();

                // Reset on every call, so a later success clears an earlier failure code.
                STATUS_READ_FAILED = 0;
                // For blob rows, the byte length from the first query drives the chunked read.
                if (episode.page_data_type == 1) {
                    final String pageData = fetchCursorBigBlob(db, episode.id, lengthPageDataBlob);
                    if (StringUtil.isNotEmpty(pageData)) {
                        episode.page_data = pageData;
                    } else {
                        STATUS_READ_FAILED = 1;
                    }
                } else if (episode.page_data_type == 3) {
                    try {
                        episode.page_data = FileUtil.loadEpDataAtFile(episode);
                    } catch (FileNotFoundException e) {
                        Log.e("file", "ep file not found. " + getDebugId(episode) + " : " + e.getMessage());
                        episode.page_data = null;
                        STATUS_READ_FAILED = 2;
                    } catch (Exception e) {
                        Log.e("file", "ep file cant read. " + getDebugId(episode) + " : " + e.getMessage());
                        episode.page_data = null;
                        STATUS_READ_FAILED = 2;
                        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.setCustomKey("_errFtId", episode.fetch_target_id);
                        crashlytics.setCustomKey("_errEpId", episode.id);
                        crashlytics.setCustomKey("_errEpFetched", episode.is_fetched);
                        crashlytics.setCustomKey("_errEpVisible", episode.is_visible);
                        crashlytics.setCustomKey("_errEpType", episode.page_data_type);
                        crashlytics.setCustomKey("_errReadErrCnt", FileUtil.ERR_CNT_READ_FILE);
                        crashlytics.setCustomKey("_errWriteErrCnt", FileUtil.ERR_CNT_WRITE_FILE);
                        crashlytics.setCustomKey("_errReadOkCnt", FileUtil.SUCCESS_CNT_READ_FILE);
                        crashlytics.setCustomKey("_errWriteOkCnt", FileUtil.SUCCESS_CNT_WRITE_FILE);
                        crashlytics.recordException(e);
                    }

                } else {
                    final String pageData = fetchCursorBigText(db, episode.id, lengthPageData);
                    if (StringUtil.isNotEmpty(pageData)) {
                        episode.page_data = pageData;
                    } else {
                        STATUS_READ_FAILED = 3;
                    }
                }
                return episode;
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the row without its body. Only when the metadata query throws
     * SQLiteBlobTooBigException does it fall back to a full load, body included.
     */
    public static Episode findByIdMini(SQLiteDatabase db, long id) {
        Cursor cursor = null;
        try {
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, C_ID + " = ?", new String[]{Long.toString(id)}, null, null, null);
                if (cursor.moveToFirst()) {
                    return readCursorMini(cursor);
                }
                return null;
            } catch (SQLiteBlobTooBigException e) {
                return findByIdForBigText(db, id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks at two neighbours only: first the same no at depth + 1, and if that row is absent, no
     * + 1 at depth 0. For example, from (3, 0) it checks (3, 1) and then (4, 0). If a neighbour
     * exists but is hidden, it returns null immediately instead of trying further, and findNextNo
     * then runs its general search.
     */
    public static Episode findNextBlind(SQLiteDatabase db, long fetchTargetId, int currentNo, int currentDepth) {
        String where = "fetch_target_id = ? and no = ? and depth = ?";
        String[] whereArgs = new String[]{Long.toString(fetchTargetId), Integer.toString(currentNo), Integer.toString(currentDepth + 1)};
        Cursor cursor = null;
        String[] columnNames = Episode.COLUMN_NAMES;
        try {
            cursor = db.query(Episode.TABLE_NAME, columnNames, where, whereArgs, null, null, null);
            if (cursor.moveToFirst()) {
                final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                if (cursor.getInt(cursor.getColumnIndex(Episode.C_IS_VISIBLE)) == 1) {
                    return findByIdForBigText(db, id);
                }
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        where = "fetch_target_id = ? and no = ? and depth = 0";
        whereArgs = new String[]{Long.toString(fetchTargetId), Integer.toString(currentNo + 1)};
        try {
            cursor = db.query(Episode.TABLE_NAME, columnNames, where, whereArgs, null, null, null);
            if (cursor.moveToFirst()) {
                final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                if (cursor.getInt(cursor.getColumnIndex(Episode.C_IS_VISIBLE)) == 1) {
                    return findByIdForBigText(db, id);
                }
                return null;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static ArrayList<Episode> findNextLinkTargetEpisode(SQLiteDatabase db, FetchTarget fetchTarget) {
        Cursor cursor = null;
        try {
            cursor = db.query(Episode.TABLE_NAME, COLUMN_NAMES_MINI, "fetch_target_id = ? and is_visible = 1 and is_link_found = 0",
                    new String[]{Long.toString(fetchTarget.id)}, null, null, null);
            final ArrayList<Episode> results = new ArrayList<>();

            while (cursor.moveToNext()) {
                final Episode episode = readCursorMini(cursor);
                results.add(episode);
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Tries the direct neighbour through findNextBlind first. Otherwise it takes the first visible
     * row after (currentNo, currentDepth) in no-then-depth order. For example, from (3, 1), with
     * (3, 2) hidden and (5, 0) visible, the result is (5, 0). Returns null at the end of the list.
     */
    public static Episode findNextNo(SQLiteDatabase db, long fetchTargetId, int currentNo, int currentDepth) {

        Date t1 = new Date();

        Episode episode;
        episode = findNextBlind(db, fetchTargetId, currentNo, currentDepth);
        if (episode != null) {
            DevelopUtil.timeLog(t1);
            return episode;
        }

        // nextNo equals currentNo, so the condition reads "no > current, or same no with greater
        // depth".
        final int nextNo = currentNo;
        String where = "fetch_target_id = ? and is_visible = 1 and (no > ? or (no == ? and depth > ?))";
        String[] whereArgs = new String[]{Long.toString(fetchTargetId), Integer.toString(currentNo), Integer.toString(nextNo), Integer.toString(currentDepth)};
        Cursor cursor = null;
        try {
            cursor = db.query(Episode.TABLE_NAME, Episode.COLUMN_NAMES, where, whereArgs, null, null, "no asc, depth asc");
            if (cursor.moveToFirst()) {
                final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                return findByIdForBigText(db, id);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Timing is logged in finally, so it runs on every return path.
            DevelopUtil.timeLog(t1);
        }
    }

    /**
     * Same ordering as findNextNo, restricted to rows whose series equals inSeries exactly. It
     * does not use the findBlind shortcut.
     */
    public static Episode findNextNoInSeries(SQLiteDatabase db, long fetchTargetId, int currentNo, int currentDepth, String inSeries) {
        Log.d("db", "findNextNoInSeries");
        Date t1 = new Date();
        final int nextNo = currentNo;
        String where = "fetch_target_id = ? and is_visible = 1 and series = ? and (no > ? or (no == ? and depth > ?))";
        String[] whereArgs = new String[]{Long.toString(fetchTargetId), inSeries, Integer.toString(currentNo), Integer.toString(nextNo), Integer.toString(currentDepth)};
        Cursor cursor = null;
        try {
            cursor = db.query(Episode.TABLE_NAME, Episode.COLUMN_NAMES, where, whereArgs, null, null, "no asc, depth asc");
            if (cursor.moveToFirst()) {
                final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                return findByIdForBigText(db, id);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DevelopUtil.timeLog(t1);
        }
    }

    /**
     * Rows with _id above the given id whose text column is NULL and which are unread. Blob and
     * file rows also have a NULL text column, so they match too.
     */
    public static ArrayList<Episode> findNewEpisodes(SQLiteDatabase db, long id) {
        String where = "_id > ? and page_data is null and is_read = 0";
        Cursor cursor = null;
        try {
            cursor = db.query(Episode.TABLE_NAME, Episode.COLUMN_NAMES_MINI, where, new String[]{Long.toString(id)}, null, null, null);
            final ArrayList<Episode> results = new ArrayList<>();
            while (cursor.moveToNext()) {
                results.add(readCursorMini(cursor));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Mirror of findNextNo's general search with descending order: it returns the nearest visible
     * row before (currentNo, currentDepth), with its body. For example, from (5, 0) it returns the
     * highest depth of the highest no below 5.
     */
    public static Episode findPreviewNo(SQLiteDatabase db, long fetchTargetId, int currentNo, int currentDepth) {
        Date t1 = new Date();

        final String where = "fetch_target_id = ? and is_visible = 1 and (no < ? or (no == ? and depth < ?))";
        final String[] whereArgs = new String[]{Long.toString(fetchTargetId), Integer.toString(currentNo), Integer.toString(currentNo), Integer.toString(currentDepth)};
        Cursor cursor = null;
        try {
            cursor = db.query(Episode.TABLE_NAME, Episode.COLUMN_NAMES, where, whereArgs, null, null, "no desc, depth desc");
            if (cursor.moveToFirst()) {
                final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                return findByIdForBigText(db, id);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DevelopUtil.timeLog(t1);
        }
    }

    /**
     * Same as findPreviewNo, restricted to rows whose series equals inSeries exactly.
     */
    public static Episode findPreviewNoInSeries(SQLiteDatabase db, long fetchTargetId, int currentNo, int currentDepth, String inSeries) {
        Log.d("db", "findPreviewNoInSeries");
        Date t1 = new Date();
        final String where = "fetch_target_id = ? and is_visible = 1 and series = ? and (no < ? or (no == ? and depth < ?))";
        final String[] whereArgs = new String[]{Long.toString(fetchTargetId), inSeries, Integer.toString(currentNo), Integer.toString(currentNo), Integer.toString(currentDepth)};
        Cursor cursor = null;
        try {
            cursor = db.query(Episode.TABLE_NAME, Episode.COLUMN_NAMES, where, whereArgs, null, null, "no desc, depth desc");
            if (cursor.moveToFirst()) {
                final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                return findByIdForBigText(db, id);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DevelopUtil.timeLog(t1);
        }
    }

    /**
     * Searches only the text column. Bodies starting with "<div" or "<h1", or containing
     * "article", are skipped, and the url must contain one fixed host string. readCursor reads no
     * body, so the results carry metadata only.
     */
    public static ArrayList<Episode> findByWordFromPageData(SQLiteDatabase db, String word) {
        String where = "page_data like ? and page_data not like '<div%' and page_data not like '<h1%' and page_data not like '%article%' and url like '%pixiv.net%' ";
        String[] whereArgs = new String[]{
                "%" + word + "%"};
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES, where, whereArgs, null, null, null);
            final ArrayList<Episode> episodes = new ArrayList<>();
            while (cursor.moveToNext()) {
                episodes.add(readCursor(cursor));
            }
            return episodes;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Searches url substrings across every target and reloads each match with its body, one extra
     * query per row.
     */
    public static ArrayList<Episode> findByWordIgnoreFT(SQLiteDatabase db, String word) {
        String where = "url like ?";
        String[] whereArgs = new String[]{
                "%" + word + "%"};
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES, where, whereArgs, null, null, null);
            final ArrayList<Episode> episodes = new ArrayList<>();
            while (cursor.moveToNext()) {
                episodes.add(findByIdForBigText(db, cursor.getLong(cursor.getColumnIndex(Episode.C_ID))));
            }
            return episodes;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the episode with a given no, with its body. A SQLiteBlobTooBigException while reading
     * the first row falls back to findByNoForBig. Returns null when no row has that no.
     */
    public static Episode findByNo(SQLiteDatabase db, long fetchTargetId, int no) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES, "fetch_target_id = ? and no = ?", new String[]{Long.toString(fetchTargetId), Integer.toString(no)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    return findByIdForBigText(db, cursor.getLong(cursor.getColumnIndex(Episode.C_ID)));
                }
                return null;
            } catch (SQLiteBlobTooBigException e) {
                e.printStackTrace();
                Log.d("debug", "巨大テキスト");
                return findByNoForBig(db, fetchTargetId, no);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Finds the id using only the metadata columns, then loads the body by id.
     */
    public static Episode findByNoForBig(SQLiteDatabase db, long fetchTargetId, int no) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "fetch_target_id = ? and no = ?",
                    new String[]{Long.toString(fetchTargetId), Integer.toString(no)}, null, null, null);
            if (cursor.moveToFirst()) {
                return findByIdForBigText(db, readCursorMini(cursor).id);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The url is normalized, and the equality match ignores case through the column collation. On
     * SQLiteBlobTooBigException the id is queried alone and loaded by id; that fallback assumes a
     * row exists.
     */
    public static Episode findByUrl(SQLiteDatabase db, long fetchTargetId, String uri) {
        uri = StringUtil.getNormalizedUrl(uri);
        Cursor cursor = null;
        try {
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES, "fetch_target_id = ? and url = ?", new String[]{Long.toString(fetchTargetId), uri}, null, null, null);
                if (cursor.moveToFirst()) {
                    return findByIdForBigText(db, cursor.getLong(cursor.getColumnIndex(Episode.C_ID)));
                }
                return null;
            } catch (SQLiteBlobTooBigException e) {
                final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("_errUrl", uri);
                final String[] value = new String[]{Long.toString(fetchTargetId), uri};
                cursor.close();
                cursor = db.rawQuery("select _id from episode where fetch_target_id = ? and url = ?", value);
                cursor.moveToFirst();
                return findByIdForBigText(db, cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Substring match on the normalized url, returning the first row without its body. The
     * fallback path looks the row up by exact url equality, not by the substring pattern, and
     * loads the body.
     */
    public static Episode findByUrlContains(SQLiteDatabase db, long fetchTargetId, String uri) {
        uri = StringUtil.getNormalizedUrl(uri);
        String uriContains = "%" + uri + "%";
        Cursor cursor = null;
        try {
            try {
                cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "fetch_target_id = ? and url like ?",
                        new String[]{Long.toString(fetchTargetId), uriContains}, null, null, null);
                if (cursor.moveToFirst()) {
                    return readCursorMini(cursor);
                }
                return null;
            } catch (SQLiteBlobTooBigException e) {
                final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("_errUrl", uri);
                final String[] value = new String[]{Long.toString(fetchTargetId), uri};
                cursor.close();
                cursor = db.rawQuery("select _id from episode where fetch_target_id = ? and url = ?", value);
                cursor.moveToFirst();
                return findByIdForBigText(db, cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Substring match on the url as given, without normalization. Returns null at once for a null
     * or empty uri, and the result has no body.
     */
    public static Episode findByUrlContains2(SQLiteDatabase db, long fetchTargetId, String uri) {
        if (StringUtil.isEmpty(uri)) {
            return null;
        }
        String uriContains = "%" + uri + "%";
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, Episode.COLUMN_NAMES_MINI, "fetch_target_id = ? and url like ?",
                    new String[]{Long.toString(fetchTargetId), uriContains}, null, null, null);
            if (cursor.moveToFirst()) {
                return readCursorMini(cursor);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Formats "fetch_target_id/id", for example "12/345", for log lines.
     */
    public static String getDebugId(Episode episode) {
        if (episode == null) {
            return "null";
        }
        return episode.fetch_target_id + "/" + episode.id;
    }

    /**
     * Runs only for URLs that GetIndexPixiv.isSinglePage accepts. It parses the body's metadata
     * and copies tags, series and series number into this object when they differ. When the series
     * changes, the title gets a "#no " prefix: series_no "3" with title "Foo" gives "#3 Foo",
     * unless the title already starts with "#3". Returns whether anything changed; nothing is
     * saved here.
     */
    public boolean analyzeTag() {
        final String pageData = getPage_data();
        if (StringUtil.isEmpty(pageData)) {
            return false;
        }
        boolean updated = false;
        if (GetIndexPixiv.isSinglePage(url)) {
            final Document document = org.jsoup.Jsoup.parse(pageData);
            final NetworkUtil.PixivMetaData metaData = NetworkUtil.getPixivMetaPreloadData(document, url);
            if (metaData != null) {
                final String nextTagsForDB = metaData.getTagsForDB();
                if (StringUtil.isNotEmpty(nextTagsForDB) && !nextTagsForDB.equals(this.getTags())) {
                    this.setTags(nextTagsForDB);
                    Log.d("series", "tag=" + this.getTags());
                    updated = true;
                }
                final String series = metaData.seriesTitle;
                final String seriesNo = metaData.getSeriesNo();
                if (StringUtil.isNotEmpty(series) && StringUtil.isNotEmpty(seriesNo)) {
                    if (!(series.equals(this.series) && seriesNo.equals(this.series_no))) {
                        this.series = series;
                        this.series_no = seriesNo;
                        String seriesNoTitle = "#" + this.series_no;
                        if (this.title != null && !this.title.startsWith(seriesNoTitle)) {
                            this.title = seriesNoTitle + " " + this.title;
                        }
                        Log.d("series", "series=" + this.series + " no=" + this.series_no);
                        updated = true;
                    }
                }
            }
        }
        return updated;

    }

    /**
     * Fills an empty title from the body for three specific hosts. For one host, episode 0 takes
     * the HTML <title> and any other episode takes its number as text; for example, no 7 becomes
     * "7". The last rule also runs when the title is set but no upload date exists. It then takes
     * the first <h2> as the title and parses the posted date from matching text. page_data must be
     * non-null when these rules run.
     */
    public void analyzeTitle() {
        if (StringUtil.isEmpty(title)) {
            if (url.contains("fanbox.cc") && url.contains("/posts/")) {
                Log.d("title", "set from html");
                final String newTitle = GetIndexSelector.analyzeFanboxTitle(org.jsoup.Jsoup.parse(page_data));
                if (StringUtil.isNotEmpty(newTitle)) {
                    setTitle(newTitle);
                }
            }
        }
        if (StringUtil.isEmpty(title)) {
            if (url.contains("nanos.jp/")) {
                if (no == 0) {
                    setTitle(org.jsoup.Jsoup.parse(page_data).title());
                } else {
                    setTitle(String.valueOf(no));
                }
            }
        }
        if (StringUtil.isEmpty(title) || this.uploadDate == null) {
            if (url.contains("pictbland.net")) {
                final Element doc = org.jsoup.Jsoup.parse(page_data);
                Element h2 = doc.getElementsByTag("h2").first();
                if (h2 != null) {
                    setTitle(h2.text());
                }
                h2 = doc.getElementsMatchingText("投稿日[:：\\s]*\\d+年\\d+月\\d+日 \\d+:\\d+").first();
                if (h2 != null) {
                    final Date date = TimeUtil.getDateFromString(h2.text(), TimeUtil.REG_4, TimeUtil.FORMAT_4);
                    if (date != null) {
                        setUploadDate(date);
                    }
                }
            }

        }
    }

    /**
     * Splits param on '&' and each pair on '='. For example, "a=1&b=2" applies a = 1 and then b =
     * 2 to the url. A pair without '=' throws ArrayIndexOutOfBoundsException, and anything after a
     * second '=' is dropped.
     */
    public void appendParam(String param) {
        Log.d("param", "param >> " + param);

        final String[] paramList = param.split("&");

        for (String p : paramList) {
            final String[] s = p.split("=");

            this.url = StringUtil.fixUrlParameter(this.url, s[0], s[1]);
        }
    }

    /**
     * Resets scroll to -1. The anchor is rewritten only when it currently encodes a begin index or
     * a page, so a plain anchor survives.
     */
    public void clearScroll() {
        scroll = -1;
        if (getBeginIndexFromAnchor() != -1) {
            setBeginIndexIntoAnchor(-1);
        }
        if (getPageFromAnchor() != 0) {
            setPageIntoAnchor(0);
        }
    }

    /**
     * Moves the body file from oldDir to the current directory by loading it, saving it and then
     * deleting the old copy, in that order, so a failed save leaves the source in place. A missing
     * source is ignored. Other IO errors are counted and rethrown unchecked. page_data stays
     * loaded afterwards.
     */
    public void convertDir(String oldDir) {
        try {
            this.page_data = FileUtil.loadEpDataAtFileForOtherDir(this, oldDir);
            FileUtil.saveEpDataAtFile(this);
            FileUtil.deleteEpDataAtFileForOtherDir(this, oldDir);
        } catch (FileNotFoundException e) {
            // 移動元のファイルが無い場合は何もしない
        } catch (IOException e) {
            e.printStackTrace();
            FileUtil.ERR_CNT_WRITE_FILE++;
            final String msg = "error at write ep data file. " + fetch_target_id + "/" + id;
            Log.d("file", msg);
            Log.d("file", "title=" + getTitle());
            throw new RuntimeException(msg, e);
        }
    }

    /**
     * Requires page_data to be loaded. It writes the body as a blob, nulls the text column,
     * deletes any file copy and updates only these columns.
     */
    public void convertToBlob(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put(C_PAGE_DATA_BLOB, this.page_data.getBytes());
        this.page_data_type = 1;
        cv.put(C_PAGE_DATA_TYPE, 1);
        cv.putNull(C_PAGE_DATA);
        FileUtil.deleteEpDataAtFile(this);
        synchronized (DatabaseHelper.sLock) {
            db.update(TABLE_NAME, cv, C_ID + " = ?", new String[]{Long.toString(this.id)});
        }
    }

    /**
     * Deletes the row first and then the file copy if the row was file-stored. It does not take
     * the shared lock.
     */
    public void delete(SQLiteDatabase db) {
        db.delete(Episode.TABLE_NAME, C_ID + " = ?", new String[]{Long.toString(this.id)});
        if (this.page_data_type == 3) {
            Log.d("delete", "delete " + this.fetch_target_id + " " + id);
            FileUtil.deleteEpDataAtFile(this);
        }
    }

    /**
     * Marks the body as dropped: 0 when the target allows updates, so it is downloaded again, and
     * 2 otherwise. setPage_data(null) clears only the field; update must run for the database to
     * follow.
     */
    public void dropCache(FetchTarget fetchTarget) {
        if (fetchTarget.enable_update == 1) {
            is_fetched = 0;
        } else {
            is_fetched = 2;
        }
        setPage_data(null);
    }

    /**
     * A row that claims to be fetched but has no body in memory is marked unfetched. This only
     * works when the body was loaded first; a row read without its body is always reset.
     */
    public void fix() {
        if (this.is_fetched == 1) {
            if (StringUtil.isEmpty(this.page_data)) {
                this.is_fetched = 0;
            }
        }
    }

    /**
     * Applies only to URLs of one host. A leading "●" is stripped when root contains an element
     * whose class includes "alert_color". Then a title of the form "<text> d/d/d h:m", optionally
     * followed by a "改：" revision stamp, is cut back to <text>. Returns whether the title changed.
     * An empty title returns false at once.
     */
    public boolean fixTitle(Element root) {
        boolean updated = false;
        if (StringUtil.isEmpty(this.title)) {
            return false;
        }
        if (this.url.contains("syosetu.org/")) {

            if (root != null) {
                if (root.getElementsByAttributeValueContaining("class", "alert_color").first() != null) {
                    if (title.startsWith("●")) {
                        title = title.replaceAll("^●\\s*", "");
                        updated = true;
                    }
                }
            }

            final String fixedTitle = StringUtil.getMatchString(title, "^(.*) \\d+/\\d+/\\d+ \\d+:\\d+( (改：\\d+/\\d+/\\d+ \\d+:\\d+))?");
            if (fixedTitle != null) {
                setTitle(fixedTitle);
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Hides page-encoded anchors by returning null for them. Begin-index anchors and plain anchors
     * are returned unchanged.
     */
    public String getAnchor() {
        if (anchor == null) {
            return null;
        }
        if (anchor.startsWith(Episode.PAGE_ANCHOR_PREFIX)) {
            return null;
        }
        return anchor;
    }

    /**
     * Digits after BEGIN_INDEX_ANCHOR_PREFIX, for example 120 for that prefix followed by "120".
     * Returns -1 when the anchor is null or does not match. A digit run beyond int range throws
     * NumberFormatException.
     */
    public int getBeginIndexFromAnchor() {
        if (anchor == null) {
            return -1;
        }
        final String beginIndexStr = StringUtil.getMatchString(anchor, BEGIN_INDEX_ANCHOR_PREFIX + "(\\d+)");
        if (beginIndexStr != null) {
            return Integer.parseInt(beginIndexStr);
        }
        return -1;
    }

    /**
     * Parsed once from the raw string and then cached. setCache_date replaces the cache and drops
     * the string.
     */
    public SQLiteDate getCache_date() {
        if (cache_date == null) {
            cache_date = SQLiteDate.toSQLiteDate(cacheDateStr);
        }
        return cache_date;
    }

    /**
     * An empty or null edit_title falls back to title, the same rule the title search expresses
     * with SQL ifnull.
     */
    public String getDisplayTitle() {
        return !StringUtil.isEmpty(this.edit_title) ? this.edit_title : this.title;
    }

    public String getEditTitle() {
        return this.edit_title;
    }

    /**
     * Digits after PAGE_ANCHOR_PREFIX, for example 3 for that prefix followed by "3". Returns 0
     * when there is no match.
     */
    public int getPageFromAnchor() {
        if (anchor == null) {
            return 0;
        }
        final String pageStr = StringUtil.getMatchString(anchor, PAGE_ANCHOR_PREFIX + "(\\d+)");
        if (pageStr != null) {
            return Integer.parseInt(pageStr);
        }
        return 0;
    }

    public String getPage_data() {
        return page_data;
    }

    /**
     * This getter has a side effect: a lone "#" is replaced by "" in the field before it is
     * returned.
     */
    public String getTags() {
        if (this.tags != null && this.tags.length() == 1 && "#".equals(this.tags)) {
            setTags("");
        }
        return this.tags;
    }

    /**
     * Applies the same "#" rule as getTags and then formats the tags with
     * StringUtil.convertFormatedTags.
     */
    public String getTagsForDisplay() {
        if (this.tags != null && this.tags.length() == 1 && "#".equals(this.tags)) {
            setTags("");
        }
        return StringUtil.convertFormatedTags(this.tags);
    }

    public String getTitle() {
        return title;
    }

    public String getTitleIfNullBlank() {
        return (title == null) ? "" : title;
    }

    /**
     * Lazy parse of updateDateStr, cached once it succeeds.
     */
    public SQLiteDate getUpdateDate() {
        if (updateDate == null) {
            updateDate = SQLiteDate.toSQLiteDate(updateDateStr);
        }
        return updateDate;
    }

    /**
     * Returns a new java.util.Date built from the SQLiteDate's millisecond time, or null when
     * there is no date.
     */
    public Date getUpdateDateInDate() {
        final SQLiteDate updateDate = getUpdateDate();
        if (updateDate != null) {
            return new Date(updateDate.getTime());
        }
        return null;
    }

    /**
     * Lazy parse of uploadDateStr, cached once it succeeds.
     */
    public SQLiteDate getUploadDate() {
        if (uploadDate == null) {
            uploadDate = SQLiteDate.toSQLiteDate(uploadDateStr);
        }
        return uploadDate;
    }

    public Date getUploadDateInDate() {
        final SQLiteDate uploadDate = getUploadDate();
        if (uploadDate != null) {
            return new Date(uploadDate.getTime());
        }
        return null;
    }

    public boolean hasPage_data() {
        return StringUtil.isNotEmpty(getPage_data());
    }

    /**
     * A position counts as saved if scroll is not -1, the anchor encodes a begin index, or the
     * anchor encodes a page other than 0.
     */
    public boolean hasSavedScroll() {
        if (scroll != -1) {
            return true;
        }
        if (getBeginIndexFromAnchor() != -1) {
            return true;
        }
        if (getPageFromAnchor() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Counts a raw string as a date without parsing it, so this can be true even when
     * getUpdateDate would return null.
     */
    public boolean hasUpdateDate() {
        if (updateDate != null) {
            return true;
        }
        return updateDateStr != null ? true : false;
    }

    /**
     * Sets the flag in memory only; update persists it.
     */
    public void isUpdated(FetchTarget fetchTarget) {
        this.is_updated = 1;
    }

    /**
     * Reloads this row through findById and copies only the body. The field is left as it was when
     * the row no longer exists.
     */
    public void loadPageData(SQLiteDatabase db) {
        final Episode episode = findById(db, this.id);
        if (episode != null) {
            this.page_data = episode.page_data;
        }
    }

    /**
     * Replaces the whole anchor, for example 120 becomes the prefix followed by "120". Any plain
     * anchor is lost.
     */
    public void setBeginIndexIntoAnchor(int value) {
        this.anchor = BEGIN_INDEX_ANCHOR_PREFIX + value;
    }

    public void setCache_date(SQLiteDate cache_date) {
        this.cacheDateStr = null;
        this.cache_date = cache_date;
    }

    /**
     * Empty input is stored as null, so display and search fall back to title.
     */
    public void setEdit_title(String editTitle) {
        if (StringUtil.isEmpty(editTitle)) {
            this.edit_title = null;
        } else {
            this.edit_title = editTitle;
        }
    }

    public void setPageIntoAnchor(int value) {
        this.anchor = PAGE_ANCHOR_PREFIX + value;
    }

    /**
     * null only clears the field. A body marks the row fetched and resolves is_updated. A body
     * rejected by DevelopUtil.isNoRegist is dropped and marks the row undownloadable; otherwise
     * the title is derived from the HTML before analyzeTitle and analyzeTag run.
     */
    public void setPage_data(String page_data) {
        this.page_data = page_data;
        if (page_data != null) {
            this.is_fetched = 1;
            // An update the reader has already seen (read) becomes 2. For an unread episode the
            // flag is cleared to 0.
            if (this.is_updated == 1) {
                if (is_read == 1) {
                    this.is_updated = 2;
                } else {
                    this.is_updated = 0;
                }
            }

            // The early return skips title and tag analysis, and page_data stays null.
            if (DevelopUtil.isNoRegist(page_data)) {
                this.page_data = null;
                this.cant_dl = 1;
                return;
            }
            this.cant_dl = 0;

            // Only numbered episodes (no > 0) get host-specific title extraction. Episode 0 still
            // goes through analyzeTitle and analyzeTag.
            if (this.no > 0) {
                // Takes the node right after the first <hr> as the title, but only if it ends in
                // "d/d)", for example "(3/10)".
                if (url.contains("mbbook.jp")) {
                    Log.d("title", "set from html");
                    final Node p = org.jsoup.Jsoup.parse(page_data).getElementsByTag("hr").first();
                    if (p != null) {
                        if (p.nextSibling() != null) {
                            final Node p2 = p.nextSibling();
                            if (p2 != null) {
                                final String title = p2.toString().trim();
                                if (StringUtil.getMatchStringWithoutGroup(title, "\\d+/\\d+\\)$") != null) {
                                    setTitle(title);
                                }
                            }
                        }
                    }
                } else if (url.contains("estar.jp")) {
                    Log.d("title", "set from html");
                    // Uses the text of the first "info" element only when it has exactly two
                    // children.
                    final Element f = org.jsoup.Jsoup.parse(page_data).getElementsByClass("info").first();
                    if (f != null && f.children().size() == 2) {
                        setTitle(f.text().trim());
                    }
                } else if (url.contains("/pictbland.net/")) {
                    if (this.title != null) {
                        this.title = this.title.replaceAll("：pictbland.net", "");
                    } else {
                        final Element doc = org.jsoup.Jsoup.parse(page_data);
                        Element h2 = doc.getElementsByTag("h2").first();
                        if (h2 != null) {
                            this.setTitle(h2.text());
                            return;
                        }
                        h2 = doc.getElementsByClass("title").first();
                        if (h2 != null) {
                            this.setTitle(h2.text());
                            return;
                        }
                    }
                } else if (url.contains("/privatter.net/")) {
                    if (this.title != null) {
                        this.title = this.title.replaceAll(" - Privatter", "");
                    }
                } else {
                    // Delegates to EpisodeTitleSetter, passing preloaded metadata for one host.
                    // When series_no is set, the title gets the "#no " prefix unless it already
                    // starts with it; for example, series_no "2" with "Foo" gives "#2 Foo".
                    final EpisodeTitleSetter episodeTitleSetter = EpisodeTitleSetter.getInstance();
                    if (episodeTitleSetter.isTarget(url, getTitle())) {
                        NetworkUtil.PixivMetaData pixivMetaData = null;
                        final Document document = org.jsoup.Jsoup.parse(page_data);
                        if (url.contains("pixiv.net")) {
                            pixivMetaData = NetworkUtil.getPixivMetaPreloadData(document, url);
                        }
                        final String title = episodeTitleSetter.getTitle(url, document, pixivMetaData);
                        if (StringUtil.isNotEmpty(title)) {
                            String fixedTitle;
                            if (StringUtil.isNotEmpty(this.series_no)) {
                                final String seriesNoStr = "#" + this.series_no;
                                if (title.startsWith(seriesNoStr)) {
                                    fixedTitle = title;
                                } else {
                                    fixedTitle = seriesNoStr + " " + title;
                                }
                            } else {
                                fixedTitle = title;
                            }
                            this.setTitle(fixedTitle);
                        }
                    }
                }
            }
            analyzeTitle();
            analyzeTag();
        }
    }

    /**
     * Acts only on an unread episode. An update marker of 2 is cleared. When calcUnread is set and
     * the episode counts (reader mode, or no > 0), the target is reloaded, its unread count is
     * decremented and saved. update then saves the whole row, including the body if it is loaded.
     */
    public void setRead(SQLiteDatabase db, boolean isReaderMode, boolean calcUnread) {
        if (this.is_read != 1) {
            this.is_read = 1;
            if (is_updated == 2) {
                is_updated = 0;
            }
            if (calcUnread && (isReaderMode || this.no > 0)) {
                final FetchTarget fetchTarget = FetchTarget.findById(db, this.fetch_target_id);
                fetchTarget.unread--;
                fetchTarget.update(db);
            }
            update(db);
        }
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Acts only on a read episode. It clears the saved position. When calcUnread is set and the
     * episode counts, it increments the target's unread count. Then it saves the row.
     */
    public void setUnreadAndUpdate(SQLiteDatabase db, boolean isReaderMode, boolean calcUnread) {
        if (this.is_read == 1) {
            this.is_read = 0;
            clearScroll();
            if (calcUnread && (isReaderMode || this.no > 0)) {
                final FetchTarget fetchTarget = FetchTarget.findById(db, this.fetch_target_id);
                fetchTarget.unread++;
                fetchTarget.update(db);
            }
            update(db);
        }
    }

    /**
     * Makes the changes in memory only; the caller must save both this episode and fetchTarget.
     * Unlike setUnreadAndUpdate, the counter condition is visibility plus calcUnread. Returns true
     * when the read flag or a saved position changed.
     */
    public boolean setUnreadWithoutUpd(FetchTarget fetchTarget, boolean calcUnread) {
        boolean effect = false;
        if (this.is_read == 1) {
            this.is_read = 0;
            effect = true;
            if (is_visible == 1 && calcUnread) {
                fetchTarget.unread++;
            }
        }
        if (hasSavedScroll()) {
            clearScroll();
            effect = true;
        }
        return effect;
    }

    /**
     * A null date is ignored and the previous value kept. A non-null date fills the cache, so the
     * getter never parses the old string again.
     */
    public void setUpdateDate(Date date) {
        if (date != null) {
            this.updateDate = SQLiteDate.valueOf(date);
        }
    }

    /**
     * Clears the raw string so the getter cannot reparse an older value over this one.
     */
    public void setUpdateDate(SQLiteDate date) {
        this.updateDateStr = null;
        this.updateDate = date;
    }

    /**
     * A null date is ignored. A non-null date becomes the cached upload date.
     */
    public void setUploadDate(Date date) {
        if (date != null) {
            this.uploadDate = SQLiteDate.valueOf(date);
        }
    }

    /**
     * Clears the raw string so the getter cannot reparse an older value over this one.
     */
    public void setUploadDate(SQLiteDate date) {
        this.uploadDateStr = null;
        this.uploadDate = date;
    }

    /**
     * For numbered episodes that are not leaves, the target's size and unread counts move with the
     * visibility change. For example, showing a hidden unread episode adds 1 to both. The body is
     * always dropped in memory; the next update clears the stored body and deletes its file.
     */
    public void toggleVisible(FetchTarget fetchTarget, boolean isLeaf) {
        if (!isLeaf && this.no > 0) {
            if (is_visible == 0) {
                fetchTarget.size = fetchTarget.size + 1;
                if (is_read == 0) {
                    fetchTarget.unread++;
                }
            } else {
                fetchTarget.size = fetchTarget.size - 1;
                if (is_read == 0) {
                    fetchTarget.unread--;
                }
            }
        }
        this.is_visible = is_visible == 1 ? 0 : 1;
        this.is_fetched = 0;
        setPage_data(null);

    }

    /**
     * Like setRead, but it uses the caller's FetchTarget when one is given, loading it only if it
     * is null. It adjusts the unread count whenever toControlUnread is true, whatever the
     * episode's number. Returns true only when the episode was unread.
     */
    public boolean unreadToRead(SQLiteDatabase db, FetchTarget fetchTarget, boolean toControlUnread) {
        if (this.is_read == 0) {
            this.is_read = 1;

            if (is_updated == 2) {
                is_updated = 0;
            }

            if (toControlUnread) {
                if (fetchTarget == null) {
                    fetchTarget = FetchTarget.findById(db, this.fetch_target_id);
                }
                fetchTarget.unread--;
                fetchTarget.update(db);
            }
            update(db);
            return true;
        }
        return false;
    }

    /**
     * Writes every column except _id and fetch_target_id. The body handling depends on visibility
     * and fetch state. It also sets a flag telling the episode list to reload.
     */
    public void update(SQLiteDatabase db) {
        final ContentValues cv = new ContentValues();
        cv.put(Episode.C_NO, this.no);
        cv.put(Episode.C_TITLE, this.getTitle());
        cv.put(Episode.C_EDIT_TITLE, edit_title);

        if (this.is_visible == 1) {
            // A visible, fetched row with its body in memory is saved through saveDataDbOrFile. A
            // fetched row whose body was never loaded skips both branches, leaving its stored body
            // untouched.
            if (this.is_fetched == 1 && this.page_data != null)
                saveDataDbOrFile(this, cv);
            else if (this.is_fetched != 1) {
                cv.putNull(Episode.C_PAGE_DATA);
                cv.putNull(Episode.C_PAGE_DATA_BLOB);
                if (this.page_data_type == 3) {
                    Log.d("delete", "delete " + this.fetch_target_id + " " + id);
                    FileUtil.deleteEpDataAtFile(this);
                }
            }


        } else {
            // Hidden episodes never keep a body: is_fetched is forced to 0, the body columns are
            // cleared and any file copy is deleted.
            this.is_fetched = 0;
            cv.putNull(Episode.C_PAGE_DATA);
            cv.putNull(Episode.C_PAGE_DATA_BLOB);
            if (this.page_data_type == 3) {
                Log.d("delete", "delete " + this.fetch_target_id + " " + id);
                FileUtil.deleteEpDataAtFile(this);
            }
        }

        cv.put(Episode.C_CACHE_DATE, this.getCache_date() != null ? this.getCache_date().toString() : null);
        cv.put(Episode.C_IS_FETCHED, this.is_fetched);
        cv.put(Episode.C_IS_READ, this.is_read);
        cv.put(Episode.C_SCROLL, this.scroll);
        cv.put(Episode.C_IS_VISIBLE, this.is_visible);
        cv.put(Episode.C_ANCHOR, this.anchor);
        cv.put(Episode.C_DEPTH, this.depth);
        cv.put(Episode.C_LENGTH, this.length);
        // This put runs after saveDataDbOrFile and overwrites the type that method put into cv.
        // That works because saveDataDbOrFile also sets the field, so both values agree.
        cv.put(Episode.C_PAGE_DATA_TYPE, this.page_data_type);
        cv.put(Episode.C_IS_LINK_FOUND, this.is_link_found);
        cv.put(Episode.C_CANT_DL, this.cant_dl);
        cv.put(Episode.C_URL, this.url);

        cv.put(Episode.C_UPDATE_DATE, this.getUpdateDate() != null ? this.getUpdateDate().toString() : null);
        cv.put(Episode.C_UPLOAD_DATE, this.getUploadDate() != null ? this.getUploadDate().toString() : null);
        cv.put(Episode.C_IS_UPDATED, this.is_updated);
        cv.put(Episode.C_SERIES, this.series);
        cv.put(Episode.C_SERIES_NO, this.series_no);
        cv.put(Episode.C_TAGS, this.getTags());
        synchronized (DatabaseHelper.sLock) {
            // Updates by id. If the row is gone, nothing is written and no error is raised.
            db.update(Episode.TABLE_NAME, cv, Episode.C_ID + " = ?", new String[]{Long.toString(this.id)});
        }
        cv.clear();
        EpisodeListActivity.needReload = true;
    }

    /**
     * Writes only scroll and anchor, so saving the reading position never touches the body or the
     * list-reload flag.
     */
    public void updateScroll(SQLiteDatabase db) {
        final ContentValues cv = new ContentValues();
        cv.put(C_SCROLL, scroll);
        cv.put(C_ANCHOR, anchor);
        synchronized (DatabaseHelper.sLock) {
            db.update(TABLE_NAME, cv, C_ID + " = ?", new String[]{Long.toString(id)});
        }
        cv.clear();
    }

}
