/*
 * Holds the publish screen's selection as three mutually exclusive kinds: a list of chosen items,
 * a single model, or a text. Making the list non-empty, or setting the model or the text to
 * non-null, clears the other two. Each kind is published through its own LiveData, and screens
 * observe it with a LifecycleOwner. The setters write LiveData values directly, so they must run
 * on the main thread.
 */
package com.evsaria.android.module.publish.viewmodel

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import com.evsaria.android.i_chooser.IChooserModel
import com.evsaria.android.module.publish.utils.ObservableArrayList
import com.evsaria.android.module.publish.utils.ObservableListener

class PublishViewModel : ViewModel() {
    private val listLiveData = MutableLiveData<ObservableArrayList<IChooserModel>>()

    /**
     * Each change the list reports is pushed to listLiveData. A non-empty list clears the model
     * and the text.
     */
    val selectedList = ObservableArrayList<IChooserModel>().apply {
        registerListener(object : ObservableListener<ObservableArrayList<IChooserModel>> {
            override fun onChanged(sender: ObservableArrayList<IChooserModel>) {
                if (sender.isNotEmpty()) {
                    // These null checks avoid publishing a redundant null to observers that
                    // already hold null.
                    if (selectedModel != null) {
                        selectedModel = null
                    }
                    if (selectedText != null) {
                        selectedText = null
                    }
                }

                listLiveData.value = sender
            }
        })
    }

    fun observeList(owner: LifecycleOwner, observer: Observer<ObservableArrayList<IChooserModel>>) {
        listLiveData.observe(owner, observer)
    }

    /**
     * Setting a non-null value clears the list and the text before publishing it. For example,
     * setting a model while a text is shown publishes null to text observers, then the model.
     * Setting null only publishes null and leaves the other selections as they are.
     */
    var selectedModel: IChooserModel?
        set(value) {
            if (value != null) {
                selectedList.clear()
                if (selectedText != null) {
                    selectedText = null
                }
            }
            selectedModelLiveData.value = value
        }
        get() = selectedModelLiveData.value

    /**
     * This is declared after the property that reads it. That works because the accessors have no
     * backing field and run only after construction.
     */
    private val selectedModelLiveData = MutableLiveData<IChooserModel>()
    fun observeSelectedModel(owner: LifecycleOwner, observer: Observer<IChooserModel?>) {
        selectedModelLiveData.observe(owner, observer)
    }

    var selectedText: String?
        set(value) {
            if (value != null) {
                selectedList.clear()
                if (selectedModel != null) {
                    selectedModel = null
                }
            }
            selectedTextLiveData.value = value
        }
        get() = selectedTextLiveData.value

    private val selectedTextLiveData = MutableLiveData<String>()
    fun observeSelectedText(owner: LifecycleOwner, observer: Observer<String?>) {
        selectedTextLiveData.observe(owner, observer)
    }
}
