/*
 * Per-target extra data: name settings, either as one list or keyed by string, chapter data,
 * skipped URLs, a version, and the last checked page per base URL.
 */
package com.solleto.novel.logic;

import com.solleto.novel.logic.dream.NameSetting;

import java.util.List;
import java.util.Map;

public class ExtraData {
    public List<NameSetting> nameSettings;
    public Map<String, List<NameSetting>> nameSettingsMulti;
    public List<EpisodeManager.ChapterData> chapterData;
    public List<String> skippedUrl;
    public String version;
    public Map<String, String> checkedPage; //key;ベースurl value:ページ数
}
