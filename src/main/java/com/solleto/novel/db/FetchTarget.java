package com.solleto.novel.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.logic.ExtraData;
import com.solleto.novel.logic.dream.NameSetting;
import com.solleto.novel.util.FileUtil;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;
import com.solleto.novel.util.UrlFixUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One registered novel: its index URL, how its episodes are found, and the counts and flags the
 * list shows. The episodes refer to it through episode.fetch_target_id.
 */
public class FetchTarget extends Entity {
    public static final String TABLE_NAME = "fetch_target";
    public static final String C_ID = "_id";
    public static final String C_URL = "url";
    public static final String C_TITLE = "title";
    public static final String C_TARGET_TYPE = "target_type";
    public static final String C_TARGET_LINK = "target_link";
    public static final String C_MAX_LINK = "max_link";
    public static final String C_FETCH_CONDITION = "fetch_condition";
    public static final String C_PARAM = "param";
    public static final String C_SORT = "sort";
    // "group" is an SQL keyword.
    public static final String C_GROUP = "group_name";
    public static final String C_SERIES = "series";
    public static final String C_USER_ID = "user_id";
    public static final String C_USER_NAME = "user_name";
    public static final String C_MY_PIXIV = "my_pixiv";
    public static final String C_SIZE = "size";
    public static final String C_UNREAD = "unread";
    public static final String C_UPDATE_STATUS = "update_status";
    public static final String C_ENABLE_UPDATE = "enable_update";
    public static final String C_TAGS = "tags";
    public static final String C_UPDATE_DATE = "update_date";
    public static final String C_LAST_OPEN = "last_open";
    public static final String C_EXT_DATA = "ext_data";

    /**
     * Every column but ext_data, which can be large. Rows read with these keep their stored
     * ext_data on update.
     */
    public static final String[] COLUMN_NAMES_MINI = new String[]{
            C_ID
            , C_URL
            , C_TITLE
            , C_TARGET_TYPE
            , C_TARGET_LINK
            , C_MAX_LINK
            , C_FETCH_CONDITION
            , C_PARAM
            , C_SORT
            , C_GROUP
            , C_SERIES
            , C_USER_ID
            , C_USER_NAME
            , C_MY_PIXIV
            , C_SIZE
            , C_UNREAD
            , C_UPDATE_STATUS
            , C_ENABLE_UPDATE
            , C_TAGS
            , C_UPDATE_DATE
            , C_LAST_OPEN
    };

    public static final String[] COLUMN_NAMES = joinColumns(COLUMN_NAMES_MINI, C_EXT_DATA);

    public static final int UPDATE_STATUS_FINISH = 0;
    /**
     * New or revised episodes were found and wait for their text.
     */
    public static final int UPDATE_STATUS_WAIT_DL = 1;

    private static final String ONLINE_MODE = "OL";
    private static final String EP_DL_TARGET = "is_visible = 1 and cant_dl = 0";

    /**
     * -1 until the row is inserted; insertFetchTarget writes any other value as the explicit _id.
     */
    public long id = -1;
    public String url;
    private String title;
    public String target_type;   // "OL":オンライン専用 "2":短編(番号リンク) "N1"/"N2":pictbland
    public String target_link;   // 次ページリンクの文字列
    public int max_link = 0;
    public String fetch_condition; // エピソードURLが含む文字列
    public String param;
    public String sort;          // "S":短編
    public String group;         // フォルダ "/"区切り
    public String series;
    public String userId;
    public String userName;
    public Integer myPixiv = null;
    public Integer size = 0;
    public int unread = 0;
    public int updateStatus = UPDATE_STATUS_FINISH;
    public int enable_update = 1;
    private String tags = null;
    private String updateDateStr;
    private SQLiteDate update_date = null;
    private String lastOpenStr;
    private String extDataStr;
    private ExtraData extraData = null;
    private boolean isMini = false;

    // 保存しない
    public boolean isSinglePage = false;
    public boolean isSelected = false;

    public FetchTarget() {
        super();
    }

    private static String[] joinColumns(String[] columns, String column) {
        final String[] result = new String[columns.length + 1];
        System.arraycopy(columns, 0, result, 0, columns.length);
        result[columns.length] = column;
        return result;
    }

