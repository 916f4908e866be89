package com.solleto.novel.util;

/**
 * 進捗状況表示の抽象インターフェース。
 */
public interface Progress {
    /** 最大ステップ数を指定 */
    void setMax(int max);

    /** 現在のステップ数を設定 */
    void setProgress(int progress);
}
