/*
 * Handles the result of a file upload the same way as the audio callback. Transport errors only
 * update the UI. Any received response has the uploaded byte count, elapsed milliseconds and
 * success flag recorded, then its outcome is posted to the status text.
 */
package com.example.audioapp

import android.widget.Toast
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 上传文件的回调。
 */
class UploadFileCallback(
    private val mainActivity: MainActivity,
    private val uploadStartTime: Long,
    private val fileBytes: ByteArray
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // Only connection or I/O errors land here, so the statistics skip them.
        mainActivity.mainHandler.post {
            mainActivity.tvStatus.text = "上传失败: ${e.message}"
            Toast.makeText(mainActivity, "上传失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val uploadEndTime = System.currentTimeMillis()
        // Size is that of the bytes sent, not of the response, e.g. 2048 bytes in 300 ms are
        // recorded even with status 500.
        val size = fileBytes.size
        // 将数据大小、耗时以及成功/失败的标志交给统计
        mainActivity.updateUploadStats(size, uploadEndTime - uploadStartTime, response.isSuccessful)

        mainActivity.mainHandler.post {
            mainActivity.tvStatus.text = if (response.isSuccessful) {
                "上传成功"
            } else {
                "上传失败: ${response.code}"
            }
        }
        // The body is never read, so it is closed here.
        response.close()
    }
}
