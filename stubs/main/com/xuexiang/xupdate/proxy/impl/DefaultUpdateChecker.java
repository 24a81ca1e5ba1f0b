/*
 * Stand-in for XUpdate's DefaultUpdateChecker (com.xuexiang.xupdate.proxy.impl): GETs the update URL
 * through the app's IUpdateHttpService, parses the answer with the given parser on the main thread,
 * then offers the update in a dialog (version name and content; "升级" opens the download URL, a
 * forced update cannot be dismissed) or calls noNewVersion.
 */
package com.xuexiang.xupdate.proxy.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.util.HashMap;

public class DefaultUpdateChecker {
    private static final String TAG = "XUpdate";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void checkVersion(Context context, String url, IUpdateParser parser) {
        if (XUpdate.get().isDebug()) Log.d(TAG, "checking " + url);
        XUpdate.get().getIUpdateHttpService().asyncGet(url, new HashMap<>(), new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String result) {
                mainHandler.post(() -> {
                    try {
                        if (parser.isAsyncParser()) {
                            parser.parseJson(result, entity -> onParsed(context, entity));
                        } else {
                            onParsed(context, parser.parseJson(result));
                        }
                    } catch (Exception e) {
                        onCheckError(context, e);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                mainHandler.post(() -> onCheckError(context, error));
            }
        });
    }

    private void onParsed(Context context, UpdateEntity entity) {
        if (entity != null && entity.isHasUpdate()) {
            showPrompt(context, entity);
        } else {
            noNewVersion(null);
        }
    }

    private void onCheckError(Context context, Throwable error) {
        Log.e(TAG, "update check failed", error);
        Toast.makeText(context, "检查更新失败: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * In this stub, the upgrade button only passes the download URL to whatever app opens it;
     * XUpdate itself downloads the APK and offers to install it.
     */
    private void showPrompt(Context context, UpdateEntity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("是否升级到" + entity.getVersionName() + "版本？")
                .setMessage(entity.getUpdateContent())
                .setCancelable(!entity.isForce())
                .setPositiveButton("升级", (dialog, which) -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getDownLoadEntity().getDownloadUrl()))));
        if (!entity.isForce()) builder.setNegativeButton("取消", null);
        builder.show();
    }

    public void noNewVersion(Throwable throwable) {
        if (XUpdate.get().isDebug()) Log.d(TAG, "no new version");
    }
}
