/*
 * Serves three callback interfaces from one class, treating the two constructor values as
 * different types depending on which method runs. Each method casts receiver and argument to the
 * types it needs, so a mismatched pairing fails with a ClassCastException. The scroll callback
 * switches the consent fragment into reconsider mode at the bottom, apply builds an event list and
 * enriches it from a second query, and execute hands a list onward.
 */
package consent

import android.database.sqlite.SQLiteDatabase
import androidx.core.widget.NestedScrollView
import app.databinding.SettingsDialogBinding

class CallbackAdapter(
    private val receiver: Any,
    private val argument: Any
) : NestedScrollView.c_2, u5.a_2.a_3<Any?>, t5.q_2.a_2<SQLiteDatabase, List<t5.j_2>> {
    override fun a(
        view: NestedScrollView, scrollY: Int
    ) {
        (receiver as IntelligenceConsentFragment).run {
            (argument as SettingsDialogBinding).run {
                // Scrolled to the bottom of the content
                if (scrollY == (view.getChildAt(0)?.measuredHeight ?: 0) - view.measuredHeight) {
                    // Equality is exact: with a 1200 px child in an 800 px view this runs only at
                    // scrollY 400, and a missing child gives 0 - 800, which a non-negative scrollY
                    // cannot match.
                    reconsiderMode = true
                    resetViews(this)
                }
            }
        }
    }

    // Loads the events of a transport context and attaches their metadata
    override fun apply(database: SQLiteDatabase): List<t5.j_2> {
        val store = receiver as t5.q_2
        val transportContext = argument as l5.s_2
        val events = ArrayList<t5.j_2>()
        // If no id comes back for the context, the events query is skipped and the list stays
        // empty.
        val contextId = t5.q_2.n(database, transportContext)
        if (contextId != null) {
            t5.q_2.q(
                database.query(
                    "events",
                    arrayOf(
                        "_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload",
                        "code", "inline"
                    ),
                    "context_id = ?",
                    arrayOf(contextId.toString()),
                    null,
                    null,
                    null,
                    store.o.c().toString()
                ),
                r5.b_2(store, events, transportContext)
            )
        }
        val metadata = HashMap<Long, Set<t5.q_2.b_2>>()
        // Builds a literal IN list of event ids, so ids 4, 7 and 9 give "event_id IN (4,7,9)";
        // with no events it becomes "event_id IN ()".
        val selection = StringBuilder("event_id IN (")
        for (i in events.indices) {
            selection.append(events[i].b())
            if (i < events.size - 1) {
                selection.append(',')
            }
        }
        selection.append(')')
        t5.q_2.q(
            database.query(
                "event_metadata", arrayOf("event_id", "name", "value"), selection.toString(), null,
                null, null, null
            ),
            CallbackDispatcher(3, metadata)
        )
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            // Events with no metadata rows are left exactly as loaded.
            if (!metadata.containsKey(event.b())) {
                continue
            }
            val builder = event.a().i()
            for (entry in metadata[event.b()]!!) {
                builder.a(entry.a, entry.b)
            }
            // Replacing through the list iterator keeps the list order and avoids a concurrent
            // modification error during the loop.
            iterator.set(t5.b_2(event.b(), event.c(), builder.b()))
        }
        return events
    }

    @Suppress("UNCHECKED_CAST")
    override fun execute(): Any? {
        (receiver as s5.m_2).c.g(argument as Iterable<t5.j_2>)
        return null
    }
}
