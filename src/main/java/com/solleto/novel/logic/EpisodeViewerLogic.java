/*
 * Builds the activity title for an episode as "(page/total) title" and computes it off the main
 * thread. While doing so it replaces a placeholder title with the page's h1 text on pages from one
 * host, then saves the change.
 */
package com.solleto.novel.logic;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Element;

import io.reactivex.rxjava3.core.Single;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.util.StringUtil;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class EpisodeViewerLogic {
    private static void fixTitleLogic(SQLiteDatabase db, Episode episode){
        //タイトルに問題があるか判断。具体的には novelup で「最新話を読む」になっているときは <h1></h1> からタイトルを取得してみる
        if(episode.url.contains("novelup.plus/") && "最新話を読む".equals(episode.getTitle())){
            // Only the first h1 is used; without one the title stays as it is.
            Element h = Jsoup.parse(episode.getPage_data()).getElementsByTag("h1").first();
            if(h != null){
                // The new title is the episode number passed to paddingLeftZero with width 3, then
                // a full-width space, then the h1 text; it is written back with update.
                String title = StringUtil.paddingLeftZero(String.valueOf(episode.no), 3) + "　" + h.text();
                Log.d("title", "new title = " + title);
                episode.setTitle(title);
                episode.update(db);
            }
        }
    }


    //タイトル表示用のメソッド。ページNo / 全ページ数 のフォーマット
    public static String makeTitle(Context context, Episode episode){
        // Number 0 returns the display title without opening the database.
        if(episode.no == 0){
            return episode.getDisplayTitle();
        }
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = null;
        try{
            db = helper.getWritableDatabase();
            long thisPageNo = Episode.getPageNo(db, episode.fetch_target_id, episode.no, episode.depth);
            // For example, a count of 11 gives 10 pages.
            long pages = FetchTarget.countByIdNotDelete(db, episode.fetch_target_id) -1;//タイトルは数えない
            // Runs before the title string is built, so a repaired title appears immediately.
            fixTitleLogic(db, episode);
            String title = "(" + thisPageNo + '/' + pages + ") " + episode.getDisplayTitle();
            return title;
        }finally {
            if(db != null){
                DatabaseHelper.closeInstance(helper);
            }
        }
    }

    /**
     * Errors from makeTitle are only logged, leaving the current activity title unchanged.
     */
    public static void setTitle(Activity activity, Episode episode){
        Single.create((callback) -> {
            String title = makeTitle(activity, episode);
            callback.onSuccess(title);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((t) -> activity.setTitle((String) t),
                        (e) -> Log.e("title", "makeTitle failed", e));
    }
}