    @Override
    public String getCreateTableSql() {
        return "create table " + TABLE_NAME + " ( _id integer primary key autoincrement not null,url text,title text,target_type text,target_link text,max_link int default 0,fetch_condition text,param text,sort text,group_name text,series text,user_id text,user_name text,my_pixiv int default null,size int default 0,unread int default 0,update_status int default 0,enable_update int default 1,tags text default null,update_date text default null,last_open text default null,ext_data text default null ) ";
    }

    private static FetchTarget readCursor(Cursor cursor, boolean mini) {
        final FetchTarget ft = new FetchTarget();
        ft.id = cursor.getLong(cursor.getColumnIndex(C_ID));
        ft.url = cursor.getString(cursor.getColumnIndex(C_URL));
        ft.title = cursor.getString(cursor.getColumnIndex(C_TITLE));
        ft.target_type = cursor.getString(cursor.getColumnIndex(C_TARGET_TYPE));
        ft.target_link = cursor.getString(cursor.getColumnIndex(C_TARGET_LINK));
        ft.max_link = cursor.getInt(cursor.getColumnIndex(C_MAX_LINK));
        ft.fetch_condition = cursor.getString(cursor.getColumnIndex(C_FETCH_CONDITION));
        ft.param = cursor.getString(cursor.getColumnIndex(C_PARAM));
        ft.sort = cursor.getString(cursor.getColumnIndex(C_SORT));
        ft.group = cursor.getString(cursor.getColumnIndex(C_GROUP));
        ft.series = cursor.getString(cursor.getColumnIndex(C_SERIES));
        ft.userId = cursor.getString(cursor.getColumnIndex(C_USER_ID));
        ft.userName = cursor.getString(cursor.getColumnIndex(C_USER_NAME));
        final int myPixivIndex = cursor.getColumnIndex(C_MY_PIXIV);
        ft.myPixiv = cursor.isNull(myPixivIndex) ? null : cursor.getInt(myPixivIndex);
        ft.size = cursor.getInt(cursor.getColumnIndex(C_SIZE));
        ft.unread = cursor.getInt(cursor.getColumnIndex(C_UNREAD));
        ft.updateStatus = cursor.getInt(cursor.getColumnIndex(C_UPDATE_STATUS));
        ft.enable_update = cursor.getInt(cursor.getColumnIndex(C_ENABLE_UPDATE));
        ft.tags = cursor.getString(cursor.getColumnIndex(C_TAGS));
        ft.updateDateStr = cursor.getString(cursor.getColumnIndex(C_UPDATE_DATE));
        ft.lastOpenStr = cursor.getString(cursor.getColumnIndex(C_LAST_OPEN));
        ft.isMini = mini;
        if (!mini) {
            ft.extDataStr = cursor.getString(cursor.getColumnIndex(C_EXT_DATA));
        }
        return ft;
    }

