/*
 * Stand-in for apkfuns log2file's engine (com.apkfuns.log2file.LogFileEngineFactory): appends each
 * log line to the file, creating its folder when needed.
 */
package com.apkfuns.log2file;

import android.content.Context;
import android.util.Log;

import com.apkfuns.logutils.file.LogFileEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class LogFileEngineFactory implements LogFileEngine {
    public LogFileEngineFactory(Context context) {
    }

    @Override
    public synchronized void writeToFile(File logFile, String logContent) {
        File dir = logFile.getParentFile();
        if (dir != null) dir.mkdirs();
        try (OutputStream out = new FileOutputStream(logFile, true)) {
            out.write(logContent.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("LogFileEngine", "cannot write " + logFile, e);
        }
    }
}
