/*
 * Serializes appends, truncation and full reads of one app-private file between threads of this
 * process. Every instance that uses the same file name locks on a single shared object, kept in a
 * static map. Because of this, separate instances still exclude each other. readAllAndClear holds
 * that lock across both of its steps, so no append can fall between the read and the clear.
 */
package com.solleto.novel.file;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * スレッドセーフなファイル操作処理を行うクラス
 */
public class ThreadSafeFileManager {

    /**
     * One lock object per file name, created on first use and kept for the life of the process.
     */
    private static final Map<String, Object> fileLocks = new HashMap<>();
    private final Context context;
    private final String fileName;

    public ThreadSafeFileManager(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    private Object getFileLock() {
        // The check-and-insert runs under the map's own monitor, so two threads asking for a new
        // name still receive the same lock object.
        synchronized (fileLocks) {
            if (!fileLocks.containsKey(fileName)) {
                fileLocks.put(fileName, new Object());
            }
            return fileLocks.get(fileName);
        }
    }

    public void appendLine(String data) {
        synchronized (getFileLock()) {
            try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_APPEND)) {
                // Each entry is written with a trailing newline, using the platform default
                // charset.
                fos.write((data + "\n").getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearFile() {
        synchronized (getFileLock()) {
            // Opening in MODE_PRIVATE without appending truncates the file to zero length, or
            // creates it if absent.
            try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                // ファイルを新規作成することでクリア
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String readAll() {
        synchronized (getFileLock()) {
            StringBuilder builder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with "\n", so "\r\n" endings become "\n" and the last
                    // line gains a newline even if the file lacked one.
                    builder.append(line).append("\n");
                }
            } catch (FileNotFoundException e) {
                // A missing file reads as an empty string; other I/O errors return whatever was
                // read before the failure.
                return "";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return builder.toString();
        }
    }

    public String readAllAndClear() {
        synchronized (getFileLock()) {
            // Java monitors are reentrant, so the nested lock taken inside readAll and clearFile
            // does not block this thread.
            String content = readAll();
            clearFile();
            return content;
        }
    }

}
