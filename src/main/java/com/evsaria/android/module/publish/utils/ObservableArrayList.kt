/*
 * Wraps ArrayList so that add, addAll, set, removeAt, remove and clear report to registered
 * listeners which index range changed. Each of these mutations calls one private notify method
 * after the underlying list has already changed, so listeners see the new contents. That method
 * walks the listener list and gives each listener the specific onItemAdded, onItemRemoved or
 * onItemChanged callback with start index and count, followed by onChanged.
 */
package com.evsaria.android.module.publish.utils

class ObservableArrayList<T> : ArrayList<T>() {

    private val listeners = ArrayList<ObservableListener<ObservableArrayList<T>>>()

    override fun add(element: T): Boolean {
        val addResult = super.add(element)
        // The element was appended, so its index is size - 1 after insertion; adding to a 3-item
        // list reports (3, 1).
        notifyAdd(size - 1, 1)
        return addResult
    }

    override fun add(index: Int, element: T) {
        super.add(index, element)
        notifyAdd(index, 1)
    }

    override fun addAll(elements: Collection<T>): Boolean {
        // The size before insertion is the start of the appended block; adding 2 items to a 5-item
        // list reports (5, 2). An empty collection returns false and notifies no one.
        val originSize = size
        val addAllResult = super.addAll(elements)
        if (addAllResult) {
            notifyAdd(originSize, size - originSize)
        }
        return addAllResult
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        val addAllResult = super.addAll(index, elements)
        if (addAllResult) {
            notifyAdd(index, elements.size)
        }
        return addAllResult
    }

    override fun clear() {
        val originSize = size
        super.clear()
        // Clearing an already empty list sends no notification.
        if (originSize != 0) {
            notifyRemove(0, originSize)
        }
    }

    override fun removeAt(index: Int): T {
        val removeResult = super.removeAt(index)
        notifyRemove(index, 1)
        return removeResult
    }

    override fun remove(element: T): Boolean {
        val index = indexOf(element)
        if (index >= 0) {
            // Delegates to removeAt so the removal is reported exactly once; only the first equal
            // element is removed.
            removeAt(index)
            return true
        }
        return false
    }

    override fun set(index: Int, element: T): T {
        val setResult = super.set(index, element)
        // A replacement is reported as a change of one item, not as a removal plus an addition.
        notifyChange(index, 1)
        return setResult
    }

    private fun notifyChange(startIndex: Int, count: Int) {
        for (observableListener in listeners) {
            observableListener.onItemChanged(this, startIndex, count)
            observableListener.onChanged(this)
        }
    }

    private fun notifyAdd(startIndex: Int, count: Int) {
        for (observableListener in listeners) {
            observableListener.onItemAdded(this, startIndex, count)
            observableListener.onChanged(this)
        }
    }

    private fun notifyRemove(startIndex: Int, count: Int) {
        for (observableListener in listeners) {
            observableListener.onItemRemoved(this, startIndex, count)
            observableListener.onChanged(this)
        }
    }

    @Synchronized
    fun registerListener(listener: ObservableListener<ObservableArrayList<T>>){
        listeners.add(listener)
    }

    @Synchronized
    fun unregisterListener(listener: ObservableListener<ObservableArrayList<T>>){
        listeners.remove(listener)
    }


}
