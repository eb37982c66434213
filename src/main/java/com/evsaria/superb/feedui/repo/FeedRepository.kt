/*
 * Keeps follow state for tags and users in step with the user-center service, notifies registered
 * listeners, and loads the feed's category tabs. followTag and followUser answer at once when the
 * model already has the requested state. Otherwise they pass a private callback to the service,
 * which updates the model, notifies every listener and then forwards the result. loadCategories
 * fetches the list over HTTP, filters it and caches it as JSON in FeedSettings.
 * loadCategoriesWithDefaults reads that cache and falls back to three built-in tabs.
 */
package com.evsaria.superb.feedui.repo

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.ss.android.socialbase.basenetwork.HttpClient
import com.evsaria.android.base.model.UserProfileModel
import com.evsaria.android.mi.feed.repo.FeedItemRepo
import com.evsaria.android.mi.usercenter.ResultCallback
import com.evsaria.android.mi.usercenter.UserCenterService
import com.evsaria.android.mi.usercenter.model.UserInfo
import com.evsaria.android.shell.ServiceLocator
import com.evsaria.android.shell.network.FeedNetworkHelper
import com.evsaria.android.utils.ApiResult
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.android.utils.json.GsonResultParser
import com.evsaria.common.utility.Logger
import com.evsaria.superb.feedui.R
import com.evsaria.superb.feedui.repo.bean.CategoryItem
import com.evsaria.superb.feedui.repo.bean.CategoryListModel
import com.evsaria.superb.feedui.util.FeedSettings

object FeedRepository {
    /**
     * Gives Java callers a FeedRepository.instance field that refers to this object.
     */
    @JvmField val instance = this

    private val TAG: String = FeedRepository::class.java.simpleName
    /**
     * Each key maps to a non-empty list, because the remove methods drop a key once its list
     * empties. Adding the same listener twice stores it twice.
     */
    private val tagListeners = HashMap<String, ArrayList<TagListener>>()
    private val userListeners = HashMap<String, ArrayList<UserListener>>()

    fun addTagListener(key: String, listener: TagListener) {
        var list = tagListeners[key]
        if (list != null) {
            list.add(listener)
        } else {
            tagListeners[key] = arrayListOf(listener)
        }
    }

    fun removeTagListener(key: String, listener: TagListener) {
        tagListeners[key]?.remove(listener)
        if (tagListeners[key]?.isEmpty() == true) {
            tagListeners.remove(key)
        }
    }

    fun addUserListener(key: String, listener: UserListener) {
        var list = userListeners[key]
        if (list != null) {
            list.add(listener)
        } else {
            userListeners[key] = arrayListOf(listener)
        }
    }

    fun removeUserListener(key: String, listener: UserListener) {
        userListeners[key]?.remove(listener)
        if (userListeners[key]?.isEmpty() == true) {
            userListeners.remove(key)
        }
    }

    /**
     * Returns false, without calling back, when UserCenterService is not registered or the model
     * has no hashtag. True means the request was either answered at once or handed to the service.
     */
    fun followTag(tagModel: UserProfileModel, follow: Boolean, callback: ResultCallback<Void>?): Boolean {
        val userCenterService = ServiceLocator.getInstance().getService(UserCenterService::class.java) ?: return false
        val hashtag = tagModel.baseHashtag ?: return false
        val hashtagId = hashtag.hashtagId
        // If the model is already in the requested state, the caller gets an immediate success
        // with a null body and no listener is notified.
        if (tagModel.isFollow == follow) {
            callback?.onResult(ApiResult.success("", null))
        } else {
            val followCallback = FeedRepository.TagFollowCallback(tagModel, follow, callback)
            // A follow calls loadUserFeed and an unfollow calls loadFollowing, each with 2 and the
            // hashtag id. followUser makes the same calls with 1 and the user id.
            if (follow) {
                userCenterService.loadUserFeed(2, hashtagId, followCallback)
            } else {
                userCenterService.loadFollowing(2, hashtagId, followCallback)
            }
        }
        return true
    }

    private fun dispatchTagChange(tagModel: UserProfileModel) {
        // Every listener under every key is notified, whatever key it was registered under. A
        // listener that adds or removes listeners during this loop changes a collection being
        // iterated, which can throw ConcurrentModificationException.
        for (listeners in tagListeners.values) {
            for (listener in listeners) {
                listener.onTagChanged(tagModel)
            }
        }
    }

    /**
     * Same contract as followTag, keyed by the user's id. It returns false only when
     * UserCenterService is missing.
     */
    fun followUser(userInfo: UserInfo, follow: Boolean, callback: ResultCallback<Void>?): Boolean {
        val userCenterService = ServiceLocator.getInstance().getService(UserCenterService::class.java) ?: return false
        if (userInfo.isFollowing == follow) {
            callback?.onResult(ApiResult.success("", null))
        } else {
            val followCallback = FeedRepository.UserFollowCallback(userInfo, follow, callback)
            if (follow) {
                userCenterService.loadUserFeed(1, userInfo.id, followCallback)
            } else {
                userCenterService.loadFollowing(1, userInfo.id, followCallback)
            }
        }
        return true
    }

    private fun dispatchUserChange(info: UserInfo) {
        for (listeners in userListeners.values) {
            for (listener in listeners) {
                listener.onUserChanged(info)
            }
        }
    }

    fun requestFeedRefresh(cellId: Long) {
        TaskExecutor.getInstance().execute(FeedRepository.RequestFeedRefreshTask(cellId))
    }

