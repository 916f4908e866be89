/*
 * Contract for per-site index fetchers: getIndex registers a target's episodes and returns how
 * many are new, while the result codes and accessors report outcome, errors and stored count.
 */
package com.solleto.novel.logic;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.DetectNewEpisode;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;

import java.io.FileNotFoundException;

public interface GetIndexInterface {
    final public int RESULT_COMPLETE_UPDATE = 1;
    final public int RESULT_COMPLETE_UPDATE_AND_DOWNLOAD = 2;
    final public int RESULT_CANCELED = 3;
    final public int RESULT_ERROR = 4;

    // 新しい話を検知したら停止するか
    public boolean isStopIfDetectNewEpisode();


    int getResult();

    int getExistsCount();

    int getIndex(Context context, FetchTarget tgt)  throws NetworkErrorException, DetectNewEpisode,
        NoConnectionException, NoLoginException, FileNotFoundException;

    boolean hasError();

    /**
     * The default delegates to IndexHelper.getIndex with this fetcher.
     */
    default int getUpdatedEpCount() { return IndexHelper.getIndex(this); }



}
