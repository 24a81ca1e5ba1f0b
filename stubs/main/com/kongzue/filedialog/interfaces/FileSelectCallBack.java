/* Stand-in for kongzue FileDialog's selection callback (com.kongzue.filedialog.interfaces.FileSelectCallBack). */
package com.kongzue.filedialog.interfaces;

import java.io.File;

public interface FileSelectCallBack {
    void onSelect(File file, String filePath);
}
