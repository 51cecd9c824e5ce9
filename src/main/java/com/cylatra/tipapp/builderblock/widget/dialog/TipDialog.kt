/*
 * Tracks one app dialog at a time through a shared singleton. Each show method dismisses the
 * tracked dialog, builds a new loading or alert dialog, stores it in `dialog` and shows it under a
 * fragment tag. The shorter showSimpleDialog and showChoiceDialog overloads fill in a null Bundle,
 * the default tag, or both, and then delegate to the full overload. The object registers itself as
 * each alert dialog's dismiss listener so that `dialog` is cleared on dismissal. The retain
 * methods reattach click listeners to a dialog that the FragmentManager holds under a tag.
 */
package com.cylatra.tipapp.builderblock.widget.dialog

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.cylatra.tipapp.builderblock.widget.dialog.listener.ChoiceDialogClickListener
import com.cylatra.tipapp.builderblock.widget.dialog.listener.DialogDismissListener
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener
import org.jetbrains.anko.AnkoLogger

object TipDialog : DialogDismissListener, AnkoLogger {

    /**
     * The dialog most recently shown by any show method. It becomes null after dismissDialog, or
     * after an alert dialog reports its dismissal. Only one reference is kept, so a new show call
     * replaces it.
     */
    private var dialog: DialogFragment? = null
    /**
     * Default fragment tag used when callers pass no tag; isDialogShowing(fragmentManager) also
     * searches for this tag.
     */
    private var TAG_DIALOG = "tag_dialog"

    /*
    **************************************************
     *          Public Methods
     **************************************************
    */

    fun showLoadingDialog(fragmentManager: FragmentManager) {
        // Closes the previously tracked dialog before its reference is overwritten, so that dialog
        // is not left on screen untracked.
        dismissDialog()
        // Unlike the alert dialogs, no dismiss listener is set here, so this reference is cleared
        // only through dismissDialog.
        dialog =
            TipLoadingDialog.Builder()
                .build() as DialogFragment
        dialog!!.show(fragmentManager, TAG_DIALOG)
    }

    /**
     * Show simple dialog by using default tag for retaining state.
     * This function assumes that you will use 1 dialog at a time only.**/
    @Suppress("unused")
    fun showSimpleDialog(
        fragmentManager: FragmentManager?,
        title: String,
        message: String,
        neutral: String,
        listener: SimpleDialogClickListener
    ) {

        // A null fragmentManager makes this call do nothing: no dialog is dismissed and none is
        // shown.
        fragmentManager?.let {
            showSimpleDialog(it, title, message, neutral, null, TAG_DIALOG, listener)
        }
    }

    /**
     * Show simple dialog by using custom tag for retaining state when you need to use more than 1 dialog
     * at the time.**/
    fun showSimpleDialog(
        fragmentManager: FragmentManager,
        title: String,
        message: String,
        neutral: String,
        tag: String,
        listener: SimpleDialogClickListener
    ) {
        showSimpleDialog(fragmentManager, title, message, neutral, null, tag, listener)
    }

    fun showSimpleDialog(
        fragmentManager: FragmentManager,
        title: String,
        message: String,
        neutral: String,
        data: Bundle,
        listener: SimpleDialogClickListener
    ) {

        showSimpleDialog(
            fragmentManager,
            title,
            message,
            neutral,
            data,
            TAG_DIALOG,
            listener
        )
    }

    fun showSimpleDialog(
        fragmentManager: FragmentManager,
        title: String,
        message: String,
        neutral: String,
        data: Bundle?,
        tag: String,
        listener: SimpleDialogClickListener
    ) {

        // This is the same replace step as in the other show methods. A previous dialog that is
        // not added is neither dismissed nor forgotten here; see dismissDialog.
        dismissDialog()

        // setDialogDismissListener(this) makes the alert dialog call onDialogDismiss below, which
        // clears `dialog` when the user closes it.
        dialog = TipAlertDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setSimpleDialog(neutral, listener)
            .setDialogDismissListener(this)
            .setData(data)
            .build() as DialogFragment

        // isDialogShowing(fragmentManager, tag) and the retain methods later search for the tag
        // passed here. The default overloads pass TAG_DIALOG.
        dialog!!.show(fragmentManager, tag)
    }

