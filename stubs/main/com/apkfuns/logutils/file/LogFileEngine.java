/* Stand-in for apkfuns LogUtils' file writer interface (com.apkfuns.logutils.file.LogFileEngine). */
package com.apkfuns.logutils.file;

import java.io.File;

public interface LogFileEngine {
    void writeToFile(File logFile, String logContent);
}
