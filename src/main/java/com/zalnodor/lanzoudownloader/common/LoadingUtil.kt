/*
 * Wraps a non-cancelable spinner ProgressDialog for the given context. showDialog displays it,
 * dismissDialog hides it only while the activity is alive and the dialog is showing, and
 * destroyDialog dismisses it, then drops the reference so later calls do nothing.
 */
package com.zalnodor.lanzoudownloader.common

import android.app.ProgressDialog
import android.content.Context

import com.blankj.utilcode.util.ActivityUtils

class LoadingUtil(val context: Context, msg: String) {
    private var progressDialog: ProgressDialog?

    init {
        progressDialog = ProgressDialog(context)
        // Spinner style, message and the non-cancelable flag are applied only if the context is an
        // alive activity; otherwise the dialog keeps ProgressDialog defaults.
        if (ActivityUtils.isActivityAlive(context)) {
            progressDialog?.apply {
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                setMessage(msg)
                setCancelable(false)
            }
        }
    }

    fun showDialog() {
        progressDialog?.show()
    }

    fun dismissDialog() {
        if (ActivityUtils.isActivityAlive(context)) {
            progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
    }

    fun destroyDialog() {
        dismissDialog()
        progressDialog = null
    }
}
