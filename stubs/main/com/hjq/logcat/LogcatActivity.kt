/*
 * Stand-in for hjq Logcat's LogcatActivity (com.hjq.logcat): a screen listing the app's log lines,
 * those Android's log keeps for this process (the newest line last). Views are built in code.
 */
package com.hjq.logcat

import android.graphics.Typeface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apkfuns.logutils.LogUtils

class LogcatActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pad = (8 * resources.displayMetrics.density).toInt()
        // This stub lists the lines held by LogUtils.getLines(), once, when the screen opens; hjq
        // Logcat reads the device's logcat output instead and keeps adding new lines while it is
        // shown.
        val lines = LogUtils.getLines().toList()
        val title = TextView(this).apply {
            textSize = 18f
            setPadding(pad * 2, pad * 2, pad * 2, pad)
            text = if (lines.isEmpty()) "运行日志(暂无日志)" else "运行日志"
        }
        val list = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@LogcatActivity).apply { stackFromEnd = true }
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                        textSize = 11f
                        typeface = Typeface.MONOSPACE
                        setPadding(pad, pad / 2, pad, pad / 2)
                    }) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as TextView).text = lines[position]
                }

                override fun getItemCount() = lines.size
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(list)
        })
    }
}
