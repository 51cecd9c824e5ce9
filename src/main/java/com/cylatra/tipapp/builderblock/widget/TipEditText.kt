/*
 * A compound input field that inflates a layout holding a hint label, an EditText, a hint button
 * and a required-star label, styles them from XML attributes, and reports validation results over
 * RxBus. Construction runs setup, which binds the inner EditText, reads attributes into fields,
 * then applies them in updateView. validate(scheme) starts one RxTextView subscription that maps
 * text changes to a Boolean and posts a TipEditTextEvent tagged with mParentId. The error and hint
 * tooltips both report dismissal to this view, which recolours by mIsError. Text, colours, input
 * type and the error flag survive recreation through SavedState.
 */
package com.cylatra.tipapp.builderblock.widget

import android.content.Context
import android.graphics.PorterDuff
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Patterns
import android.view.ActionMode
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hwangjr.rxbus.RxBus
import com.jakewharton.rxbinding.widget.RxTextView
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.simpletooltip.SimpleTooltip
import com.cylatra.tipapp.service.common.CommonServices
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.absoluteValue
import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.dip
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class TipEditText : FrameLayout, SimpleTooltip.OnDismissListener {

    /**
     * Copied from this view's id once, in setupView; it tags every posted TipEditTextEvent and
     * seeds the inner EditText's id, so an id assigned later is not picked up.
     */
    private var mParentId = 0

    private var mContainer: View? = null
    private var mEditText: EditText? = null
    /**
     * Only the latest subscription started by validate is held here, and that one is unsubscribed
     * by removeListener.
     */
    private var mSubscription: Subscription? = null
    /**
     * Error tooltip, built in inputIsWrong and dropped by removeTooltip.
     */
    private var mTooltip: SimpleTooltip? = null
    /**
     * A new hint tooltip is built each time showHintTooltip finds none showing.
     */
    private var mHintTooltip: SimpleTooltip? = null
    /**
     * Used as the EditText hint only when not blank; otherwise the layout's own hint stays.
     */
    private var placeholder: String? = ""
    private var showHint : Boolean = false

    private var mHintText: String? = ""
    private var mInputFieldText: String? = ""
    private var mInputErrorText: String? = ""
    private var hintForTooltip: String? = ""
    private var required: Boolean = false
    private var mHintColor: Int = 0
    private var mInputFieldColor: Int = 0
    private var mHintIcon = 0
    private var mInputType = 0
    /**
     * When true, updateView and setText skip the English-only restriction even under the EN
     * locale.
     */
    private var mThaiEnglish: Boolean = false

    /**
     * Set by inputIsWrong and cleared by inputIsCorrect; onDismiss reads it to choose red or
     * normal colours.
     */
    private var mIsError: Boolean = false

    // Keeps out typed text that has a character outside digitEnglish (see isValid).
    private var editTextFilter: InputFilter? = InputFilter { source, start, end, _, _, _ ->
        if (isValid(source.subSequence(start, end).toString())) null else ""
    }

    /**
     * Does not run setup, so no layout is inflated and mEditText stays null.
     */
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        setup(attrs)
    }

    constructor(
        context: Context?, attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context!!, attrs, defStyleAttr) {
        setup(attrs)
    }

    constructor(
        context: Context?, attrs: AttributeSet?,
        defStyleAttr: Int, defStyleRes: Int
    ) : super(context!!, attrs, defStyleAttr, defStyleRes) {
        setup(attrs)
    }

    /**
     * Order matters: bindView must set mEditText before setupStyleable fills the fields that
     * setupView and updateView apply. The length attribute is applied last, replacing the filters
     * updateView installed.
     */
    private fun setup(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TipEditText)

        mContainer = LayoutInflater.from(context).inflate(R.layout.tip_edittext_required, this)

        bindView(mContainer)
        setupStyleable(attrs)
        setupView()
        // The attribute is read with -1 as its default, so only a value other than -1 sets a
        // length limit.
        if (typedArray.getInteger(10, -1) != -1) {
            setMaxLength(typedArray.getInteger(10, -1))
        }
    }

    /**
     * Each attach registers on RxBus; the matching unregister runs in removeListener from
     * onDetachedFromWindow.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RxBus.get().register(this)
    }

    /**
     * Subscription, bus registration and error tooltip are released before the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        removeListener()
        super.onDetachedFromWindow()
    }

    fun getEditText(): EditText? {
        return mEditText
    }
    val editText: EditText? @JvmName("editText") get() = getEditText()

    private fun setupView() {
        // Example: with this id 100 and an inner id of 50, the EditText gets 150; with no id (-1)
        // it gets 49. absoluteValue keeps a negative sum positive.
        mParentId = this.id
        // The inner EditText gets an id derived from this view's id
        mEditText?.setId(mParentId.plus(mEditText?.id!!).absoluteValue)

        updateView()
    }

    /**
     * Empty text is dropped, and debounce passes only the text that stays unchanged for 1000 ms.
     * Debounce emits off the main thread, so observeOn moves delivery back before the match
     * against Android's EMAIL_ADDRESS pattern and the post. Clearing the field posts nothing, so
     * listeners keep the last result.
     */
    private fun isEmail() {
        val emailFilter = { t: TextViewTextChangeEvent ->
            t.text().isNotEmpty()
        }

        val emailMapper = { t: TextViewTextChangeEvent ->
            Patterns.EMAIL_ADDRESS.matcher(t.text()).matches()
        }

        mSubscription = RxTextView.textChangeEvents(mEditText as TextView)
            .filter(emailFilter)
            .debounce(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map(emailMapper)
            .subscribe(object : Action1<Boolean> {
                override fun call(t: Boolean) {
                    RxBus.get().post(TipEditTextEvent(Scheme.EMAIL, t, mParentId))
                }
            })
    }

    /**
     * There is no filter or debounce, so every change posts at once. RxTextView also emits the
     * current text on subscribe, so calling validate posts the present state right away.
     */
    private fun isNotEmpty() {
        val notEmptyMapper = { t: TextViewTextChangeEvent ->
            !t.text().isEmpty()
        }

        mSubscription = RxTextView.textChangeEvents(mEditText as TextView)
            .map(notEmptyMapper)
            .subscribe(object : Action1<Boolean> {
                override fun call(t: Boolean) {
                    RxBus.get().post(TipEditTextEvent(Scheme.NOT_EMPTY, t, mParentId))
                }
            })
    }

    /**
     * TextUtils.isDigitsOnly is true for empty text, so an empty field posts true here.
     */
    private fun isNumber() {
        val numberMapper = { t: TextViewTextChangeEvent ->
            TextUtils.isDigitsOnly(t.text())
        }

        // Every text change is mapped, so text that is not all digits posts false.
        mSubscription = RxTextView.textChangeEvents(mEditText as TextView)
            .map(numberMapper)
            .subscribe(object : Action1<Boolean> {
                override fun call(t: Boolean) {
                    RxBus.get().post(TipEditTextEvent(Scheme.NUMBER, t, mParentId))
                }
            })
    }

    /**
     * True only for exactly ten digits: "0812345678" passes, while "081234567" (nine) and
     * "08-1234567" (with a dash) fail. Empty text posts nothing.
     */
    private fun isPhoneNumber() {
        val phoneNumberFilter = { t: TextViewTextChangeEvent ->
            t.text().isNotEmpty()
        }

        val phoneNumberMapper = { t: TextViewTextChangeEvent ->
            TextUtils.isDigitsOnly(t.text()) && t.text().length == 10
        }

        mSubscription = RxTextView.textChangeEvents(mEditText as TextView)
            .filter(phoneNumberFilter)
            .debounce(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map(phoneNumberMapper)
            .subscribe(object : Action1<Boolean> {
                override fun call(t: Boolean) {
                    RxBus.get().post(TipEditTextEvent(Scheme.PHONENUMBER, t, mParentId))
                }
            })
    }

    /**
     * Pattern.matches must cover the whole text, so "abc" is true and "ab c" is false; no
     * debounce, so every non-empty change posts.
     */
    private fun isText() {
        val textFilter = { t: TextViewTextChangeEvent ->
            t.text().isNotEmpty()
        }

        val textMapper = { t: TextViewTextChangeEvent ->
            Pattern.matches("[a-zA-Z]+", t.text())
        }

        mSubscription = RxTextView.textChangeEvents(mEditText as TextView)
            .filter(textFilter)
            .map(textMapper)
            .subscribe(object : Action1<Boolean> {
                override fun call(t: Boolean) {
                    RxBus.get().post(TipEditTextEvent(Scheme.TEXT, t, mParentId))
                }
            })
    }

    /**
     * ".{8,}" matches eight or more characters other than line terminators: "abcdefg" is false and
     * "abcdefgh" is true; text containing a newline fails.
     */
    private fun isAtLeastEight() {
        val atLeastEightFilter = { t: TextViewTextChangeEvent ->
            t.text().isNotEmpty()
        }

        val atLeastEightMapper = { t: TextViewTextChangeEvent ->
            Pattern.matches(".{8,}", t.text())
        }

        mSubscription = RxTextView.textChangeEvents(mEditText as TextView)
            .filter(atLeastEightFilter)
            .debounce(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map(atLeastEightMapper)
            .subscribe(object : Action1<Boolean> {
                override fun call(t: Boolean) {
                    RxBus.get().post(TipEditTextEvent(Scheme.ISATLEAST8, t, mParentId))
                }
            })
    }

    /**
     * Same rule as isAtLeastEight; only the posted scheme differs, so listeners can tell the two
     * apart.
     */
    private fun isPassword() {
        val passwordFilter = { t: TextViewTextChangeEvent ->
            t.text().isNotEmpty()
        }

        val passwordMapper = { t: TextViewTextChangeEvent ->
            Pattern.matches(".{8,}", t.text())
        }

        mSubscription = RxTextView.textChangeEvents(mEditText as TextView)
            .filter(passwordFilter)
            .debounce(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map(passwordMapper)
            .subscribe(object : Action1<Boolean> {
                override fun call(t: Boolean) {
                    RxBus.get().post(TipEditTextEvent(Scheme.PASSWORD, t, mParentId))
                }
            })
    }

    /**
     * Needs mEditText bound, since each check casts it to TextView. Every call starts a new
     * subscription and overwrites mSubscription; any other scheme starts nothing.
     */
    fun validate(scheme: Scheme) {
        when (scheme) {
            Scheme.EMAIL -> {
                isEmail()
            }

            Scheme.NUMBER -> {
                isNumber()
            }

            Scheme.TEXT -> {
                isText()
            }

            Scheme.NOT_EMPTY -> {
                isNotEmpty()
            }

            Scheme.ISATLEAST8 -> {
                isAtLeastEight()
            }

            Scheme.PHONENUMBER -> {
                isPhoneNumber()
            }

            Scheme.PASSWORD -> {
                isPassword()
            }

            else -> {
            }
        }
    }

    /**
     * Each field is read by its styleable index; both colours fall back to light_blue and the hint
     * icon to -1.
     */
    private fun setupStyleable(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TipEditText)

        mHintText = typedArray.getString(6)
        mInputErrorText = typedArray.getString(8)
        mInputFieldText = typedArray.getString(9)
        mHintColor = typedArray.getColor(3, getColor(R.color.light_blue))
        mHintIcon = typedArray.getResourceId(5, -1)
        mInputFieldColor = typedArray.getColor(7, getColor(R.color.light_blue))
        mIsError = typedArray.getBoolean(2, false)
        mInputType = typedArray.getInt(0, 32)
        mThaiEnglish = typedArray.getBoolean(13, false)
        placeholder = typedArray.getString(11)
        hintForTooltip = typedArray.getString(4)
        required = typedArray.getBoolean(12, false)

        typedArray.recycle()
    }


    /**
     * The back key clears focus before the IME sees it; the event still goes on to super.
     */
    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        event?.let {
            if (it.keyCode == KeyEvent.KEYCODE_BACK) {
                clearFocus()
            }
        }
        return super.dispatchKeyEventPreIme(event)
    }

    /**
     * Runs after setup and after a state restore. The length limit is read before clearFilter
     * removes it and is reinstalled at the end. Blank field text or placeholder leave what the
     * EditText already shows.
     */
    private fun updateView() {
        val tvHint = findViewById<TextView>(R.id.tvEtWidgetHint)

        tvHint.text = mHintText
        tvHint.setTextColor(mHintColor)

        // -1 when no LengthFilter is installed, which skips the reinstall below.
        val previousMaxLength = maxLength
        CommonServices.clearFilter(mEditText)
        if (StringUtils.isNotBlank(mInputFieldText)) {
            mEditText!!.setText(mInputFieldText)
        }
        mEditText!!.setTextColor(mInputFieldColor)
        mEditText!!.background!!.setColorFilter(getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP)
        mEditText!!.inputType = mInputType
        if (StringUtils.isNotBlank(placeholder)) {
            mEditText!!.hint = placeholder
        }
        // Suppresses the text selection action menu
        mEditText!!.customSelectionActionModeCallback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                return false
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                return false
            }

            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
            }
        }

        // The English-only restriction applies only when the locale string resource is "EN" and
        // mThaiEnglish is false.
        if(context.getString(R.string.locale) == "EN" && !mThaiEnglish){
            filterEnglish()
        }
        if (previousMaxLength != -1) {
            setMaxLength(previousMaxLength)
        }

        // The button toggles: a showing hint tooltip is dismissed, otherwise a new one is shown.
        findViewById<ImageButton>(R.id.hintBtn).setOnClickListener(object : View.OnClickListener{
             override fun onClick(view: View?) {
                 if (mHintTooltip != null) {
                     if (mHintTooltip!!.isShowing) {
                         dismissHintTooltip()
                     }
                     else {
                            showHintTooltip()
                     }
                 }
                 else {
                     showHintTooltip()
                 }
             }

        })

        // Only ever sets the star here; setRequired can also clear it.
        if (required) {
            val tvStar = findViewById<TextView>(R.id.starTV)
            tvStar.text = "*"
        }
    }

    private fun filterEnglish(){
        CommonServices.setInputNotThaiLanguage(mEditText)
    }

    /**
     * Replaces the EditText's whole filter array with a single LengthFilter.
     */
    fun setMaxLength(maxLength: Int) {
        mEditText?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }
    /**
     * Reports the first LengthFilter's max, or -1 when there is none; for example, filters holding
     * LengthFilter(10) give 10.
     */
    var maxLength: Int
        get() = mEditText?.filters?.filterIsInstance<InputFilter.LengthFilter>()?.firstOrNull()?.max ?: -1
        @JvmName("maxLength") set(value) = setMaxLength(value)

    fun setInputType(inputType: Int) {
        mEditText?.inputType = inputType
    }

    /**
     * Both the error and hint tooltips register this listener, so dismissing either recolours the
     * field by mIsError and posts TipClearToolTipEvent.
     */
    override fun onDismiss(tooltip: SimpleTooltip?) {
        if (mIsError) {
            turnTextRed()
        }
        else {
            inputIsCorrect()
        }
        RxBus.get().post(TipClearToolTipEvent())
    }

    /**
     * A modal tooltip anchored on the EditText that closes on any touch; its text is
     * mInputErrorText, shown in tvAlertText of tooltip_input_error.
     */
    private fun createWrongInputTootip(): SimpleTooltip {
        return SimpleTooltip.Builder(context)
            .anchorView(mEditText)
            .text(mInputErrorText)
            .gravity(3333333)
            .modal(true)
            .dismissOnInsideTouch(true)
            .dismissOnOutsideTouch(true)
            .arrowWidth(context.dip(12))
            .padding(0f)
            .margin(0f)
            .arrowColor(getColor(R.color.red_translucent))
            .padding(R.dimen.widget_error_padding)
            .contentView(R.layout.tooltip_input_error, R.id.tvAlertText)
            .onDismissListener(this)
            .build()
    }

    /**
     * Only a showing tooltip is dismissed; the reference is kept for reuse by inputIsWrong.
     */
    fun dismissTooltip() {
        if (mTooltip != null && mTooltip!!.isShowing) {
            mTooltip?.dismiss()
        }
    }

    /**
     * Public, and also run from onDetachedFromWindow.
     */
    fun removeListener() {
        RxBus.get().unregister(this)
        mSubscription?.unsubscribe()
        removeTooltip()
    }

    private fun removeTooltip() {
        dismissTooltip()
        mTooltip = null
    }

    /**
     * A showing error tooltip is reused rather than stacked; both branches set mIsError before
     * recolouring.
     */
    fun inputIsWrong() {
        if (mTooltip != null && mTooltip!!.isShowing) {
            mIsError = true
            turnTextRed()
        } else {
            mTooltip = createWrongInputTootip()
            mTooltip?.show()
            mIsError = true
            turnTextRed()
        }
    }

    /**
     * Paints the hint label, text and underline in edit_text_error without changing mIsError.
     */
    fun turnTextRed() {
        val tvHint = findViewById<TextView>(R.id.tvEtWidgetHint)
        tvHint.setTextColor(getColor(R.color.edit_text_error))

        if (mEditText != null) {
            mEditText!!.setTextColor(getColor(R.color.edit_text_error))
            mEditText!!.background!!.setColorFilter(
                getColor(R.color.edit_text_error),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    fun inputIsCorrect() {
        mIsError = false
        setNormalColor()
    }

    /**
     * Also resets the hint label to mHintText and dismisses the error tooltip.
     */
    fun setNormalColor() {
        val tvHint = findViewById<TextView>(R.id.tvEtWidgetHint)
        tvHint.text = mHintText
        tvHint.setTextColor(mHintColor)
        if (mEditText != null) {
            mEditText!!.setTextColor(mInputFieldColor)
            mEditText!!.background!!
                .setColorFilter(getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP)
        }
        dismissTooltip()
    }

    /**
     * Caches the text in mInputFieldText so onSaveInstanceState stores it. With no bound EditText
     * the safe call gives null, and toString turns that into the string "null".
     */
    fun getEditTextString(): String {
        val text = mEditText?.text.toString()
        mInputFieldText = text
        return text
    }
    val editTextString: String @JvmName("editTextString") get() = getEditTextString()

    fun disableEditText() {
        mEditText?.isEnabled = false
    }

    fun enableEditText() {
        mEditText?.isEnabled = true
    }

    /**
     * Reads go through getEditTextString, so they also refresh mInputFieldText.
     */
    var text: String?
        get() = getEditTextString()
        @JvmName("text") set(value) = setText(value)
    /**
     * The value is recorded in mInputFieldText first, so saved state holds it even when mEditText
     * is null.
     */
    fun setText(string: String?){
        mInputFieldText = string
        if(context.getString(R.string.locale) == "EN" && !mThaiEnglish) {
            // Filters are removed before setText so they cannot reject or change text set in code.
            // The English-only restriction and any length limit are then reinstalled.
            val lengthFilters = mEditText?.filters?.filterIsInstance<InputFilter.LengthFilter>().orEmpty()
            mEditText?.filters = emptyArray()
            mEditText?.setText(string)
            CommonServices.setInputNotThaiLanguage(mEditText)
            mEditText?.let { it.filters = it.filters + lengthFilters }
        }
        else {
            mEditText?.setText(string)
        }
    }

    /**
     * Stored so that setNormalColor and updateView restore this text rather than the XML one.
     */
    fun setHintText(string: String?){
        mHintText = string
        val tvHint = findViewById<TextView>(R.id.tvEtWidgetHint)
        tvHint.text = string
    }

    private fun getColor(id: Int): Int {
        return ContextCompat.getColor(context, id)
    }

    /**
     * Keeps the field state when the activity is destroyed
     */
    override fun onSaveInstanceState(): Parcelable? {
        // mInputFieldText is only as current as the last getEditTextString, setText or restore;
        // typed text is not read here.
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState!!)

        savedState.hintText = mHintText
        savedState.inputFieldText = mInputFieldText
        savedState.inputErrorText = mInputErrorText
        savedState.hintColor = mHintColor
        savedState.hintIcon = mHintIcon
        savedState.inputFieldColor = mInputFieldColor
        savedState.inputType = mInputType
        savedState.isError = mIsError

        return savedState
    }

    /**
     * A state of another type goes to super unchanged. updateView repaints normal colours, so the
     * restored mIsError shows only when onDismiss next reads it.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)

        mHintText = state.hintText
        mInputFieldText = state.inputFieldText
        mHintColor = state.hintColor
        mHintIcon = state.hintIcon
        mInputFieldColor = state.inputFieldColor
        mInputType = state.inputType
        mIsError = state.isError

        updateView()
    }

    /**
     * Fields are written and read in the same order; a new field must sit at the same position in
     * writeToParcel and in the Parcel constructor.
     */
    private class SavedState : BaseSavedState {

        internal var hintText: String? = ""
        internal var inputFieldText: String? = ""
        internal var inputErrorText: String? = ""
        internal var hintColor: Int = 0
        internal var hintIcon: Int = 0
        internal var inputFieldColor: Int = 0
        internal var inputType: Int = 0
        internal var isError = false

        constructor(superState: Parcelable) : super(superState)

        private constructor(inside: Parcel) : super(inside) {
            hintText = inside.readString()
            inputFieldText = inside.readString()
            inputErrorText = inside.readString()
            hintColor = inside.readInt()
            hintIcon = inside.readInt()
            inputFieldColor = inside.readInt()
            inputType = inside.readInt()
            // The flag is stored as 1 or 0, so any other value reads as false.
            isError = inside.readInt() == 1
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)

            out.writeString(hintText)
            out.writeString(inputFieldText)
            out.writeString(inputErrorText)
            out.writeInt(hintColor)
            out.writeInt(hintIcon)
            out.writeInt(inputFieldColor)
            out.writeInt(inputType)
            out.writeInt(if (isError) 1 else 0)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {

                override fun createFromParcel(inside: Parcel): SavedState {
                    return SavedState(inside)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Only text that passes isValid is set: filters are cleared so they cannot reject it, then
     * editTextFilter alone is installed. Failing text leaves the field unchanged;
     * setInputNotThaiLanguage runs either way. mInputFieldText is not updated.
     */
    fun setAutoFillForTaInter(string: String) {
        if (isValid(string)) {
            mEditText?.filters = emptyArray()
            mEditText?.setText(string)
            mEditText?.setFilters(arrayOf(editTextFilter))
        }
        CommonServices.setInputNotThaiLanguage(mEditText)
    }

    /**
     * Under the EN locale this behaves like setAutoFillForTaInter. Elsewhere the text is set
     * through the current filters, so a LengthFilter can shorten it.
     */
    fun setAutoFill(string: String) {
        if (resources.getString(R.string.locale).equals("EN")) {
            if (isValid(string)) {
                mEditText?.setFilters(arrayOfNulls<InputFilter?>(0))
                mEditText?.setText(string)
                mEditText?.setFilters(arrayOf(editTextFilter))
            }
            CommonServices.setInputNotThaiLanguage(mEditText)
        } else {
            mEditText?.setText(string)
        }
    }

    // True when every character of s appears in the digitEnglish resource
    fun isValid(s: String): Boolean {
        // Empty s skips the loop and returns true; ignoreCase lets "A" pass when only "a" is
        // listed. The resource is fetched again for each character.
        for (char_ in s.indices) {
            if (!resources.getString(R.string.digitEnglish).contains(s[char_], ignoreCase = true)) {
                return false
            }
        }
        return true
    }

    /**
     * Built like the error tooltip but with hintForTooltip text, a hint_background arrow and the
     * tooltip_input_hint layout; since this view is its dismiss listener, closing it also
     * recolours the field.
     */
    private fun createHintInputTootip(): SimpleTooltip {
        return SimpleTooltip.Builder(context)
            .anchorView(mEditText)
            .text(hintForTooltip)
            .gravity(3333333)
            .modal(true)
            .dismissOnInsideTouch(true)
            .dismissOnOutsideTouch(true)
            .arrowWidth(context.dip(12))
            .padding(0f)
            .margin(0f)
            .arrowColor(getColor(R.color.hint_background))
            .padding(R.dimen.widget_error_padding)
            .contentView(R.layout.tooltip_input_hint, R.id.tvAlertText)
            .onDismissListener(this)
            .build()
    }

    fun dismissHintTooltip() {
        if (mHintTooltip != null && mHintTooltip!!.isShowing) {
            mHintTooltip?.dismiss()
            showHint = false
        }
    }

    /**
     * Does nothing while a hint tooltip is showing; otherwise it builds a new one.
     */
    fun showHintTooltip() {
        if (mHintTooltip != null && mHintTooltip!!.isShowing) {
            return
        } else {
            mHintTooltip = createHintInputTootip()
            mHintTooltip?.show()
            showHint = true
        }
    }

    /**
     * Changes only the star label; the required field read by updateView is left as it was.
     */
    fun setRequired(required : Boolean) {
        if (required) {
            val tvStar = findViewById<TextView>(R.id.starTV)
            tvStar.text = "*"
        }
        else {
            val tvStar = findViewById<TextView>(R.id.starTV)
            tvStar.text = ""
        }
    }

    /**
     * GONE also frees the button's space in the layout.
     */
    fun setShowHintBtn(show : Boolean) {
        if (show) {
            val btn = findViewById<ImageButton>(R.id.hintBtn)
            btn.visibility = View.VISIBLE
        }
        else {
           val btn = findViewById<ImageButton>(R.id.hintBtn)
            btn.visibility = View.GONE
        }
    }

    /**
     * inflate with this as root returns this view, so the lookup searches the inflated children;
     * the layout must hold etEtWidgetEditText as an EditText or the cast fails.
     */
    private fun bindView(view: View?) {

        this.mEditText = view?.let { it.findViewById<View>(R.id.etEtWidgetEditText) as EditText }
    }
}
