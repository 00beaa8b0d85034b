/*
 * Reports the result of an asynchronous OkHttp audio upload back to MainActivity. A network or I/O
 * failure only changes the status text and shows a toast, so it is never counted in the
 * statistics. Any HTTP response, including an error status, is timed and recorded before the
 * status is shown.
 */
package com.example.audioapp

import android.widget.Toast
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 上传音频的回调：
 * 1. 根据开始时间 uploadStartTime 计算上传耗时
 * 2. 将上传数据长度、耗时与结果交给 updateUploadStats
 * 3. 在主线程更新UI
 */
class UploadAudioCallback(
    private val mainActivity: MainActivity,
    private val uploadStartTime: Long,
    private val uploadBytes: ByteArray
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // OkHttp runs these callbacks off the main thread, so view updates go through the
        // activity's main handler.
        mainActivity.mainHandler.post {
            mainActivity.tvStatus.text = "上传失败: ${e.message}"
            Toast.makeText(mainActivity, "上传失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Elapsed time runs up to the moment the response arrives, e.g. a start of 1000 and an end
        // of 1450 record 450 ms.
        val uploadEndTime = System.currentTimeMillis()
        val size = uploadBytes.size
        // 将数据大小、耗时以及成功/失败的标志交给统计
        mainActivity.updateUploadStats(size, uploadEndTime - uploadStartTime, response.isSuccessful)

        mainActivity.mainHandler.post {
            mainActivity.tvStatus.text = if (response.isSuccessful) {
                "上传成功"
            } else {
                "上传失败: ${response.code}"
            }
        }
        // The posted block reads only the status code, which is still readable after close.
        response.close()
    }
}
