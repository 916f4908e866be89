/*
 * Builds plain-text diagnostic reports. For the database, five fixed URLs plus sampled rows each
 * become one line through makeText, which also tries to load the episode file. For a backup ZIP,
 * selected episode entries are read and their text lengths are listed. Output accumulates in a
 * StringBuilder, either one the caller supplies or a local one.
 */
package com.solleto.novel.logic;

import android.database.sqlite.SQLiteDatabase;

import com.solleto.novel.db.Episode;
import com.solleto.novel.exception.FileTypeException;
import com.solleto.novel.util.FileUtil;
import com.solleto.novel.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataCheckTool {
  /**
   * Appends one report line for the row that Episode.checkDataByUrl returns, or a "not found" line
   * when it returns null.
   */
  private static void checkDbByUrl(SQLiteDatabase db, String url, StringBuilder sb){
      Object ary [] = Episode.checkDataByUrl(db, url);
      if(ary != null){
          makeText(ary, sb);
      }else{
          sb.append("not found " + url + "\n");
      }

  }

  //指定したページデータの状況を調べる
  public static String checkDbPageDataStatus(SQLiteDatabase db){
      StringBuilder sb = new StringBuilder();
      checkDbByUrl(db, "https://www.pixiv.net/novel/show.php?id=7104022", sb);
      checkDbByUrl(db, "https://www.pixiv.net/novel/show.php?id=15651182", sb);
      checkDbByUrl(db, "https://privatter.net/p/8113049?s=09", sb);
      checkDbByUrl(db, "https://www.pixiv.net/novel/show.php?id=17512342", sb);
      checkDbByUrl(db, "https://www.pixiv.net/novel/show.php?id=16803367", sb);

      // Sampled rows share the array layout of checkDataByUrl, so makeText formats both kinds.
      List<Object[]> list = Episode.findSamplingData(db);
      for(Object[] ary: list){
          makeText(ary, sb);
      }
      return sb.toString();
  }

  /**
   * Zipファイルの読み込みチェック用メソッド
   */
  public static void checkZipBkFile(StringBuilder sb, FileInputStream in) throws IOException {

      try{
          FileUtil fileUtil = new FileUtil();

          // Closing the ZipInputStream at the end of this block also closes the passed
          // FileInputStream; a FileTypeException is printed and swallowed, while other
          // IOExceptions reach the caller.
          try(ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));){ // InputStreamからZipInputStreamを生成

              ZipEntry entry = zin.getNextEntry();
              // A stream with no first entry, such as an empty or non-ZIP file, is reported and
              // the method returns.
              if(entry == null){
                  sb.append("ZIPファイルではない\n");
                  return;
              }
              int cnt = 0;
              while(entry != null){
                  String name = entry.getName();
                  long size = entry.getSize();
                  // Entries whose name contains "web" or equals "info" are skipped.
                  if(! (name.contains("web") || name.equals("info"))){
                      String fileBaseName = StringUtil.getMatchString(name, ".*(/\\d+/\\d+)");


                      if(fileBaseName != null){ //エピソードファイルのみの処理
                          long tpNo = Long.parseLong(StringUtil.getMatchString(name,  ".*/\\d+/(\\d+)"));
                          // The final number in the name selects entries: numbers above 50000 that
                          // leave 1 modulo 50, until 2000 have been read, plus four fixed numbers;
                          // for example 50051 qualifies and 50050 does not.
                          if(
                                  (tpNo > 50000 && cnt < 2000 && (tpNo % 50) == 1) //5万みたいな数字からの処理
                                          ||
                                          tpNo == 56956
                                          ||
                                          tpNo == 52593
                                          ||
                                          tpNo == 81277
                                          ||
                                          tpNo == 72474
                          ){
                              String data = fileUtil.readTextFromZipIS(zin);
                              sb.append("file ").append(fileBaseName).append(" : size ").append(data.length()).append("\n");
                              // cnt counts only entries actually read, so the 2000 cap limits the
                              // sampled range and never the fixed numbers.
                              cnt ++;
                          }
                      }
                  }

                  entry = zin.getNextEntry();
              }
          }


      }catch(FileTypeException e){
          e.printStackTrace();
      }

  }
  /**
   * Expects ary[0] and ary[1] as Long ids, and shows ary[4] and ary[5] as 1, 0 or - through
   * toOneZero. The episode file is loaded to confirm it can be read, and its text length is
   * reported.
   */
  public static void makeText(Object[] ary, StringBuilder sb){
      long fetch_target_id = (long)ary[0];
      long episode_id = (long)ary[1];
      long size = 0;
      boolean hasFile = false;

      // A missing file just leaves FILE 0 and size 0; any other IO failure prefixes its message to
      // the line.
      try{
          Episode ep = new Episode();
          ep.fetch_target_id = fetch_target_id;
          ep.id = episode_id;
          String fileContents = FileUtil.loadEpDataAtFile(ep); //正常にファイルから読み込めるかを確かめる
          hasFile = (fileContents != null);
          if(hasFile) size = fileContents.length();
      }catch(FileNotFoundException e){
          //何もしない
      }catch(IOException e){
          sb.append(e.getMessage() + " : ");
      }

      sb.append(
              String.format("ftid %s , epid %s , url %s , page_data_type %s , page_data %s , page_data_b %s , FILE %s , size %s\n",
                      ary[0], ary[1], ary[2], ary[3], toOneZero(ary[4]),
                      toOneZero(ary[5]), toOneZero(hasFile),
                      size
              )
      );
  }

  //データ確認用
  public static String toOneZero(Object o){
      // Null and non-Boolean values give "-".
      if(o instanceof Boolean){
          return ((Boolean) o) ? "1" : "0";
      }else{
          return "-";
      }
  }


}
