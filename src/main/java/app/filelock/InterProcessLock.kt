/*
 * Serializes work on a named lock file across threads and, when asked, across processes. lock
 * first takes a thread lock that every instance with the same lock file path shares, then
 * optionally an exclusive lock on the file's channel. unlock closes that channel and releases the
 * thread lock, so each lock call needs a matching unlock on the same thread.
 */
package app.filelock

import android.annotation.SuppressLint
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class InterProcessLock(name: String, lockDir: File, private val threadOnly: Boolean) {
    private val lockFile: File = File(lockDir, "$name.lck")
    private var channel = null as FileChannel?
    @SuppressLint("SyntheticAccessor")
    private val threadLock: Lock

    init {
        val key = lockFile.absolutePath
        // Synchronized so that instances racing on one path end up sharing a single ReentrantLock.
        threadLock = synchronized(LOCKS) {
            var lock: Lock? = LOCKS[key]
            if (lock == null) {
                lock = ReentrantLock()
                LOCKS[key] = lock
            }
            lock!!
        }
    }

    fun lock(useFileLock: Boolean) {
        threadLock.lock()
        if (useFileLock) {
            val lockFile: File = lockFile
            var channel: FileChannel? = null
            try {
                lockFile.parentFile?.mkdirs()
                channel = FileOutputStream(lockFile).channel
                channel.lock()
                this.channel = channel
            } catch (e: IOException) {
                try {
                    channel?.close()
                } catch (ignored: IOException) {
                }
                this.channel = null
            }
        }
    }

    fun unlock() {
        try {
            channel?.close()
        } catch (e: IOException) {
        }
        threadLock.unlock()
    }

    companion object {
        private val LOCKS = HashMap<String, Lock>()
    }
}
