/*
 * Hosts a feedback form. It validates the static configuration, applies the theme, inflates the
 * layout, copies any saved form state into the view model, and then wires observers and listeners.
 * Text watchers and the spinner send user input to the view model. The view model's LiveData sends
 * status, attachments and per-field validation state back to the views. Picked screenshots are
 * appended to the attachments list, and every form field is written to the bundle in
 * onSaveInstanceState so onCreate can restore it.
 */
package com.lorsatia.appsupport.feedback

import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.databinding.LoadingLayoutBinding
import feedback.CategoryAdapter
import feedback.FeedbackConfig
import feedback.ScreenshotListObserver
import app.status.setVisibilityAnimated
import feedback.DescriptionChangedAction
import feedback.EmailChangedAction
import com.velnovel.android.mdm.R

class FeedbackActivity : Hilt_FeedbackActivity() {

    private lateinit var config: FeedbackConfig
    lateinit var binding: LoadingLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The check below runs before super.onCreate, so any empty required value throws
        // IllegalStateException before any UI is built.
        config = FeedbackConfig.instance
        // As the configuration is provided via Kotlin object FeedbackConfig, we are here checking if they are valid
        check(
            !(
                FeedbackConfig.subject.isEmpty() || FeedbackConfig.appNameTag
                    .isEmpty() || FeedbackConfig.appVersion.isEmpty() || FeedbackConfig.zendeskUrl
                    .isEmpty() || FeedbackConfig.zendeskAppId.isEmpty() || FeedbackConfig.zendeskOAuthId
                    .isEmpty()
                )
        ) { "Feedback screen configuration incomplete!" }

