package com.solleto.novel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens webnovel.db. One shared helper serves the whole app: getInstance counts a reference and
 * closeInstance releases one, and the database is closed when the last one is released.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "webnovel.db";
    private static final int DB_VERSION = 1;

    /**
     * Guards the shared instance, and the episode reads and writes that must not overlap a forced
     * close.
     */
    public static final Object sLock = new Object();
    private static DatabaseHelper sInstance = null;
    private static int sRefCount = 0;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Opens or creates a database file at dbPath with the same tables. This helper is not shared
     * and is closed by its user.
     */
    public DatabaseHelper(Context context, String dbPath) {
        super(context, dbPath, null, DB_VERSION);
    }

    public static DatabaseHelper getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new DatabaseHelper(context.getApplicationContext());
                sRefCount = 0;
            }
            sRefCount++;
            return sInstance;
        }
    }

    /**
     * Releases one reference. A helper left over from before a forced close is closed at once.
     */
    public static void closeInstance(DatabaseHelper helper) {
        synchronized (sLock) {
            if (helper != sInstance) {
                helper.close();
                return;
            }
            sRefCount--;
            if (sRefCount <= 0) {
                sInstance.close();
                sInstance = null;
                sRefCount = 0;
            }
        }
    }

    /**
     * Closes the shared connection whatever its count, so the database file can be replaced.
     */
    public static void forceCloseInstance() {
        synchronized (sLock) {
            if (sInstance != null) {
                sInstance.close();
                sInstance = null;
            }
            sRefCount = 0;
        }
    }

    public static String getDbPath(Context context) {
        return context.getDatabasePath(DB_NAME).getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(new FetchTarget().getCreateTableSql());
        Episode.createTable(db);
        NarouBookmark.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /**
     * Replaces the database at destPath with a copy of srcPath. The copy is opened first, so a
     * file that is no database is refused. All connections must be closed beforehand. Returns ""
     * on success, otherwise the error text.
     */
    public static String importDB(Context context, String srcPath, ProgressBar progressBar, String destPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return "修復済DBが存在しません。";
        }
        SQLiteDatabase check = null;
        try {
            check = SQLiteDatabase.openDatabase(srcPath, null, SQLiteDatabase.OPEN_READONLY);
            FetchTarget.countAll(check);
            Episode.countAll(check);
        } catch (Exception e) {
            e.printStackTrace();
            return "修復済DBを開けませんでした。";
        } finally {
            if (check != null) {
                check.close();
            }
        }

        File dest = new File(destPath);
        File tmp = new File(destPath + ".tmp");
        long total = src.length();
        if (progressBar != null) {
            progressBar.setMax((int) (total / 1024));
            progressBar.setProgress(0);
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[64 * 1024];
            long done = 0;
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                done += len;
                if (progressBar != null) {
                    progressBar.setProgress((int) (done / 1024));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
            return "インポートに失敗しました。" + e.getMessage();
        }
        // The journal and WAL files of the old database must go with it.
        SQLiteDatabase.deleteDatabase(dest);
        if (!tmp.renameTo(dest)) {
            return "インポートに失敗しました。";
        }
        Log.d("db", "import " + srcPath + " -> " + destPath);
        return "";
    }

    /**
     * Copies every fetch target with its episodes, and the bookmarks, from this database into
     * target, keeping the ids. A row that cannot be read is left out and named in logMsg.
     * Returns 1 when something was left out, 0 when everything was copied and -1 on failure.
     */
    public int exportDBWithSql(SQLiteDatabase target, ProgressBar progressBar, Context context, StringBuilder track, StringBuilder logMsg) {
        try {
            SQLiteDatabase src = getWritableDatabase();
            boolean lost = false;

            List<Long> ftIds = new ArrayList<>();
            try (Cursor cursor = src.rawQuery("select _id from " + FetchTarget.TABLE_NAME + " order by _id asc", null)) {
                while (cursor.moveToNext()) {
                    ftIds.add(cursor.getLong(0));
                }
            }

            int count = 0;
            for (long ftId : ftIds) {
                try {
                    FetchTarget ft = FetchTarget.findById(src, ftId);
                    FetchTarget.insertFetchTarget(target, ft);
                    String err = Episode.copyTo(src, target, ft);
                    if (!err.isEmpty()) {
                        lost = true;
                        track.append(ftId).append(err);
                        logMsg.append(ft.getTitle()).append(" (一部のページ)\n");
                    }
                } catch (Exception e) {
                    lost = true;
                    track.append(ftId).append(":").append(e.getClass().getSimpleName()).append("\t");
                    logMsg.append(FetchTarget.getTitleFromErrorRow(src, ftId)).append("\n");
                }
                count++;
                if (progressBar != null) {
                    progressBar.setProgress(count);
                }
            }

            long bookmarkId = -1;
            while (true) {
                try {
                    NarouBookmark bookmark = NarouBookmark.findByIdGreaterThan(src, bookmarkId);
                    if (bookmark == null) {
                        break;
                    }
                    bookmarkId = bookmark.id;
                    bookmark.insert(target);
                } catch (Exception e) {
                    lost = true;
                    track.append("bookmark:").append(e.getClass().getSimpleName()).append("\t");
                    logMsg.append("しおりデータ\n");
                    break;
                }
            }
            return lost ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            track.append(e.getClass()).append(":").append(e.getMessage()).append("\t");
            return -1;
        }
    }
}
