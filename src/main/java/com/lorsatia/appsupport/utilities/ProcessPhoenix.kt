package com.lorsatia.appsupport.utilities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.FrameLayout

/**
 * Restarts the app: kills the previous main process and starts the passed restart intents.
 */
class ProcessPhoenix : Activity() {

    private val handler = Handler(Looper.getMainLooper())
    private lateinit var restartIntents: Array<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kills the old main process before reading the restart list; a missing pid extra passes
        // -1.
        Process.killProcess(intent.getIntExtra("phoenix_main_process_pid", -1))
        // API 33 adds the typed overload; older releases only have the deprecated untyped one.
        val intents = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra("phoenix_restart_intents", Intent::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayListExtra<Intent>("phoenix_restart_intents")
        }
        setContentView(FrameLayout(this))
        // The restart-intents extra is required; without it onCreate throws here.
        restartIntents = intents!!.toTypedArray()
    }

    override fun onDestroy() {
        // Ends this whole process with status 0 once the activity is destroyed.
        Runtime.getRuntime().exit(0)
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Posted to the main looper so the restart runs after creation has finished. Finishing
        // leads to onDestroy, which ends this process.
        handler.post {
            startActivities(restartIntents)
            finish()
        }
    }
}
