package com.solleto.novel.logic;

import C5.a_2;

import F5.k_2;

import V3.j_2;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.util.StringUtil;

public class EpisodeViewerLogic {
    private static void fixTitleLogic(SQLiteDatabase db, Episode episode){
        //タイトルに問題があるか判断。具体的には novelup で「最新話を読む」になっているときは <h1></h1> からタイトルを取得してみる
        if(episode.url.contains("novelup.plus/") && "最新話を読む".equals(episode.getTitle())){
            k_2 h = a_2.d(episode.getPage_data()).P0("h1").b();
            if(h != null){
                String title = StringUtil.paddingLeftZero(String.valueOf(episode.no), 3) + "　" + h.H1();
                Log.d("title", "new title = " + title);
                episode.setTitle(title);
                episode.update(db);
            }
        }
    }


    //タイトル表示用のメソッド。ページNo / 全ページ数 のフォーマット
    public static String makeTitle(Context context, Episode episode){
        // Entry 0 gets its display title with no page counter and no database access.
        if(episode.no == 0){
            return episode.getDisplayTitle();
        }
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = null;
        try{
            db = helper.getWritableDatabase();
            long thisPageNo = Episode.getPageNo(db, episode.fetch_target_id, episode.no, episode.depth);
            // With 11 live rows this is 10 pages, shown as e.g. "(3/10) title".
            long pages = FetchTarget.countByIdNotDelete(db, episode.fetch_target_id) -1;//タイトルは数えない
            // Runs before the title is built so a corrected title shows in this same call; it may
            // write, hence the writable database.
            fixTitleLogic(db, episode);
            String title = "(" + thisPageNo + '/' + pages + ") " + episode.getDisplayTitle();
            return title;
        }finally {
            if(db != null){
                DatabaseHelper.closeInstance(helper);
            }
        }
    }

    public static void setTitle(Activity activity, Episode episode){
        j_2.b((callback) -> {
            String title = makeTitle(activity, episode);
            callback.onSuccess(title);
        })
                .h(k4.a_2.a())
                .d(X3.a_2.a())
                .e((t) -> activity.setTitle((String) t));
    }
}
