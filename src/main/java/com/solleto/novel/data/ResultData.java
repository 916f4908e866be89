/*
 * Plain mutable holder pairing a list of string-array rows with two message strings; the getters
 * return the stored list itself, so changes made through it show up for every holder of this
 * object.
 */
package com.solleto.novel.data;

import java.util.ArrayList;

/**
 * 検索結果を格納するクラス
 */
public class ResultData {
    /**
     * Each element is one row; the list is kept as passed in, not copied.
     */
    private ArrayList<String[]> data;
    private String msg;
    private String msg2;

    public ResultData (ArrayList<String[]> data, String msg, String msg2){

        this.data = data;
        this.msg = msg;
        this.msg2 = msg2;
    }

    public ArrayList<String[]> getData(){return data;}
    public String getMsg(){return msg;}
    public String getMsg2(){return msg2;}

    public void setData(ArrayList<String[]> data){this.data = data;}
    public void setMsg(String msg){this.msg = msg;}
    public void setMsg2(String msg2){this.msg2 = msg2;}

}
