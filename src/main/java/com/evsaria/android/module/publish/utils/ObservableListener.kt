package com.evsaria.android.module.publish.utils

/**
 * Every callback defaults to a no-op, so subclasses override only the ones they need.
 */
abstract class ObservableListener<in T : ObservableArrayList<*>> {

    open fun onChanged(sender: T) {}

    open fun onItemChanged(sender: T, startIndex: Int, count: Int) {}

    open fun onItemAdded(sender: T, startIndex: Int, count: Int) {}

    open fun onItemRemoved(sender: T, startIndex: Int, count: Int) {}
}
