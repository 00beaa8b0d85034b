/*
 * Runs MainActivity under Robolectric against a MockWebServer that answers with 200 and then 500.
 * It checks the case with no files, the rebuilt history order and that the statistics count only
 * the successful upload.
 */
package com.example.audioapp

import android.content.Intent
import android.os.*
import android.widget.Button
import okhttp3.mockwebserver.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun jobsRunFromStart() {
        val server = MockWebServer()
        server.enqueue(MockResponse())
        server.enqueue(MockResponse().setResponseCode(500))
        val intent = Intent().putExtra("url", server.url("/").toString())
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        // Clicks a child view, then idles the main looper until the status leaves the uploading
        // text. If no upload started, the text never had that value, so the loop ends at once.
        fun click(index: Int) {
            activity.screen.getChildAt(index).performClick()
            while (activity.tvStatus.text == "上传中...") shadowOf(Looper.getMainLooper()).idle()
        }
        click(0)
        // No recordings exist yet, so upload returns early and the server receives nothing.
        assertEquals(0, server.requestCount)

        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        File(dir, "old.wav").apply { writeText("old"); setLastModified(1000) }
        File(dir, "new.wav").apply { writeText("newest"); setLastModified(2000) }
        // Two pause and resume cycles check that the history is replaced, not appended.
        controller.pause().resume().pause().resume()
        val names = activity.screen.touchables.map { (it as Button).text }
        assertEquals(listOf("上传音频", "new.wav", "old.wav"), names)

        click(0)
        assertEquals("上传成功", activity.tvStatus.text)
        assertEquals("newest", server.takeRequest().body.readUtf8())

        // Index 4 is old.wav, because the button and the two TextViews come first and new.wav sits
        // at 3.
        click(4)
        assertEquals("上传失败: 500", activity.tvStatus.text)
        assertEquals("old", server.takeRequest().body.readUtf8())
        // Elapsed milliseconds vary from run to run, so they are masked. The 6 bytes are "newest"
        // alone, because the failed 3-byte upload adds nothing.
        val stats = activity.tvStats.text.replace(Regex("\\d+ ms"), "T ms")
        assertEquals("上传 2 次, 成功 1 次, 共 6 字节, 用时 T ms", stats)
    }
}
