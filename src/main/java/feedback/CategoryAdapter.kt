/*
 * Spinner adapter over category strings in which the first entry acts as a placeholder: it cannot
 * be selected and collapses to zero height in the drop-down list, but the closed spinner can still
 * show it through getView, which inflates a separate selected-row layout.
 */
package feedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.velnovel.android.mdm.R

class CategoryAdapter(
    context: Context,
    private val categories: ArrayList<String>
):
    ArrayAdapter<String>(
        context, R.layout.list_item_feedback_category_spinner, categories)
{
    /**
     * Position 0 is the placeholder, so only positions 1 and above are selectable.
     */
    override fun isEnabled(position: Int): Boolean {
        return position != 0
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled placeholder row keeps zero height, so inflate a fresh row instead.
        val reusable = if (convertView?.layoutParams?.height == 0) null else convertView
        val view = super.getDropDownView(position, reusable, parent)
        if (position == 0) {
            // Hide the placeholder entry in the drop-down list
            val params = view.layoutParams
            params.height = 0
            view.layoutParams = params
            view.invalidate()
        }
        return view
    }

    /**
     * Ignores convertView and inflates a fresh row on every call; the layout's root must be a
     * TextView, or the cast throws.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(
            R.layout.list_item_feedback_category_spinner_selected, parent, false
        ) ?: throw NullPointerException("rootView")
        val textView = root as TextView
        textView.text = categories[position]
        return textView
    }
}
