/*
 * Restarts the app's process. Started with a pid and a list of intents, it kills that pid and
 * shows an empty view. Once its own creation finishes, it starts the saved intents and finishes,
 * and its onDestroy exits the process it runs in.
 */
package com.velnovel.android.mdm.client.common.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.FrameLayout

class ProcessPhoenix : Activity() {

    lateinit var restartIntents: Array<Intent>
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing pid extra gives -1, which is handed to killProcess as is.
        Process.killProcess(intent.getIntExtra("phoenix_main_process_pid", -1))
        val restartIntentsArrayList = intent.getParcelableArrayListExtra<Intent>("phoenix_restart_intents")
        setContentView(FrameLayout(this))
        // The restart list must be in the intent, because the !! throws when it is absent.
        restartIntents = restartIntentsArrayList!!.toTypedArray()
    }

    override fun onDestroy() {
        Runtime.getRuntime().exit(defaultCode)
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Relaunch the saved intents in the new process, then finish so that onDestroy ends this one
        mainHandler.post {
            startActivities(restartIntents)
            finish()
        }
    }

    companion object {
        const val defaultCode = 0
    }
}
