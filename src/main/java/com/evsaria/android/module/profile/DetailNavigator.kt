/*
 * Shows item detail screens and manages the fragments around them, looking up DetailService and
 * FeedItemRepo through ServiceLocator on each call. showDetailInContainer places the detail
 * fragment under the tag "detail_fragment", which removeDetailFragment later finds by that tag.
 * setMainFragmentVisible hides or shows the main fragment and passes the same flag to it when it
 * supports pausing.
 */
package com.evsaria.android.module.profile

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.evsaria.android.i_detail.DetailService
import com.evsaria.android.mi.feed.repo.FeedItemRepo
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell
import com.evsaria.android.shell.ServiceLocator
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPersistence
import com.evsaria.superb.video.playback.VideoPlayerManager

object DetailNavigator {

    fun showDetailInContainer(
        activity: FragmentActivity,
        containerId: Int,
        detailBundle: Bundle,
        itemId: Long
    ): Boolean {
        // Returns false without touching fragments when either service is missing, or when the
        // cached cell for itemId is absent or not an ItemFeedCell.
        val detailService = ServiceLocator.getInstance().getService(DetailService::class.java)
        if (detailService != null) {
            val feedRepo = ServiceLocator.getInstance().getService(FeedItemRepo::class.java)
            if (feedRepo != null) {
                val liveData = feedRepo.loadCell(itemId)
                val feedCell = liveData?.getData()
                // A cell of another type counts as no item cell.
                val itemFeedCell: ItemFeedCell? = feedCell as? ItemFeedCell
                if (itemFeedCell != null) {
                    // A null feedItem counts as not video, and itemType 3 makes isVideo true.
                    val isVideo = if (itemFeedCell.feedItem != null) {
                        itemFeedCell.feedItem!!.itemType == 3
                    } else false
                    val detailFragment =
                        detailService.createDetailFragment(activity, itemId, isVideo, detailBundle)
                    // replace drops whatever fragment already sits in containerId.
                    // commitAllowingStateLoss lets this run after the activity has saved its
                    // state, at the cost of the change being lost if that state is restored.
                    activity.supportFragmentManager.beginTransaction()
                        .replace(containerId, detailFragment as Fragment, "detail_fragment")
                        .commitAllowingStateLoss()
                    return true
                }
            }
        }
        return false
    }

    fun openDetailPage(activity: FragmentActivity, detailBundle: Bundle, itemId: Long): Boolean {
        val detailService = ServiceLocator.getInstance().getService(DetailService::class.java)
        if (detailService != null) {
            val feedRepo = ServiceLocator.getInstance().getService(FeedItemRepo::class.java)
            if (feedRepo != null) {
                val liveData = feedRepo.loadCell(itemId)
                val feedCell = liveData?.getData()
                val itemFeedCell: ItemFeedCell? = feedCell as? ItemFeedCell
                if (itemFeedCell == null) {
                    // The activity's video playback is released before the detail service opens
                    // its page.
                    VideoPlayerManager.getInstance().releaseVideo(activity)
                    detailService.openDetailWithBundle(activity, itemId, detailBundle)
                    return true
                }
            }
        }
        return false
    }

    fun setMainFragmentVisible(
        activity: FragmentActivity,
        mainFragment: Fragment,
        visible: Boolean
    ): Boolean {
        // A finishing or destroyed activity gets no transaction and returns false. A live activity
        // returns true even when mainFragment is not added and nothing changes.
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (mainFragment.isAdded) {
                val fragmentManager = activity.supportFragmentManager
                if (visible) {
                    fragmentManager.beginTransaction().hide(mainFragment).commit()
                } else {
                    fragmentManager.beginTransaction().show(mainFragment).commit()
                }
                // Fragments that implement FeedCellPersistence also get setPaused with the same
                // flag.
                if (mainFragment is FeedCellPersistence) {
                    mainFragment.setPaused(visible)
                }
            }
            return true;
        }
        return false
    }

    fun removeDetailFragment(activity: FragmentActivity): Boolean {
        val fragmentManager = activity.supportFragmentManager
        val detailFragment = fragmentManager.findFragmentByTag("detail_fragment")
        // The video player gets the back press first, and if it consumes it, the detail fragment
        // stays and true is returned. Otherwise the tagged fragment is removed, or false is
        // returned when none is attached.
        return if (!VideoPlayerManager.getInstance().onBackPressed()) {
            if (detailFragment != null) {
                fragmentManager.beginTransaction().remove(detailFragment).commit()
                true
            } else {
                false
            }
        } else {
            true
        }
    }

}
