/*
 * Callbacks ObservableArrayList sends after mutations; each has an empty default, so implementers
 * override only what they need.
 */
package com.evsaria.android.module.publish.utils

interface ObservableListener<in T : ObservableArrayList<*>> {

    fun onChanged(sender: T) {}

    fun onItemChanged(sender: T, startIndex: Int, count: Int) {}

    fun onItemAdded(sender: T, startIndex: Int, count: Int) {}

    fun onItemRemoved(sender: T, startIndex: Int, count: Int) {}
}