    /**
     * Show choice dialog using default tag.**/
    fun showChoiceDialog(
        fragmentManager: FragmentManager,
        title: String,
        message: String,
        positive: String,
        negative: String,
        listener: ChoiceDialogClickListener
    ) {

        showChoiceDialog(
            fragmentManager,
            title,
            message,
            positive,
            negative,
            null,
            TAG_DIALOG, listener
        )
    }

    /**
     * Show choice dialog using custom tag.**/
    fun showChoiceDialog(
        fragmentManager: FragmentManager,
        title: String,
        message: String,
        positive: String,
        negative: String,
        tag: String,
        listener: ChoiceDialogClickListener
    ) {

        showChoiceDialog(
            fragmentManager, title, message, positive, negative, null,
            tag, listener
        )
    }

    fun showChoiceDialog(
        fragmentManager: FragmentManager,
        title: String,
        message: String,
        positive: String,
        negative: String,
        data: Bundle,
        listener: ChoiceDialogClickListener
    ) {

        showChoiceDialog(
            fragmentManager,
            title,
            message,
            positive,
            negative,
            data,
            TAG_DIALOG,
            listener
        )
    }

    fun showChoiceDialog(
        fragmentManager: FragmentManager,
        title: String,
        message: String,
        positive: String,
        negative: String,
        data: Bundle?,
        tag: String,
        listener: ChoiceDialogClickListener
    ) {

        dismissDialog()

            // Built like the simple variant, except that setChoiceDialog supplies positive and
            // negative labels with a ChoiceDialogClickListener.
            dialog = TipAlertDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setChoiceDialog(positive, negative, listener)
                .setDialogDismissListener(this)
                .setData(data)
                .build() as DialogFragment

            dialog!!.show(fragmentManager, tag)

    }

    fun isDialogShowing(fragmentManager: FragmentManager): Boolean {
        // True only if a dialog is tracked and some fragment is registered under the default tag.
        // For example, after showChoiceDialog(..., "confirm", ...) this returns false unless
        // another fragment holds TAG_DIALOG.
        return this.dialog != null && fragmentManager.findFragmentByTag(TAG_DIALOG) != null
    }

    fun isDialogShowing(fragmentManager: FragmentManager, tag: String): Boolean {
        // Both conditions are checked, but the tracked reference and the fragment found under tag
        // need not be the same dialog.
        return this.dialog != null && fragmentManager.findFragmentByTag(tag) != null
    }

    fun dismissDialog() {
        // The isAdded check guards dismiss(), which depends on the fragment being attached to a
        // FragmentManager. If the dialog is not added, nothing happens and the reference is kept.
        if (dialog != null && dialog!!.isAdded) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    /*
    **************************************************
     *          DialogDismissListener Methods
     **************************************************
    */
    override fun onDialogDismiss() {
        // Called by the alert dialog on dismissal. Clearing the reference makes isDialogShowing
        // return false and makes the next dismissDialog do nothing.
        dialog?.let { dialog = null }
    }

    /*
    **************************************************
     *          Utility Methods
     **************************************************
    */
    fun retainChoiceDialogStateIfAvailable(
        fragmentManager: FragmentManager,
        tag: String,
        listener: ChoiceDialogClickListener
    ) {

        // Looks up a dialog the FragmentManager may have recreated under tag, for example after
        // rotation, so that the current caller's listener can be attached. A missing fragment or a
        // fragment of another type is ignored. The found dialog is not stored in `dialog`.
        val fragment = fragmentManager.findFragmentByTag(tag)

        // If fragment is available, attach "listener" to it

        if (fragment is TipAlertDialog) {
            val alertDialog = fragment
            // Only a dialog in choice mode takes a ChoiceDialogClickListener; a simple-mode dialog
            // under the same tag is left unchanged.
            if (alertDialog.isChoiceMode) {
                alertDialog.setChoiceDialogClickListener(listener)
            }
        }
    }

    fun retainSimpleDialogStateIfAvailable(
        fragmentManager: FragmentManager,
        tag: String,
        listener: SimpleDialogClickListener
    ) {

        val fragment = fragmentManager.findFragmentByTag(tag)

        // If fragment is available, attach "listener" to it
        if (fragment is TipAlertDialog) {
            // Mirrors the choice case: only a dialog in simple mode receives the neutral-button
            // listener.
            if (fragment.isSimpleMode) {
                fragment.setSimpleDialogClickListener(listener)
            }
        }
    }
}
