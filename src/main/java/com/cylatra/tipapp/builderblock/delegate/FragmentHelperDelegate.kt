/*
 * Shows fragments in one container view through a FragmentManager and tags each transaction with
 * the fragment's simple class name. Add operations record the swap on the back stack so that back
 * navigation can undo it. Replace operations first empty the back stack and then swap without
 * recording anything. A back press pops one entry while more than one remains and otherwise
 * finishes the activity. A container id of -1 marks the delegate as unbound, and the transaction
 * builders and getCurrentFragment throw in that state; a null manager fails at the !! operators.
 */
package com.cylatra.tipapp.builderblock.delegate

import android.app.Activity
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.cylatra.tipapp.R

class FragmentHelperDelegate(
    private var supportFragmentManager: FragmentManager?,
    private var containerLayoutRes: Int
) {
    /**
     * Raises NullPointerException when the container id is -1, the value that means the delegate
     * is not bound.
     */
    private fun throwNullIfNotBind() {
        if (containerLayoutRes == -1) {
            throw(NullPointerException("bind() first."))
        }
    }

    private fun getFragmentTransaction(fragment: Fragment): FragmentTransaction {
        throwNullIfNotBind()
        // Sets the enter, exit, pop-enter and pop-exit animations and then replaces whatever is in
        // the container. The tag is the simple class name that contain() matches against.
        return supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(
                R.anim.slide_from_left,
                R.anim.slide_from_right,
                R.anim.fragment_pop_enter,
                R.anim.fragment_pop_exit
            )!!.replace(
                containerLayoutRes,
                fragment,
                fragment.javaClass.simpleName
            )
    }

    private fun getFragmentTransactionNoAnimations(fragment: Fragment): FragmentTransaction {
        throwNullIfNotBind()
        // The same replace as above, but without animations.
        return supportFragmentManager?.beginTransaction()!!.replace(
                containerLayoutRes,
                fragment,
                fragment.javaClass.simpleName
            )
    }

    fun getCurrentFragment(): Fragment? {
        throwNullIfNotBind()
        return getVisibleFragment()
    }

    /**
     * Returns the first visible fragment in the manager's list order, or null when none is visible
     * or the manager is null.
     */
    private fun getVisibleFragment(): Fragment? {
        val fragments = supportFragmentManager?.fragments
        if (fragments != null) {
            for (fragment in fragments) {
                if (fragment != null && fragment.isVisible) return fragment
            }
        }
        return null
    }

    fun handleBackButton(activity: Activity) {
        Log.d(this::class.java.simpleName, "handleBackButton: count " + supportFragmentManager?.backStackEntryCount)
        // With two entries a back press pops to one. With one or zero entries the activity
        // finishes instead, so back never pops the bottom entry.
        if (supportFragmentManager!!.backStackEntryCount > 1) {
            supportFragmentManager!!.popBackStack()
        } else {
            activity.finish()
        }
    }

    fun contain(tag: String): Boolean {
        if (supportFragmentManager!!.fragments == null) return false
        // Reports a match only when the back stack holds more than one entry, so with one or zero
        // entries it returns false even if a fragment with that tag is present.
        if (supportFragmentManager!!.backStackEntryCount > 1) {
            return supportFragmentManager!!.fragments.filterNotNull().any { it.javaClass.simpleName == tag }
        }
        return false
    }

    fun printFragmentLog() {

        if (supportFragmentManager!!.backStackEntryCount > 0) {
            Log.d("TRUST", String.format("backstack count %s", supportFragmentManager!!.backStackEntryCount))
        }

        if (supportFragmentManager!!.fragments == null) return
        if (supportFragmentManager!!.fragments.size > 0) {
            Log.d("TRUST", String.format("fragment count %s", supportFragmentManager!!.fragments.size))
            supportFragmentManager!!.fragments.map {
                Log.d("TRUST", if (it != null) "class is " + it.javaClass.simpleName else " null fragment")
            }
        }
    }

    fun clearBackStackTo(index: Int) {
        printFragmentLog()
        // Pops inclusively and synchronously. For example, with 3 entries and index 1, entries 1
        // and 2 are removed and one entry is left. The index must lie within the back stack.
        supportFragmentManager
            ?.popBackStackImmediate(
                supportFragmentManager?.getBackStackEntryAt(index)!!.id,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        printFragmentLog()
    }

    fun clearAllBackStacks() {
        // Popping from entry 0 inclusive empties the stack. The call is skipped when the stack is
        // already empty, because there is then no entry 0 to read.
        if (supportFragmentManager!!.backStackEntryCount > 0) clearBackStackTo(0)
    }

    fun addToActivity(fragment: Fragment) {
        val tag = fragment.javaClass.simpleName

        Log.d("TRUSt", String.format("add to %s", tag))
        // Recording the transaction under the class name lets back presses and clearBackStackTo
        // undo it.
        getFragmentTransaction(fragment).addToBackStack(tag).commit()
    }

    fun replaceToActivity(fragment: Fragment) {
        val tag = fragment.javaClass.simpleName

        // The stack is emptied first and this swap is not recorded, so the new fragment becomes
        // the bottom screen and a back press from it finishes the activity.
        clearAllBackStacks()
        Log.d("TRUSt", String.format("replace to %s", tag))
        getFragmentTransaction(fragment).commit()
    }

    fun replaceToActivityNoAnimations(fragment: Fragment) {
        val tag = fragment.javaClass.simpleName

        clearAllBackStacks()
        Log.d("TRUSt", String.format("replace to %s", tag))
        getFragmentTransactionNoAnimations(fragment).commit()
    }
}
