/*
 * Builds the episode index for a site that embeds its table of contents as JSON in a __NEXT_DATA__
 * script. registAllLink reads that JSON's __APOLLO_STATE__ map, turning "Episode:" entries into
 * EpisodeElements and chapters that have a table-of-contents entry into ChapterData in
 * chapterList. New episodes are inserted after the inherited maxNo, and when stored numbers or
 * titles are out of line the stored rows are renumbered in JSON order. Chapter data is then saved
 * on the target when new pages were found or none was stored. Episode URLs are always ft.url +
 * "/episodes/" + the episode id.
 */
package com.solleto.novel.logic;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.google.gson.annotations.SerializedName;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetIndexKakuyomu extends GetIndexGeneral {
    /**
     * Appended to on every parse; setIdToChapterList fills in stored row ids.
     */
    List<EpisodeManager.ChapterData> chapterList = new ArrayList<>();

    public GetIndexKakuyomu(String userAgent, boolean isNew, boolean isAsync) {
        super(userAgent, isNew, isAsync);
        isRegistUnderIndex = true;
    }

    // 目次の取得
    private List<EpisodeElement> getEpElements(Document doc) {

        Element e_script = doc.getElementById("__NEXT_DATA__");

        return getEpisodeElements(e_script.html());
    }

    // エピソードデータの作成
    private List<EpisodeElement> getEpisodeElements(String jsonString) {

        List<EpisodeElement> episodeList = new ArrayList<>();

        try {
            Gson gson = new Gson();
            // Descends props.pageProps.__APOLLO_STATE__; Gson keeps the JSON key order, so entries
            // are visited in document order. Any failure is caught below and returns the episodes
            // gathered so far.
            Map<String, JsonElement> datas = gson.fromJson(JsonParser.parseString(jsonString).getAsJsonObject().getAsJsonObject("props").getAsJsonObject("pageProps").getAsJsonObject("__APOLLO_STATE__"),
                    new TypeToken<Map<String, JsonElement>>() {
            }.getType());
            int chapterId = 1;
            // The latest level-1 chapter, so a level-2 title becomes "Part title\nChapter title".
            ChapterElement lastChapter = null;
            for (String k : datas.keySet()) {
                if (k.startsWith("Episode:")) {
                    // エピソード
                    EpisodeElement episode = gson.fromJson(datas.get(k), EpisodeElement.class);
                    episodeList.add(episode);
                } else if (k.startsWith("Chapter:")) {
                    // チャプター
                    ChapterElement chapter = gson.fromJson(datas.get(k), ChapterElement.class);

                    if (chapter.getlevel() == 1) {
                        lastChapter = chapter;
                    }

                    final String key_toc = "TableOfContentsChapter:" + chapter.getId();

                    // 章の目次オブジェクトがあれば先頭エピソードIDを設定する
                    JsonElement toc = datas.get(key_toc);
                    if (toc != null) {

                        // Falls back to "episodeUnions" when "episodes" is absent; chapters with
                        // neither, or with an empty array, get no ChapterData.
                        JsonArray eps = toc.getAsJsonObject().getAsJsonArray("episodes");
                        if (eps == null) {
                            eps = toc.getAsJsonObject().getAsJsonArray("episodeUnions");
                        }

                        if (eps != null && eps.size() > 0) {
                            JsonElement el = eps.get(0);
                            if (el != null) {
                                // A ref like "Episode:123" gives id "123"; the row id stays -1
                                // until setIdToChapterList resolves it.
                                String ref = el.getAsJsonObject().get("__ref").getAsString();
                                String episodeId = StringUtil.getMatchString(ref, "Episode:(.*)");
                                String title = chapter.getTitle();
                                if (chapter.getlevel() == 2) {
                                    title = lastChapter.title + "\n" + title;
                                }
                                EpisodeManager.ChapterData cd = new EpisodeManager.ChapterData(chapterId++, title,
                                        episodeId, -1L);
                                chapterList.add(cd);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return episodeList;
    }

    private void registFromEpisodeElements(List<EpisodeElement> elementList) {

        // The first pass inserts episodes that isRegistTarget reports as new. For the others,
        // until a mismatch is found, the stored row at the same list position (from 1) must have
        // number i and a non-blank title, or modify is set.
        int no = 1;
        boolean modify = false;
        // 差分更新
        int i = 1;
        for (EpisodeElement ee : elementList) {

            String url = ft.url + "/episodes/" + ee.id;
            String title = ee.getTitle();

            if ( isRegistTarget(url, "", null, false) ) {
                // 差分のみ、新しいエピソードが見つかった
                Episode ent = new Episode(ft.id, ++maxNo, url);
                ent.setTitle(title);
                insertEp(db, ent, null);
            } else if ( modify == false && i < episodeList.size()) {
                Episode ent = episodeList.get(i);
                if (ent.no != i || ent.getTitleIfNullBlank().isEmpty()) {
                    Log.d("debug", "needFix");
                    modify = true;
                }
            }
            i++;
        }
        // 修復
        if (modify) {
            // The repair pass matches rows by URL and gives each its 1-based position in the JSON:
            // a row numbered 5 found third becomes 3 and takes the JSON title. Episodes with no
            // stored row still use up a position.
            Map<String, Episode> epMap = new HashMap<>();
            for (Episode ent : episodeList) {
                epMap.put(ent.url, ent);
            }

            for (EpisodeElement ee : elementList) {
                Episode ent = epMap.get(ft.url + "/episodes/" + ee.id);
                if (ent == null) {
                } else if (ent.no != no || ent.getTitleIfNullBlank().isEmpty()) {
                    Log.d("fix", ent.no + " -> " + no);
                    ent.no = no;
                    ent.setTitle(ee.getTitle());
                    ent.update(db);
                }
                no++;
            }
        }
    }

    private void setIdToChapterList() {

        // Rows are found by a URL containing the chapter's first episode id; chapters with no
        // match keep -1.
        for (EpisodeManager.ChapterData cd : chapterList) {
            String url = cd.beginHref;
            Episode ent = Episode.findByUrlContains(db, ft.id, url);
            if (ent != null) {
                cd.beginEpId = ent.id;
            }
        }
    }


    private void updateChapterData(Document doc) {

        // Chapter data is only rewritten when new pages were found or none is stored, and only if
        // some chapter was parsed.
        if (newPageCount > 0 || !ft.containsChapterData()) {

            if (chapterList.size() > 0) {
                setIdToChapterList();
                EpisodeManager.setExtraDataAsChapterData(db, ft, chapterList);
            }

        }
    }

    public List<String> getEpUrls(Document doc) {
        List<String> ret = new ArrayList<String>();
        for (EpisodeElement ee : getEpElements(doc)) {
            ret.add(ft.url + "/episodes/" + ee.id);
        }
        return ret;
    }


    @Override
    public List<Episode> getRegistTargetList(FetchTarget ft, Document doc) {
        return super.getRegistTargetList(ft, doc);
    }

    /**
     * Registration runs before the chapter update, so the update sees rows inserted in this pass.
     */
    @Override
    protected void registAllLink(SQLiteDatabase db, Document doc, String brUrl) {
        registFromEpisodeElements(getEpElements(doc));

        {
            updateChapterData(doc);
        }

    }

    /**
     * Gson fills these fields by their serialized names; level 1 is a top chapter and level 2 sits
     * under the latest level-1 chapter.
     */
    private static class ChapterElement {
        @SerializedName("id")
        private String id;
        @SerializedName("level")
        private int level;
        @SerializedName("title")
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getlevel() {
            return level;
        }

        @Override
        public String toString() {
            return "Chapter{" +
                    ", id='" + id + '\'' +
                    ", level='" + level + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
    }


    /**
     * Gson fills these fields from each "Episode:" entry of the JSON state.
     */
    private static class EpisodeElement {
        @SerializedName("id")
        private String id;
        @SerializedName("publishedAt")
        private String publishedAt;
        @SerializedName("title")
        private String title;

        public String getId() {
            return id;
        }

        public Date getPublishedAt() {
            return new Date(publishedAt);
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "Episode{" +
                    ", id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", publishedAt='" + publishedAt + '\'' +
                    '}';
        }
    }
}
