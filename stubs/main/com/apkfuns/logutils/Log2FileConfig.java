/*
 * Stand-in for apkfuns LogUtils' file-log settings (com.apkfuns.logutils.Log2FileConfig): the
 * engine, the folder and the switch; lines go to one file per day, <path>/yyyyMMdd.txt.
 */
package com.apkfuns.logutils;

import com.apkfuns.logutils.file.LogFileEngine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log2FileConfig {
    private LogFileEngine engine;
    private String path;
    private boolean enable;

    public Log2FileConfig configLogFileEngine(LogFileEngine engine) {
        this.engine = engine;
        return this;
    }

    public Log2FileConfig configLog2FilePath(String path) {
        this.path = path;
        return this;
    }

    public Log2FileConfig configLog2FileEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    /** Today's log file, or null while no folder is set (an empty path means no storage). */
    public File getLogFile() {
        if (path == null || path.isEmpty()) return null;
        return new File(path, new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + ".txt");
    }

    void write(String level, String msg) {
        File file = getLogFile();
        if (!enable || engine == null || file == null) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        engine.writeToFile(file, time + " " + level + "/LogUtils: " + msg + "\n");
    }
}
