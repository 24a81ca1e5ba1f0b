/*
 * Checks that SettingActivity shows the stored choices, writes each change straight into
 * GlobalSettingData, and shows the stored values again in a newly opened page. The output type
 * group, the delete switch and the download folder label are read back through their views. The
 * reset button puts the folder back to its default and leaves the other choices alone.
 */
package site.zalnodor.xncomicdownloader

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import site.zalnodor.xncomicdownloader.activity.SettingActivity
import site.zalnodor.xncomicdownloader.constant.GlobalSettingData

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /**
     * CompoundButtons are collected depth first in layout order, so index 0 and index 1 are the
     * first and second choices of a group. A container without any gives an empty list.
     */
    private fun buttons(v: View): List<CompoundButton> = when (v) {
        is CompoundButton -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Each call builds a new activity and takes it through create, start and resume, so it reads
     * GlobalSettingData again.
     */
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    @Test
    fun choicesAreStoredShownAgainAndTheFolderResets() {
        var activity = open()
        val outputTypes = buttons(activity.findViewById(R.id.sirgOutputType))
        assertEquals(listOf("pdf文件", "zip文件"), outputTypes.map { it.text.toString() })
        assertTrue(outputTypes[0].isChecked)
        val deleteSwitch = buttons(activity.findViewById(R.id.siSwDeleteImg)).single()
        assertFalse(deleteSwitch.isChecked)
        // The default folder text is kept so it can be compared after the reset.
        val defaultDir = activity.findViewById<TextView>(R.id.tvChooseDownloadDir).text.toString()
        assertTrue(defaultDir.endsWith("/星念漫画下载"))

        outputTypes[1].performClick()
        deleteSwitch.performClick()
        // Each click is stored at once, with no save step: the zip choice as 2 and the switch as
        // true.
        assertEquals(2, GlobalSettingData.outputFileType.currentValue)
        assertEquals(true, GlobalSettingData.autoDelete.currentValue)

        // The folder is set on the data itself and the page is then reopened, which checks that
        // the page reads it on start.
        GlobalSettingData.downloadDir.setValue("/storage/comics")
        activity = open()
        assertTrue(buttons(activity.findViewById(R.id.sirgOutputType))[1].isChecked)
        assertTrue(buttons(activity.findViewById(R.id.siSwDeleteImg)).single().isChecked)
        val dirLabel = activity.findViewById<TextView>(R.id.tvChooseDownloadDir)
        assertEquals("/storage/comics", dirLabel.text.toString())

        activity.findViewById<Button>(R.id.btnResetDownloadDir).performClick()
        assertEquals(defaultDir, dirLabel.text.toString())
        assertEquals(defaultDir, GlobalSettingData.downloadDir.currentValue)
        assertEquals(2, GlobalSettingData.outputFileType.currentValue)
    }
}