    private static ArrayList<FetchTarget> search(SQLiteDatabase db, String[] columns, String where, String[] args, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, where, args, null, null, orderBy);
            final ArrayList<FetchTarget> results = new ArrayList<>();
            while (cursor.moveToNext()) {
                results.add(readCursor(cursor, columns == COLUMN_NAMES_MINI));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static long count(SQLiteDatabase db, String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static List<Long> readIds(SQLiteDatabase db, String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            final List<Long> results = new ArrayList<>();
            while (cursor.moveToNext()) {
                results.add(cursor.getLong(0));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when no row has the id.
     */
    public static FetchTarget findById(SQLiteDatabase db, long id) {
        final List<FetchTarget> list = search(db, COLUMN_NAMES, C_ID + " = ?", new String[]{Long.toString(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static long countAll(SQLiteDatabase db) {
        return count(db, "select count(1) from " + TABLE_NAME, new String[]{});
    }

    /**
     * Counts every episode row of the target, the index page included.
     */
    public static long countById(SQLiteDatabase db, long id) {
        return count(db, "select count(1) from episode where fetch_target_id = ?", new String[]{Long.toString(id)});
    }

    /**
     * Counts the visible episode rows of the target, the index page included.
     */
    public static long countByIdNotDelete(SQLiteDatabase db, long id) {
        return count(db, "select count(1) from episode where fetch_target_id = ? and is_visible = 1", new String[]{Long.toString(id)});
    }

    /**
     * Counts the visible unread episodes, leaving out the index page (no 0) as countNovelSize does.
     */
    public static int getUnread(SQLiteDatabase db, long id) {
        return (int) count(db, "select count(1) from episode where fetch_target_id = ? and no > 0 and is_visible = 1 and is_read = 0", new String[]{Long.toString(id)});
    }

    public static void updateUnread(SQLiteDatabase db, long id) {
        final ContentValues cv = new ContentValues();
        cv.put(C_UNREAD, getUnread(db, id));
        synchronized (DatabaseHelper.sLock) {
            db.update(TABLE_NAME, cv, C_ID + " = ?", new String[]{Long.toString(id)});
        }
    }

    /**
     * Deletes the target, all its episodes and their text files. Episodes whose target row is
     * already gone are deleted the same way.
     */
    public static void deleteById(SQLiteDatabase db, long id) {
        synchronized (DatabaseHelper.sLock) {
            db.delete(Episode.TABLE_NAME, Episode.C_FETCH_TARGET_ID + " = ?", new String[]{Long.toString(id)});
            db.delete(TABLE_NAME, C_ID + " = ?", new String[]{Long.toString(id)});
        }
        deleteEpDataFiles(id);
    }

    /**
     * Deletes a broken target with plain delete statements, reading none of its rows.
     */
    public static void deleteAllEpisodeByDeleteSql(SQLiteDatabase db, long id) {
        synchronized (DatabaseHelper.sLock) {
            db.execSQL("delete from episode where fetch_target_id = ?", new Object[]{id});
            db.execSQL("delete from " + TABLE_NAME + " where _id = ?", new Object[]{id});
        }
        deleteEpDataFiles(id);
    }

    private static void deleteEpDataFiles(long id) {
        if (WebNovelApplication.dataFileDir == null) {
            return;
        }
        final File dir = new File(new FileUtil().getEpDataDir(), String.valueOf(id));
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    /**
     * Returns the ids of targets whose row or episode list cannot be read.
     */
    public static List<Long> checkErrorIds(SQLiteDatabase db) {
        final List<Long> errors = new ArrayList<>();
        for (long id : readIds(db, "select _id from " + TABLE_NAME + " order by _id asc", new String[]{})) {
            try {
                findById(db, id);
                Episode.findAllEpisode(db, id);
            } catch (Exception e) {
                Log.d("db", "error row " + id + " : " + e.getMessage());
                errors.add(id);
            }
        }
        return errors;
    }

    /**
     * Reads only the head of the title. When even that fails the id is returned as text.
     */
    public static String getTitleFromErrorRow(SQLiteDatabase db, long id) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select substr(title,1,200) from " + TABLE_NAME + " where _id = ?", new String[]{Long.toString(id)});
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return String.valueOf(id);
    }

    /**
     * Returns the fetch_target_id values of episodes whose target row does not exist.
     */
    public static List<Long> getEpHavingNoFt(SQLiteDatabase db) {
        return readIds(db, "select distinct fetch_target_id from episode where fetch_target_id not in (select _id from " + TABLE_NAME + ")", new String[]{});
    }

    public static List<FetchTarget> fixSearchGroupWithSlash(SQLiteDatabase db) {
        return search(db, COLUMN_NAMES, C_GROUP + " like ?", new String[]{"%/%"}, C_ID + " asc");
    }

    public static List<FetchTarget> fixSearchGroupWithSlashEnd(SQLiteDatabase db) {
        return search(db, COLUMN_NAMES, C_GROUP + " like ?", new String[]{"%/"}, C_ID + " asc");
    }

    /**
     * Writes a new row and sets ft.id to its _id.
     */
    public static void insertFetchTarget(SQLiteDatabase db, FetchTarget ft) {
        final ContentValues cv = ft.toContentValues();
        if (ft.id != -1) {
            cv.put(C_ID, ft.id);
        }
        synchronized (DatabaseHelper.sLock) {
            ft.id = db.insertOrThrow(TABLE_NAME, null, cv);
        }
    }

    public static ArrayList<FetchTarget> searchAll(SQLiteDatabase db) {
        return search(db, COLUMN_NAMES, null, null, C_ID + " asc");
    }

    /**
     * Returns each folder name once, in name order.
     */
    public static List<String> searchAllGroup(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select distinct " + C_GROUP + " from " + TABLE_NAME + " where " + C_GROUP + " is not null and " + C_GROUP + " <> ? order by " + C_GROUP + " asc", new String[]{""});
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
     * onlyAutoUpdate leaves out targets whose auto update is off.
     */
    public static ArrayList<FetchTarget> searchAllWithAutoTarget(SQLiteDatabase db, boolean onlyAutoUpdate) {
        if (onlyAutoUpdate) {
            return search(db, COLUMN_NAMES, C_ENABLE_UPDATE + " = ?", new String[]{"1"}, C_ID + " asc");
        }
        return searchAll(db);
    }

    /**
     * Targets in the folder and in its sub folders ("group/...").
     */
    public static ArrayList<FetchTarget> searchAllWithSubDirNovels(SQLiteDatabase db, String group, boolean onlyAutoUpdate) {
        String where = "(" + C_GROUP + " = ? or substr(" + C_GROUP + ", 1, length(?)) = ?)";
        if (onlyAutoUpdate) {
            where += " and " + C_ENABLE_UPDATE + " = 1";
        }
        final String subDir = group + "/";
        return search(db, COLUMN_NAMES, where, new String[]{group, subDir, subDir}, C_ID + " asc");
    }

    public static List<FetchTarget> searchByUrl(SQLiteDatabase db, String url) {
        return search(db, COLUMN_NAMES, C_URL + " = ?", new String[]{url}, C_ID + " asc");
    }

    /**
     * Targets whose url contains the text.
     */
    public static List<FetchTarget> searchByUrlLike(SQLiteDatabase db, String url) {
        return search(db, COLUMN_NAMES, C_URL + " like ?", new String[]{"%" + url + "%"}, C_ID + " asc");
    }

    /**
     * The caller gives the whole LIKE pattern.
     */
    public static List<FetchTarget> searchByUrlLike2(SQLiteDatabase db, String pattern) {
        return search(db, COLUMN_NAMES, C_URL + " like ?", new String[]{pattern}, C_ID + " asc");
    }

    /**
     * Same as searchByUrlLike2 without ext_data.
     */
    public static List<FetchTarget> searchByUrlLike2Mini(SQLiteDatabase db, String pattern) {
        return search(db, COLUMN_NAMES_MINI, C_URL + " like ?", new String[]{pattern}, C_ID + " asc");
    }

    /**
     * Narou (syosetu.com) targets to refresh through the Narou API: the online-mode ones, and with
     * oldData also the downloaded ones. A group limits them to that folder and its sub folders.
     */
    public static List<FetchTarget> searchNarouData(SQLiteDatabase db, String group, boolean oldData, boolean onlyAutoUpdate) {
        final List<String> args = new ArrayList<>();
        String where = C_URL + " like ?";
        args.add("%.syosetu.com/%");
        if (!oldData) {
            where += " and " + C_TARGET_TYPE + " = ?";
            args.add(ONLINE_MODE);
        }
        if (group != null) {
            where += " and (" + C_GROUP + " = ? or substr(" + C_GROUP + ", 1, length(?)) = ?)";
            args.add(group);
            args.add(group + "/");
            args.add(group + "/");
        }
        if (onlyAutoUpdate) {
            where += " and " + C_ENABLE_UPDATE + " = 1";
        }
        return search(db, COLUMN_NAMES, where, args.toArray(new String[0]), C_ID + " asc");
    }

    /**
     * Targets having episodes not yet downloaded, the ones dropped from the cache (is_fetched 2)
     * included.
     */
    public static ArrayList<FetchTarget> searchWaitDownload(SQLiteDatabase db) {
        return search(db, COLUMN_NAMES, C_ID + " in (select distinct fetch_target_id from episode where is_fetched in (0, 2) and " + EP_DL_TARGET + ")", new String[]{}, C_ID + " asc");
    }

    /**
     * Auto-update targets having episodes never downloaded.
     */
    public static ArrayList<FetchTarget> searchWaitDownloadOnlyAuto(SQLiteDatabase db) {
        return search(db, COLUMN_NAMES, C_ENABLE_UPDATE + " = 1 and " + C_ID + " in (select distinct fetch_target_id from episode where is_fetched = 0 and " + EP_DL_TARGET + ")", new String[]{}, C_ID + " asc");
    }

    /**
     * The url up to its last "/".
     */
    public static String getCurrentDir(String url) {
        return UrlFixUtil.getCurrentDir(url);
    }

    /**
     * "scheme://host" of the url.
     */
    public static String getDomain(String url) {
        return UrlFixUtil.getDomain(url);
    }

    /**
     * The host name of the url, or "" when it has none.
     */
    public static String getDomainName(String url) {
        final String host = UrlFixUtil.getDomainOnly(url);
        return host != null ? host : "";
    }

    private ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put(C_URL, url);
        cv.put(C_TITLE, title);
        cv.put(C_TARGET_TYPE, target_type);
        cv.put(C_TARGET_LINK, target_link);
        cv.put(C_MAX_LINK, max_link);
        cv.put(C_FETCH_CONDITION, fetch_condition);
        cv.put(C_PARAM, param);
        cv.put(C_SORT, sort);
        cv.put(C_GROUP, group);
        cv.put(C_SERIES, series);
        cv.put(C_USER_ID, userId);
        cv.put(C_USER_NAME, userName);
        cv.put(C_MY_PIXIV, myPixiv);
        cv.put(C_SIZE, size);
        cv.put(C_UNREAD, unread);
        cv.put(C_UPDATE_STATUS, updateStatus);
        cv.put(C_ENABLE_UPDATE, enable_update);
        cv.put(C_TAGS, tags);
        cv.put(C_UPDATE_DATE, getUpdate_date() != null ? getUpdate_date().toString() : null);
        cv.put(C_LAST_OPEN, lastOpenStr);
        // A row read without ext_data keeps the stored one unless getExtraData was used.
        if (extraData != null) {
            cv.put(C_EXT_DATA, new Gson().toJson(extraData));
        } else if (!isMini) {
            cv.put(C_EXT_DATA, extDataStr);
        }
        return cv;
    }

    /**
     * Writes every column by id, ExtraData as JSON.
     */
    public void update(SQLiteDatabase db) {
        final ContentValues cv = toContentValues();
        synchronized (DatabaseHelper.sLock) {
            db.update(TABLE_NAME, cv, C_ID + " = ?", new String[]{Long.toString(id)});
        }
    }

    /**
     * After the auto update flag changed: the episodes waiting for download get is_fetched 0 when
     * auto update is on and 2 when it is off, the state Episode.dropCache also uses.
     */
    public void updateFetchStopFlg(SQLiteDatabase db) {
        final int from = enable_update == 1 ? 2 : 0;
        final int to = enable_update == 1 ? 0 : 2;
        synchronized (DatabaseHelper.sLock) {
            db.execSQL("update episode set is_fetched = ? where fetch_target_id = ? and is_fetched = ?", new Object[]{to, id, from});
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The title found on the site, without surrounding white space.
     */
    public void setInitTitle(String title) {
        this.title = title != null ? title.trim() : null;
    }

    /**
     * Parsed from the stored JSON on first use, and never null. Changes are written by update.
     */
    public ExtraData getExtraData() {
        if (extraData == null) {
            if (StringUtil.isNotEmpty(extDataStr)) {
                try {
                    extraData = new Gson().fromJson(extDataStr, ExtraData.class);
                } catch (Exception e) {
                    Log.d("db", "ext_data broken " + id + " : " + e.getMessage());
                }
            }
            if (extraData == null) {
                extraData = new ExtraData();
            }
        }
        return extraData;
    }

    /**
     * Name settings per series id. The map is kept in ExtraData, so entries put into it are saved.
     */
    public Map<String, List<NameSetting>> getExtraNameSettingsMulti() {
        final ExtraData data = getExtraData();
        if (data.nameSettingsMulti == null) {
            data.nameSettingsMulti = new HashMap<>();
        }
        return data.nameSettingsMulti;
    }

    public boolean containsChapterData() {
        final ExtraData data = getExtraData();
        return data.chapterData != null && !data.chapterData.isEmpty();
    }

    public String getUrlPrefixDomain() {
        return getDomain(url);
    }

    public String getUrlPrefixCurrentDir() {
        return getCurrentDir(url);
    }

    /**
     * A link belongs to this novel when it contains fetch_condition; an empty condition takes all.
     */
    public boolean isTargetUrl(String linkUrl) {
        if (linkUrl == null) {
            return false;
        }
        return StringUtil.isEmpty(fetch_condition) || linkUrl.contains(fetch_condition);
    }

    public boolean isTargetUrl(Episode episode) {
        return isTargetUrl(episode.url);
    }

    /**
     * Next-page links are followed when a link text is set or the target is of type "2", the two
     * cases NextPageHandler looks for.
     */
    public boolean isNeedNext() {
        return StringUtil.isNotEmpty(target_link) || "2".equals(target_type);
    }

    public void setPageCountAndUpdateDate(SQLiteDatabase db, int newPageCount) {
        setPageCountAndUpdateDate(db, newPageCount, 0);
    }

    /**
     * size is counted again from the episodes, and the new pages are added to unread. New pages
     * make the target wait for download, and new or revised pages set update_date to now.
     */
    public void setPageCountAndUpdateDate(SQLiteDatabase db, int newPageCount, int updatedPageCount) {
        size = Episode.countNovelSize(db, id);
        if (newPageCount > 0) {
            unread += newPageCount;
            updateStatus = UPDATE_STATUS_WAIT_DL;
        }
        if (newPageCount + updatedPageCount > 0) {
            setUpdate_date(new SQLiteDate());
        }
    }

    public int getNextNo(SQLiteDatabase db) {
        return Episode.getMaxNo(db, id) + 1;
    }

    /**
     * Revised episodes still waiting for their new text keep the target waiting for download.
     */
    public void checkUpdatedFt(SQLiteDatabase db) {
        if (Episode.existsUpdatedEp(db, id)) {
            updateStatus = UPDATE_STATUS_WAIT_DL;
        }
    }

    public void setEnableUpdate(boolean enable) {
        enable_update = enable ? 1 : 0;
    }

    public boolean isEnableUpdate() {
        return enable_update == 1;
    }

    public boolean isEnableAutoUpdate() {
        return enable_update == 1;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDisplayTags() {
        return StringUtil.convertFormatedTags(tags);
    }

    /**
     * An empty name means no folder.
     */
    public void setGroup(String group) {
        this.group = StringUtil.isEmpty(group) ? null : group;
    }

    public SQLiteDate getUpdate_date() {
        if (update_date == null) {
            update_date = SQLiteDate.toSQLiteDate(updateDateStr);
        }
        return update_date;
    }

    public void setUpdate_date(SQLiteDate update_date) {
        this.updateDateStr = null;
        this.update_date = update_date;
    }

    public SQLiteDate getLastOpen() {
        return SQLiteDate.toSQLiteDate(lastOpenStr);
    }

    /**
     * The novel was opened now. Only last_open is written, so counts a job is changing meanwhile
     * are not overwritten.
     */
    public void updateLastOpen(SQLiteDatabase db) {
        lastOpenStr = new SQLiteDate().toString();
        synchronized (DatabaseHelper.sLock) {
            db.execSQL("update fetch_target set last_open = ? where _id = ?", new Object[]{lastOpenStr, id});
        }
    }

    /**
     * "yyyy/MM/dd HH:mm", or null without an update date.
     */
    public String getDisplayUpdateDate() {
        final SQLiteDate date = getUpdate_date();
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(TimeUtil.FORMAT_1).format(date);
    }

    public boolean isOnlineMode() {
        return ONLINE_MODE.equals(target_type);
    }

    public boolean isShortNovel() {
        return sort != null && sort.contains("S");
    }

    /**
     * Online-mode targets have no episodes to download.
     */
    public boolean needDownloadOnPostRegist() {
        return !isOnlineMode();
    }

    public String getRegistDataDomain() {
        return getDomainName(url);
    }
}