    fun loadCategories(): ApiResult<CategoryListModel> {
        // A null response from doGet becomes a network-error result, so this method never returns
        // null.
        var result: ApiResult<CategoryListModel> = FeedNetworkHelper.doGet(
            GsonResultParser(
                CategoryListModel::class.java),
            HttpClient.create(FeedChannelUrls.INSTANCE.channelListUrl)) ?: ApiResult.networkError()
        // Filtering happens before caching, so the stored JSON holds no invalid or repeated tabs.
        removeDuplicateCategories(result)
        if (result.isSuccess()) {
            val model = result.data
            if (model != null) {
                val categoryItems = model.getCategoryItems()
                // A failed or empty response leaves the previously cached list untouched.
                if (categoryItems != null && !categoryItems.isEmpty()) {
                    FeedSettings.setCategoryJson(Gson().toJson(result.data))
                }
            }
        }
        return result
    }

    fun loadCategoriesWithDefaults(context: Context?): ApiResult<CategoryListModel> {
        val categoryJson: String? = FeedSettings.getCategoryJson().takeIf { !TextUtils.isEmpty(it) }
        if (categoryJson != null) {
            try {
                // The cached JSON is wrapped in a success result, so it passes through the same
                // filter as a network response.
                val result: ApiResult<CategoryListModel> = ApiResult.success("", Gson().fromJson<CategoryListModel>(categoryJson, CategoryListModel().javaClass))
                removeDuplicateCategories(result)
                val model = result.data
                if (model != null) {
                    val categoryItems = model.getCategoryItems()
                    if (categoryItems != null && !categoryItems.isEmpty()) {
                        // If filtering leaves no items, or parsing throws, control falls through
                        // to the built-in defaults.
                        return result
                    }
                }
            } catch (e: Exception) {
                Logger.e(TAG, "failed to local category list setting, e=" + e)
            }

        }
        // The defaults are list types 1, 4 and 5 with event names feed, video and image_text.
        // Without a Context, their names fall back to the hardcoded literals.
        val model = CategoryListModel()
        val item = CategoryItem()
        item.setListType(1)
        item.setListName(
            context?.getString(R.string.feedui_list_name_explore) ?: "推荐")
        item.setEventName("feed")
        val item1 = CategoryItem()
        item1.setListType(4)
        item1.setListName(
            context?.getString(R.string.feedui_list_name_video) ?: "视频")
        item1.setEventName("video")
        val item2 = CategoryItem()
        item2.setListType(5)
        item2.setListName(
            context?.getString(R.string.feedui_list_name_note) ?: "图文")
        item2.setEventName("image_text")
        val items = arrayOf(item, item1, item2)
        model.setCategoryItems(arrayListOf(*items))
        return ApiResult.success("", model)
    }

    // Keeps only valid items, dropping those whose list type was already seen
    private fun removeDuplicateCategories(result: ApiResult<CategoryListModel>) {
        if (result.isSuccess()) {
            val model = result.data
            if (model != null) {
                val categoryItems = model.getCategoryItems()
                if (categoryItems != null) {
                    val list = ArrayList<CategoryItem>(categoryItems.size)
                    for (item in categoryItems) {
                        // An item is kept only if its list type is non-zero and its name and event
                        // name are non-empty. The first item of each list type wins and order is
                        // preserved. For example, types [1, 4, 1, 0] become [1, 4]: the 0 is
                        // invalid and the second 1 is a repeat.
                        if (item.getListType() != 0 && !TextUtils.isEmpty(item.getListName()) && !TextUtils.isEmpty(item.getEventName())) {
                            var duplicate = false
                            for (keptItem in list) {
                                if (item.getListType() == keptItem.getListType()) {
                                    duplicate = true
                                    break
                                }
                            }
                            if (!duplicate) {
                                list.add(item)
                            }
                        }
                    }
                    val model1 = result.data
                    if (model1 != null) {
                        // The model is changed in place, so the caller's result object carries the
                        // filtered list. A failed result or a null item list is left as it is.
                        model1.setCategoryItems(list)
                    }
                }
            }
        }
    }

    interface TagListener {
        fun onTagChanged(tagModel: UserProfileModel)
    }

    interface UserListener {
        fun onUserChanged(info: UserInfo)
    }

    private class RequestFeedRefreshTask(private val cellId: Long) : Runnable {
        override fun run() {
            val feedItemRepo = ServiceLocator.getInstance().getService(FeedItemRepo::class.java)
            if (feedItemRepo != null) {
                feedItemRepo.isCellHidden(this.cellId)
            }
        }
    }

    private class TagFollowCallback internal constructor(
        private val tagModel: UserProfileModel,
        private val follow: Boolean,
        private val callback: ResultCallback<Void>?
    ) : ResultCallback<Void> {
        override fun onResult(result: ApiResult<Void>?) {
            // On success, the follow flag and follower count change before listeners are told. For
            // example, 10 followers become 11 on a follow or 9 on an unfollow. A null or failed
            // result changes nothing.
            if (result != null && result.isSuccess) {
                tagModel.isFollow = follow
                tagModel.followersNum = tagModel.followersNum + (if (this.follow) 1 else -1)
                FeedRepository.dispatchTagChange(this.tagModel)
            }
            // The caller's callback receives every result, including null and failures, after any
            // listener dispatch.
            this.callback?.onResult(result)
        }
    }

    private class UserFollowCallback internal constructor(
        private val userInfo: UserInfo,
        private val follow: Boolean,
        private val callback: ResultCallback<Void>?
    ) : ResultCallback<Void> {
        override fun onResult(result: ApiResult<Void>?) {
            if (result != null && result.isSuccess) {
                userInfo.setFollowing(follow)
                // Mirrors TagFollowCallback for a UserInfo: 10 followers become 11 on a successful
                // follow.
                userInfo.followersCount = userInfo.followersCount + (if (this.follow) 1 else -1)
                FeedRepository.dispatchUserChange(this.userInfo)
            }
            this.callback?.onResult(result)
        }
    }
}
