/*
 * Orders files newest first by comparing b's modification time before a's.
 */
package com.example.audioapp

import java.io.File

class RecordingHistoryComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int {
        return compareValues(b.lastModified(), a.lastModified())
    }
}
