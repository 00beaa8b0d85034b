/*
 * Builds a one-column screen: the top button uploads the first recording in the app's music
 * folder, and the buttons below it upload one recording each and are rebuilt on every resume. An
 * upload reads the whole file and POSTs it with OkHttp to the intent's "url" extra, or to a local
 * default. The call is enqueued with a callback made from the activity, the start time and the
 * bytes. updateUploadStats changes the counters only through posts to the main looper.
 */
package com.example.audioapp

import android.app.Activity
import android.os.*
import android.widget.*
import okhttp3.*
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

class MainActivity : Activity() {
    val mainHandler = Handler(Looper.getMainLooper())
    lateinit var screen: LinearLayout
    lateinit var tvStatus: TextView
    lateinit var tvStats: TextView
    private val client = OkHttpClient()
    private var uploads = 0
    private var successes = 0
    private var totalBytes = 0L
    private var totalMillis = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = LinearLayout(this)
        screen.orientation = LinearLayout.VERTICAL
        screen.addView(Button(this).apply {
            text = "上传音频"
            setOnClickListener { upload(recordings().firstOrNull(), ::UploadAudioCallback) }
        })
        tvStatus = TextView(this).also(screen::addView)
        tvStats = TextView(this).also(screen::addView)
        setContentView(screen)
    }

    override fun onResume() {
        super.onResume()
        // 前三个视图之后是录音历史
        screen.removeViews(3, screen.childCount - 3)
        // Removing views before adding them keeps repeated resumes from stacking duplicate history
        // buttons. On the first resume childCount is 3, so nothing is removed.
        for (file in recordings()) screen.addView(Button(this).apply {
            text = file.name
            setOnClickListener { upload(file, ::UploadFileCallback) }
        })
    }

    /**
     * Yields an empty list when the folder is unavailable or cannot be listed. The order comes
     * from RecordingHistoryComparator.
     */
    private fun recordings() = getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.listFiles()
        ?.sortedWith(RecordingHistoryComparator()).orEmpty()

    private fun upload(file: File?, callback: (MainActivity, Long, ByteArray) -> Callback) {
        // A null file, as when there are no recordings, returns before the status changes or a
        // request is sent.
        val bytes = file?.readBytes() ?: return
        tvStatus.text = "上传中..."
        val request = Request.Builder().url(intent.getStringExtra("url") ?: "http://localhost:8080/upload")
            .post(bytes.toRequestBody()).build()
        // OkHttp runs enqueued callbacks off the main thread.
        client.newCall(request).enqueue(callback(this, System.currentTimeMillis(), bytes))
    }

    /**
     * Every call increments uploads, while bytes and time grow only on success. A 6-byte success
     * plus a 3-byte failure shows 2 uploads, 1 success and 6 bytes.
     */
    fun updateUploadStats(size: Int, elapsedMillis: Long, success: Boolean) = mainHandler.post {
        uploads++
        if (success) {
            successes++
            totalBytes += size
            totalMillis += elapsedMillis
        }
        tvStats.text = "上传 $uploads 次, 成功 $successes 次, 共 $totalBytes 字节, 用时 $totalMillis ms"
    }
}
