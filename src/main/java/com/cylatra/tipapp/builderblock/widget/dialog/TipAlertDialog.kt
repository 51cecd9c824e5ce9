/*
 * Shows a dialog that back presses and outside touches do not close, with an HTML-rendered title
 * and message and either one neutral button (simple mode) or a positive and negative pair (choice
 * mode). Builder gathers texts, mode, an opaque data Bundle and listeners, and build() calls a
 * newInstance overload that puts texts, mode and data in the fragment arguments and sets listeners
 * directly on the instance. onCreate fills the fields from the arguments or from saved state, and
 * onViewCreated binds views and shows the buttons for the mode. A click passes data to the
 * matching listener, then dismisses.
 */
package com.cylatra.tipapp.builderblock.widget.dialog

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.dialog.listener.ChoiceDialogClickListener
import com.cylatra.tipapp.builderblock.widget.dialog.listener.DialogDismissListener
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener

class TipAlertDialog : DialogFragment(), View.OnClickListener {

    /**
     * 0 means MODE_SIMPLE and 1 MODE_CHOICE; setMode reveals buttons only for these two, so any
     * other value leaves all three hidden.
     */
    private var mode: Int = 0

    private var title: String? = null
    private var message: String? = null
    private var neutral: String? = null
    private var positive: String? = null
    private var negative: String? = null
    /**
     * Carried unchanged from Builder.setData through arguments and saved state and handed to
     * whichever click callback fires; this class never reads inside it.
     */
    private var data: Bundle? = null