        // The theme must be set before super.onCreate and inflation so the inflated views resolve
        // their attributes against it.
        setTheme(FeedbackConfig.feedbackTheme)
        super.onCreate(savedInstanceState)
        val layoutBinding = LoadingLayoutBinding.inflate(layoutInflater)
        binding = layoutBinding
        setContentView(layoutBinding.root)
        setSupportActionBar(layoutBinding.toolbar)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }
        // State is restored only on recreation. Saved URI strings are turned back into attachments
        // through readAttachment, and a missing list becomes an empty ArrayList. The list must be
        // an ArrayList because the screenshot picker appends to it in place.
        if (savedInstanceState != null) {
            viewModel.email.value = savedInstanceState.getString(STATE_KEY_EMAIL)
            viewModel.category.value = savedInstanceState.getString(STATE_KEY_CATEGORY)
            viewModel.description.value = savedInstanceState.getString(STATE_KEY_DESCRIPTION)
            viewModel.attachments.value = ArrayList(
                savedInstanceState.getStringArrayList(STATE_KEY_SCREENSHOTS)?.map { viewModel.readAttachment(Uri.parse(it)) }
                    ?: emptyList()
            )
        }
        // Index 0 holds the placeholder text, and the category values follow in map order. Spinner
        // position p therefore maps to key p-1; for example, position 2 selects the second key.
        val categories = ArrayList<String>()
        categories.add(viewModel.pendingText)
        categories.addAll(viewModel.categories.values)
        val categoryAdapter = CategoryAdapter(this, categories)
        layoutBinding.feedbackForm.category.adapter = categoryAdapter
        viewModel.submitStatus.observe(this, FeedbackStateObserver(this))
        viewModel.attachments.observe(this, ScreenshotListObserver(this))
        viewModel.emailState.observe(
            this,
            EmailHeaderObserver(this)
        )
        viewModel.categoryState.observe(
            this,
            CategoryHeaderObserver(this)
        )
        viewModel.descriptionState.observe(
            this,
            DescriptionHeaderObserver(this)
        )

        layoutBinding.submitButton.setOnClickListener { viewModel.submit() }
        layoutBinding.addScreenshotButton.setOnClickListener {
            screenshotPicker.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
        }
        layoutBinding.feedbackForm.email.addTextChangedListener(TextChangedWatcher(EmailChangedAction(this)))
        layoutBinding.feedbackForm.category.onItemSelectedListener = CategorySelectionListener()
        layoutBinding.feedbackForm.categoryChevron.setOnClickListener { layoutBinding.feedbackForm.category.performClick() }
        layoutBinding.feedbackForm.description.addTextChangedListener(TextChangedWatcher(DescriptionChangedAction(this)))

        // This reads a boolean theme attribute that defaults to true. When it is true, the form's
        // title moves into the toolbar and the in-form copy is hidden. The TypedArray must be
        // recycled after reading.
        val attributes = obtainStyledAttributes(intArrayOf(R.attr.as_fb_title_in_toolbar))
        if (attributes.getBoolean(0, true)) {
            layoutBinding.feedbackForm.titleTextView.visibility = View.GONE
            layoutBinding.toolbar.title = layoutBinding.feedbackForm.titleTextView.text
        }
        attributes.recycle()
    }

    val viewModel: FeedbackViewModel by viewModels()

    /**
     * The launcher is registered in a field initializer because result launchers have to be
     * registered before the activity reaches STARTED.
     */
    private val screenshotPicker = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            val screenshotUri = it.data?.data ?: return@registerForActivityResult
            // The picker returns early if the list is null (any yields null, which is not false)
            // or if the URI is already attached, so picking the same image twice adds it only
            // once.
            if (viewModel.attachments.value?.any { it.contentUri == screenshotUri } != false) return@registerForActivityResult
            // The existing list is mutated in place and then reassigned to value so that observers
            // get notified.
            viewModel.attachments.value = viewModel.attachments.value?.apply {
                add(viewModel.readAttachment(screenshotUri))
            }
        }
    }

    /**
     * Shows the progress view and hides the form and both buttons together, or does the reverse.
     */
    fun setLoading(loading: Boolean) {
        val layoutBinding = binding
        layoutBinding.progress.setVisibilityAnimated(loading)
        layoutBinding.container.setVisibilityAnimated(!loading)
        layoutBinding.submitButton.setVisibilityAnimated(!loading)
        layoutBinding.addScreenshotButton.setVisibilityAnimated(!loading)
    }

    /**
     * The normal header color is captured from the email header at first use and then reused for
     * all headers.
     */
    private val textColorLazy: Lazy<Int> = lazy {
        binding.feedbackForm.emailHeader.currentTextColor
    }

    private val errorColorLazy: Lazy<Int> = lazy {
        ContextCompat.getColor(this, R.color.feedbackTextError)
    }

    private inner class CategorySelectionListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Position 0 is the placeholder and is ignored, so choosing it again leaves the
            // previous category in place.
            if (position > INITIAL_POSITION) viewModel.category.value =
                viewModel.categories.keys.elementAt(position - 1)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_KEY_EMAIL, viewModel.email.value)
        outState.putString(STATE_KEY_CATEGORY, viewModel.category.value)
        outState.putString(STATE_KEY_DESCRIPTION, viewModel.description.value)
        // Attachments are saved as URI strings, and a null list is stored as an empty one.
        outState.putStringArrayList(
            STATE_KEY_SCREENSHOTS,
            ArrayList(viewModel.attachments.value?.map { it.contentUri.toString() } ?: ArrayList())
        )
    }

    /**
     * Fires the callback on every text change without passing the text along; the actions read the
     * fields themselves.
     */
    private class TextChangedWatcher(val onTextChanged: () -> Unit) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onTextChanged.invoke()
        }

        override fun afterTextChanged(s: Editable?) {}

    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves the same as the back button.
        onBackPressed()
        return true
    }

    companion object {
        private const val INITIAL_POSITION = 0

        /**
         * INVALID selects the error text and error color; any other state selects the normal ones.
         * The check icon shows only for VALID. The animation runs only when the text differs or
         * when the color differs, and a color of -1 means keep the current color.
         */
        internal fun FeedbackActivity.updateHeaderState(
            view: TextView,
            checkView: ImageView,
            state: FeedbackViewModel.ValidationState,
            normalText: Int,
            errorText: Int,
        ) {
            val requiredText = view.context.getString(if (state == FeedbackViewModel.ValidationState.INVALID) errorText else normalText)
            val requiredColor = if (state == FeedbackViewModel.ValidationState.INVALID) errorColorLazy.value else textColorLazy.value
            checkView.setVisibilityAnimated(isVisible = state == FeedbackViewModel.ValidationState.VALID, duration = 250L)
            if (view.text != requiredText || (requiredColor != -1 && view.currentTextColor != requiredColor)) {
                var startColor = 0
                var lastFraction = Float.MAX_VALUE
                var swapped = 0
                // The value goes 1 → 0 → 1 over 500 ms and drives the view's alpha, so the view
                // fades out and back in.
                val animator = ValueAnimator.ofFloat(1f, 0f, 1f)
                animator.duration = 500L
                // Fades the text out, swaps text and color at the lowest point and fades it back in
                animator.addUpdateListener { animation ->
                    val fraction = animation.animatedValue as Float
                    // The first update, detected by the sentinel, records the color to keep when
                    // the required color is -1.
                    if (lastFraction == Float.MAX_VALUE) startColor = view.currentTextColor
                    // The swap happens on the first frame where the value rises again. For
                    // example, with the frames 1.0, 0.6, 0.1, 0.3, the swap fires at 0.3. The
                    // swapped flag keeps it from happening a second time.
                    if (swapped == 0 && fraction > lastFraction) {
                        swapped = 1
                        view.text = requiredText
                        view.setTextColor(if (requiredColor != -1) requiredColor else startColor)
                    }
                    lastFraction = fraction
                    view.alpha = fraction
                }
                animator.start()
            }
        }

        /**
         * These are the bundle keys shared by onSaveInstanceState and the restore step in
         * onCreate.
         */
        private const val STATE_KEY_EMAIL = "email"
        private const val STATE_KEY_DESCRIPTION = "description"
        private const val STATE_KEY_CATEGORY = "category"
        private const val STATE_KEY_SCREENSHOTS = "screenshotUris"
    }
}
