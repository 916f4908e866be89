/*
 * Plain holder for one converted episode; fields stay null unless a converter sets them.
 */
package com.solleto.novel.logic.tategaki;

public class EpisodeData {
    public String novelTitle;
    public String chapterTitle;
    public String episodeTitle;
    public String text;
    public String author;
    public String tags;
    public String update_date;
}
