/*
 * Combines several callback interfaces in one object that holds a single target. Each callback
 * method casts that target to the type it expects, and only f also looks at type. The
 * fragment-result callback hands a clicked intelligence button to a listener function. f either
 * delegates to Utils or updates remote-config state, and the touch-exploration callback adjusts a
 * text-field delegate.
 */
package consent

import android.os.Bundle
import com.google.firebase.abt.AbtException
import com.google.firebase.crashlytics.internal.common.Utils
import org.json.JSONException

class CallbackAdapter2(
    private val type: Int,
    private val target: Any
) : androidx.fragment.app.e0_2, q0.d, b7.a_2<Any?, Any?>, b7.c_2<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun c(result: Bundle, requestKey: String) {
        val listener = target as (IntelligenceButtonTypes) -> Unit
        // Results under any other request key are ignored. The stored value must be an
        // IntelligenceButtonTypes, or the cast throws.
        if (requestKey == "com.lorsatia.appsupport.consent.SUBMIT_INTELLIGENCE_BUTTON_CLICK") {
            val clicked = result.get("com.lorsatia.appsupport.consent.INTELLIGENCE_CLICK")
            listener.invoke(clicked as IntelligenceButtonTypes)
        }
    }

    override fun e(task: b7.g_2<Any?>) {
        val request = target as com.google.firebase.messaging.i0_2.a_2
        request.b.c(null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun f(task: b7.g_2<Any?>): Any? {
        when (type) {
            // Only type 2 goes to Utils; every other type treats target as the remote-config
            // holder.
            2 -> return Utils.a(target as b7.h_2<Any?>, task)
            else -> {
                val remoteConfig = target as i9.d
                val activated: Boolean
                // Returns true whenever task.n() holds, even if applying experiments fails, and
                // false otherwise.
                if (task.n()) {
                    val cacheClient = remoteConfig.c
                    // The write to c happens while holding cacheClient's monitor, before b.a() is
                    // called.
                    synchronized(cacheClient) {
                        cacheClient.c = b7.j_2.e(null)
                    }
                    cacheClient.b.a()
                    if (task.j() != null) {
                        val experiments = (task.j() as j9.e_2).d
                        val abt = remoteConfig.a
                        if (abt != null) {
                            try {
                                // Experiments are applied only when task.j() is non-null and abt
                                // exists. JSON and ABT errors are swallowed without changing the
                                // result.
                                abt.c(i9.d.d(experiments))
                            } catch (e: JSONException) {
                                // experiments that cannot be applied are ignored
                            } catch (e: AbtException) {
                                // experiments that cannot be applied are ignored
                            }
                        }
                    }
                    activated = true
                } else {
                    activated = false
                }
                return activated
            }
        }
    }

    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        val delegate = target as com.google.android.material.textfield.m_2
        val textView = delegate.h
        if (textView != null) {
            val inputType = textView.inputType
            // Acts only when h exists and its inputType is 0: enabled passes mode 2, disabled
            // passes mode 1.
            if (inputType == 0) {
                val mode = if (enabled) 2 else 1
                p0.e0_2.d.s(delegate.d_3, mode)
            }
        }
    }
}
