/*
 * Shared state and helpers for index fetchers. Subclasses set flags through the chainable setters
 * and call loadCheckedPageList before moveLastPage or createCheckedPageList. They report progress
 * through the ProgressManager and set result via completeUpdate, which the interface getters
 * expose. The stop-on-new-episode flag, the auto-update flag and the call origin decide whether an
 * update is skipped or aborted with DetectNewEpisode.
 */
package com.solleto.novel.logic;

import android.content.Context;

import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.dialog.ListUpdateDialog;
import com.solleto.novel.dialog.MultiFetchDialog;
import com.solleto.novel.exception.DetectNewEpisode;
import com.solleto.novel.util.ProgressManager;
import com.solleto.novel.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class ExtendableGetter implements GetIndexInterface {
    protected Integer progressNum = null;
    protected Integer allCount = null;
    protected ProgressManager progressManager = null;
    protected Set<String> doneUrl; //取得済みURL

    protected ListUpdateDialog listUpdateDialog;
    protected MultiFetchDialog multiFetchDialog;
    protected Context context;
    protected FetchTarget ft;

    protected String urlParamPage = "p";
    protected int updatedEpCount = 0;
    boolean isCallFromUpdate = false;
    boolean isAutoUpdate = false; //自動アップデートからの呼び出し

    /**
     * -1 until completeUpdate sets 1, or 2 when stopping on new episodes outside auto update.
     */
    protected int result = -1;
    protected boolean isNew = false;
    public boolean hasError = false;

    boolean stopIfDetectNewEpisode = false; // 親(小説)が新しいエピソードを取得していた場合に更新を中止するか
    public boolean forceCheckUpdatedEp = false;

    protected Map<String, String> checkedPageList;


    /**
     * Example: stopIfDetectNewEpisode true and isAutoUpdate false gives 2; every other combination
     * gives 1.
     */
    protected void completeUpdate(){
        if(! stopIfDetectNewEpisode || isAutoUpdate){

            result = 1;

        }else{
            result = 2;
        }
    }

    //過去に確認したurlを保持する
    public void createCheckedPageList(){
        // Keeps the highest page number per base URL: done URLs x?p=2, x?p=5 and x?p=3 leave x
        // mapped to "5". Pages are compared as integers, so "10" beats "9", and a non-numeric page
        // throws NumberFormatException.
        for(String url : doneUrl){
            String pageNoS = StringUtil.getUrlParameter(url, urlParamPage, null);
            if(pageNoS != null){ //最後のページ 1,2,3と連番になっているページのみ対象
                String baseUrl = StringUtil.deleteUrlParameter(url, urlParamPage);
                String p =checkedPageList.get(baseUrl);
                if(p != null){
                    if(Integer.parseInt(pageNoS) > Integer.parseInt(p)){//よりページ番号が大きければ置き換え
                        checkedPageList.put(baseUrl, pageNoS);
                    }
                }else{
                    checkedPageList.put(baseUrl, pageNoS);
                }
            }
        }
        // Stores the same map object back into the fetch target's extra data.
        ft.getExtraData().checkedPage=checkedPageList;
    }


    //新話検出時の判断をここでしてしまう
    public void detectNewEpisode(){
        if(isAutoUpdate && stopIfDetectNewEpisode && isCallFromUpdate){
            // sneakyThrow never returns; the throw only satisfies the compiler and lets
            // DetectNewEpisode escape without a throws clause.
            throw sneakyThrow(new DetectNewEpisode());
        }
    }

    /**
     * Returns true to skip. With stopIfDetectNewEpisode set, an update-origin call skips targets
     * in UPDATE_STATUS_WAIT_DL and a non-update call skips all other targets; new targets are
     * never skipped.
     */
    public boolean dontStartUpdateCheck(){
        if(isNew){
            return false;
        }else if(stopIfDetectNewEpisode && isCallFromUpdate && ft.updateStatus == FetchTarget.UPDATE_STATUS_WAIT_DL) {
            return true;
        }else if(stopIfDetectNewEpisode && !isCallFromUpdate && ft.updateStatus != FetchTarget.UPDATE_STATUS_WAIT_DL){
            return true;
        }else{
            return false;//それ以外は処理する。
        }
    }

    @Override
    public int getResult(){
        return result;
    }

    @Override
    public int getUpdatedEpCount(){
        return updatedEpCount;
    }

    @Override
    public boolean hasError(){
        return hasError;
    }
    protected boolean isCanceled(){
        if(listUpdateDialog != null){
            return listUpdateDialog.isCancel();
        }else if(multiFetchDialog != null){
            // Either the dialog's isCanceled field or its isCancelled method counts as cancelled;
            // a set listUpdateDialog takes precedence.
            return multiFetchDialog.isCanceled || multiFetchDialog.isCancelled();
        }
        return false;
    }

    @Override
    public boolean isStopIfDetectNewEpisode(){
        return stopIfDetectNewEpisode;
    }

    public void loadCheckedPageList(){
        // Without stored data an empty map is used, but it is not attached to the fetch target
        // until createCheckedPageList runs.
        this.checkedPageList = ft.getExtraData().checkedPage;
        if(checkedPageList == null){
            checkedPageList = new HashMap<>();
        }
    }

    public String moveLastPage(String url){
        String baseUrl = StringUtil.deleteUrlParameter(url, urlParamPage);
        if(checkedPageList.containsKey(baseUrl)){
            String lastPageNo = checkedPageList.get(baseUrl);
            // Example: with x mapped to "5", a URL with p=1 is rewritten to p=5; unknown base URLs
            // come back unchanged.
            return StringUtil.fixUrlParameter(url, urlParamPage, lastPageNo);
        }
        return url;
    }

    protected void progress(String message){
        // Null messages are dropped; others get the checking suffix before the notification.
        if(message == null) return;
        if(progressManager != null){
            message = message + "を確認中";
            progressManager.notifyUpdate(
                    context,
                    message
            );
        }
    }
    protected void progressNum(String message, int progressNum){
        this.progressNum = progressNum;
        progress(message);
    }

    public ExtendableGetter setAutoUpdate(boolean isAutoUpdate){
        this.isAutoUpdate = isAutoUpdate;
        return this;
    }
    public ExtendableGetter setCallFromUpdate(boolean isCallFromUpdate){
        this.isCallFromUpdate = isCallFromUpdate;
        return this;
    }
    public ExtendableGetter setForceCheckUpdatedEp(boolean forceCheckUpdatedEp){
        this.forceCheckUpdatedEp = forceCheckUpdatedEp;
        return this;
    }
    public void setListUpdateDialog(ListUpdateDialog dialog) {this.listUpdateDialog = dialog;}
    public GetIndexInterface setProgressManager(ProgressManager progressManager){
        this.progressManager = progressManager;
        return this;
    }

    //検査例外を宣言せずに送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
