/*
 * Stand-in for kongzue FileDialog (com.kongzue.filedialog.FileDialog): selectFolder shows a dialog
 * over the top activity that walks the folders of external storage, one dialog per folder (a tap
 * opens a subfolder, "上一级" goes back up), and "选择" hands the shown folder to the callback.
 */
package com.kongzue.filedialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.filedialog.interfaces.FileSelectCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDialog {
    private static final String UP = "上一级";
    private final File root = Environment.getExternalStorageDirectory();

    public static FileDialog build() {
        return new FileDialog();
    }

    public FileDialog selectFolder(FileSelectCallBack callBack) {
        showFolder(BaseDialog.getTopActivity(), root, callBack);
        return this;
    }

    private void showFolder(Activity activity, File dir, FileSelectCallBack callBack) {
        File[] children = dir.listFiles(f -> f.isDirectory() && !f.isHidden());
        List<File> folders = children == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(children));
        folders.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        boolean canGoUp = !dir.equals(root);
        List<String> names = new ArrayList<>();
        if (canGoUp) names.add(UP);
        for (File f : folders) names.add(f.getName());
        new AlertDialog.Builder(activity)
                .setTitle(dir.getAbsolutePath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    File next = canGoUp && which == 0 ? dir.getParentFile() : folders.get(canGoUp ? which - 1 : which);
                    showFolder(activity, next, callBack);
                })
                .setPositiveButton("选择", (dialog, which) -> callBack.onSelect(dir, dir.getAbsolutePath()))
                .setNegativeButton("取消", null)
                .show();
    }
}