    /**
     * The listeners live only in these fields and are not written to any Bundle, so an instance
     * recreated from saved state has none until they are set again.
     */
    private var dialogDismissListener: DialogDismissListener? = null
    private var simpleDialogClickListener: SimpleDialogClickListener? = null
    private var choiceDialogClickListener: ChoiceDialogClickListener? = null

    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var btnNeutral: Button
    private lateinit var btnPositive: Button
    private lateinit var btnNegative: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null Bundle marks first creation, so fields come from the arguments written by
        // newInstance; on recreation they come from what onSaveInstanceState stored under the same
        // keys.
        if (savedInstanceState == null) {
            restoreArgument()
        } else {
            onRestoreInstanceState(savedInstanceState)
        }
    }

    private fun restoreArgument() {
        // Throws NullPointerException when no arguments were set. Absent keys read as null strings
        // and mode 0; the simple overload of newInstance never writes positive or negative, so
        // those stay null.
        arguments?.also {
            title = it.getString(KEY_TITLE)
            message = it.getString(KEY_MESSAGE)
            neutral = it.getString(KEY_NEUTRAL)
            positive = it.getString(KEY_POSITIVE)
            negative = it.getString(KEY_NEGATIVE)
            mode = it.getInt(KEY_MODE)
            data = it.getBundle(KEY_DATA)
        } ?: throw NullPointerException()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.also {
            it.window?.setBackgroundDrawableResource(R.color.transparent)
            // requestFeature has to be called before content is added to the window, which is why
            // it happens here before the view is returned and placed in the dialog.
            it.window?.requestFeature(Window.FEATURE_NO_TITLE)
            it.setCanceledOnTouchOutside(false)
        }
        // With setCanceledOnTouchOutside(false) this leaves the buttons, whose onClick calls
        // dismiss, or a dismiss call from elsewhere as the ways to close.
        isCancelable = false
        return inflater.inflate(R.layout.tip_dialog_alert, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)
        setupView()
    }

    private fun bindView(view: View) {
        tvTitle = view.findViewById<View>(R.id.tip_library_dialog_tv_title) as TextView
        tvMessage = view.findViewById<View>(R.id.tip_library_dialog_tv_message) as TextView
        btnPositive = view.findViewById<View>(R.id.tip_library_dialog_btn_positive) as Button
        btnNegative = view.findViewById<View>(R.id.tip_library_dialog_btn_negative) as Button
        btnNeutral = view.findViewById<View>(R.id.tip_library_dialog_btn_neutral) as Button
    }

    private fun setupView() {
        // Every button starts hidden so setMode only has to reveal the ones its mode uses; the
        // click listener goes on all three regardless of mode.
        btnPositive.visibility = View.GONE
        btnNegative.visibility = View.GONE
        btnNeutral.visibility = View.GONE

        btnPositive.setOnClickListener(this)
        btnNegative.setOnClickListener(this)
        btnNeutral.setOnClickListener(this)

        setTitle(title)
        setMessage(message)
        setMode(mode)
    }

    fun setTitle(title: String?) {
        if (title != null) {
            // From API 24 the flags overload is used with flag 0, older versions use the
            // three-argument form; both pass HtmlTagHandler as the handler for tags Html does not
            // process itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvTitle.text = Html.fromHtml(title, 0, null, HtmlTagHandler())
            } else {
                tvTitle.text = Html.fromHtml(title, null, HtmlTagHandler())
            }
            tvTitle.visibility = View.VISIBLE
        } else {
            tvTitle.visibility = View.GONE
        }
    }

    /**
     * The message view keeps its visibility whatever the value, unlike the title, which is hidden
     * when null.
     */
    fun setMessage(message: String?) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMessage.text = Html.fromHtml(message, 0, null, HtmlTagHandler())
        } else {
            tvMessage.text = Html.fromHtml(message, null, HtmlTagHandler())
        }
    }

    private fun setMode(mode: Int) {
        if (mode == MODE_SIMPLE) {
            btnNeutral.text = neutral
            setSimpleDialogMode()
        } else if (mode == MODE_CHOICE) {
            btnPositive.text = positive
            btnNegative.text = negative
            setChoiceDialogMode()
        }
    }

    val isSimpleMode: Boolean
        get() = mode == MODE_SIMPLE

    val isChoiceMode: Boolean
        get() = mode == MODE_CHOICE

    /**
     * Only replaces the field; onClick reads the fields at click time, so a new listener applies
     * from the next click.
     */
    fun setSimpleDialogClickListener(listener: SimpleDialogClickListener?) {
        this.simpleDialogClickListener = listener
    }

    fun setChoiceDialogClickListener(listener: ChoiceDialogClickListener?) {
        this.choiceDialogClickListener = listener
    }

    fun setDialogDismissListener(listener: DialogDismissListener?) {
        this.dialogDismissListener = listener
    }

    private fun setSimpleDialogMode() {
        btnNegative.visibility = View.GONE
        btnPositive.visibility = View.GONE
        btnNeutral.visibility = View.VISIBLE
    }

    private fun setChoiceDialogMode() {
        btnNegative.visibility = View.VISIBLE
        btnPositive.visibility = View.VISIBLE
        btnNeutral.visibility = View.GONE
    }

    /**
     * Plain method called from onCreate rather than a framework callback; absent strings read as
     * null and an absent mode as 0.
     */
    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        title = savedInstanceState.getString(KEY_TITLE)
        message = savedInstanceState.getString(KEY_MESSAGE)
        neutral = savedInstanceState.getString(KEY_NEUTRAL)
        positive = savedInstanceState.getString(KEY_POSITIVE)
        negative = savedInstanceState.getString(KEY_NEGATIVE)
        mode = savedInstanceState.getInt(KEY_MODE)
        data = savedInstanceState.getBundle(KEY_DATA)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Every field except the listeners is saved under the same keys as the arguments, so
        // onCreate restores from either Bundle with one set of keys.
        outState.putString(KEY_TITLE, title)
        outState.putString(KEY_MESSAGE, message)
        outState.putString(KEY_NEUTRAL, neutral)
        outState.putString(KEY_POSITIVE, positive)
        outState.putString(KEY_NEGATIVE, negative)
        outState.putInt(KEY_MODE, mode)
        outState.putBundle(KEY_DATA, data)
    }

    override fun dismiss() {
        // dismissAllowingStateLoss does not throw when the host state is already saved; the
        // dismiss listener is notified after dismissal is requested.
        super.dismissAllowingStateLoss()
        if (dialogDismissListener != null) {
            dialogDismissListener!!.onDialogDismiss()
        }
    }

    override fun onClick(view: View) {
        // Copied to a local so it can be null-checked and called without !!; when the clicked
        // button's listener is null the callback is skipped but the dialog still dismisses.
        val cl = choiceDialogClickListener
        if (view === btnNegative && cl != null) {
            cl.onDialogNegativeButtonClick(data)
        } else if (view === btnPositive && cl != null) {
            cl.onDialogPositiveButtonClick(data)
        } else if (view === btnNeutral && simpleDialogClickListener != null) {
            simpleDialogClickListener!!.onDialogNeutralButtonClick(data)
        }

        try {
            // An IllegalStateException from dismissing is printed and does not propagate out of
            // the click handler.
            dismiss()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

    }

    class Builder {
        private var title: String? = null
        private var message: String? = null
        private var neutral: String? = null
        private var positive: String? = null
        private var negative: String? = null
        private var mode: Int = 0
        private var data: Bundle? = null

        private var dialogDismissListener: DialogDismissListener? = null
        private var simpleDialogClickListener: SimpleDialogClickListener? = null
        private var choiceDialogClickListener: ChoiceDialogClickListener? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        /**
         * Sets mode to choice; a later setSimpleDialog switches it back, and build passes on only
         * the texts and listener of the last mode chosen. Example: setSimpleDialog then
         * setChoiceDialog yields a choice dialog without the neutral text or simple listener.
         */
        fun setChoiceDialog(positive: String, negative: String, listener: ChoiceDialogClickListener): Builder {
            mode = MODE_CHOICE
            this.positive = positive
            this.negative = negative
            this.choiceDialogClickListener = listener
            return this
        }

        fun setSimpleDialog(neutral: String, listener: SimpleDialogClickListener): Builder {
            mode = MODE_SIMPLE
            this.neutral = neutral
            this.simpleDialogClickListener = listener
            return this
        }

        fun setDialogDismissListener(listener: DialogDismissListener?): Builder {
            this.dialogDismissListener = listener
            return this
        }

        fun setData(data: Bundle?): Builder {
            this.data = data
            return this
        }

        /**
         * mode starts at 0, equal to MODE_SIMPLE, so a Builder given neither setSimpleDialog nor
         * setChoiceDialog builds a simple dialog with no neutral text or listener.
         */
        fun build(): TipAlertDialog? {
            if (mode == MODE_SIMPLE) {
                val dialog = TipAlertDialog.newInstance(title, message, neutral, mode, data)
                dialog.setSimpleDialogClickListener(simpleDialogClickListener)
                dialog.setDialogDismissListener(dialogDismissListener)
                return dialog
            } else if (mode == MODE_CHOICE) {
                val dialog = TipAlertDialog.newInstance(title, message, positive, negative, mode, data)
                dialog.setChoiceDialogClickListener(choiceDialogClickListener)
                dialog.setDialogDismissListener(dialogDismissListener)
                return dialog
            }

            return null
        }
    }

    companion object {

        private val MODE_SIMPLE = 0
        private val MODE_CHOICE = 1

        private val KEY_TITLE = "key_title"
        private val KEY_MESSAGE = "key_message"
        private val KEY_NEUTRAL = "key_neutral"
        private val KEY_POSITIVE = "key_positive"
        private val KEY_NEGATIVE = "key_negative"
        private val KEY_MODE = "key_mode"
        private val KEY_DATA = "key_data"

        /**
         * Simple-mode overload leaves positive and negative out of the arguments; the choice
         * overload below likewise leaves out neutral.
         */
        fun newInstance(
                title: String?,
                message: String?,
                neutral: String?,
                mode: Int,
                data: Bundle?
        ): TipAlertDialog {
            val dialog = TipAlertDialog()
            val bundle = Bundle()
            bundle.putString(KEY_TITLE, title)
            bundle.putString(KEY_MESSAGE, message)
            bundle.putString(KEY_NEUTRAL, neutral)
            bundle.putInt(KEY_MODE, mode)
            bundle.putBundle(KEY_DATA, data)
            dialog.arguments = bundle
            return dialog
        }

        fun newInstance(
                title: String?,
                message: String?,
                positive: String?,
                negative: String?,
                mode: Int,
                data: Bundle?
        ): TipAlertDialog {
            val dialog = TipAlertDialog()
            val bundle = Bundle()
            bundle.putString(KEY_TITLE, title)
            bundle.putString(KEY_MESSAGE, message)
            bundle.putString(KEY_POSITIVE, positive)
            bundle.putString(KEY_NEGATIVE, negative)
            bundle.putInt(KEY_MODE, mode)
            bundle.putBundle(KEY_DATA, data)
            dialog.arguments = bundle
            return dialog
        }
    }
}
