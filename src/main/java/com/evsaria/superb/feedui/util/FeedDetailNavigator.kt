/*
 * Shows a feed cell's detail either as a fragment placed in a holder view or through the detail
 * service's own opening call, and hides or shows the main feed fragment while the detail is up.
 * Both open methods fetch DetailService and FeedItemRepo from ServiceLocator and load the cell by
 * id. The fragment path needs the cell data to be an ItemFeedCell, and the activity path runs only
 * when it is not. The fragment is added under the tag "detail_fragment", which is the tag
 * closeDetailFragment looks up, so it only finds a detail fragment added by openDetailFragment.
 */
package com.evsaria.superb.feedui.util

import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

import com.evsaria.android.i_detail.DetailService
import com.evsaria.android.mi.feed.repo.FeedItemRepo
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell
import com.evsaria.android.shell.ServiceLocator
import com.evsaria.android.uikit.base.ActivityFilter
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPersistence
import com.evsaria.superb.video.playback.VideoPlayerManager

object FeedDetailNavigator {
    @JvmField val instance = this

    /**
     * 打开详情Fragment
     * @return 当cell找到，并成功打开Fragment时返回true
     */
    fun openDetailFragment(activity: FragmentActivity, @IdRes holderViewId: Int, detailBundle: Bundle, cellId: Long): Boolean {
        val detailService = ServiceLocator.getInstance().getService(DetailService::class.java)
        (detailService)?.apply {
            // A null anywhere in this chain skips to return false: a missing service or repo, a
            // missing cell, or data that is not an ItemFeedCell.
            ServiceLocator.getInstance().getService(FeedItemRepo::class.java)?.loadCell(cellId)?.let {
                (it.data as? ItemFeedCell)?.apply {
                    var isGuangyaStick = false
                    this.feedItem?.apply {
                        // Only an itemType equal to 3 sets the flag; a null feedItem leaves it
                        // false.
                        if (this.itemType == 3) {
                            isGuangyaStick =  true
                        }
                    }
                    val detailFragment = createDetailFragment(
                        activity,
                        cellId,
                        isGuangyaStick,
                        detailBundle
                    )

                    activity
                        .supportFragmentManager
                        .beginTransaction()
                        .replace(holderViewId, detailFragment, "detail_fragment")
                        .commitAllowingStateLoss()
                    // apply and let are inline, so this return leaves openDetailFragment itself.
                    return true
                }
            }
        }

        return false
    }

    /**
     * 打开详情Activity
     * @return 未找到cell并打开详情时返回true
     */
    fun openDetailActivity(activity: FragmentActivity, detailBundle: Bundle, cellId: Long): Boolean {
        val detailService = ServiceLocator.getInstance().getService(DetailService::class.java)
        (detailService)?.apply {
            ServiceLocator.getInstance().getService(FeedItemRepo::class.java)?.let { feedItemRepo ->
                val needOpenDetailFragment : Boolean = (feedItemRepo.loadCell(cellId)?.data as? ItemFeedCell) == null

                // This is true when the cell is missing or its data is not an ItemFeedCell. For a
                // given cell id it is the opposite of what openDetailFragment needs.
                if (needOpenDetailFragment) {
                    // The activity's video playback is released before the detail is opened.
                    VideoPlayerManager.getInstance().releaseVideo(activity)
                    openDetailWithBundle(activity, cellId, detailBundle)
                    return true
                }
            }
        }
        // False also when either service is missing, so a false result does not show that the cell
        // exists.
        return false
    }

    /**
     * 控制主Fragment的paused状态和隐藏显示
     * @return 认为操作成功时返回true
     */
    fun setFragmentVisible(activity: FragmentActivity, mainFragment: Fragment, hidden: Boolean): Boolean {
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        // A fragment that is not added is left alone, yet the method still reports true.
        if (mainFragment.isAdded) {
            val fragmentManager = activity.supportFragmentManager
            if (hidden) {
                fragmentManager.beginTransaction().hide(mainFragment).commitAllowingStateLoss()
            } else {
                fragmentManager.beginTransaction().show(mainFragment).commitAllowingStateLoss()
            }
            // The paused state follows hidden: hiding pauses the feed and showing resumes it.
            if (mainFragment is FeedCellPersistence) {
                mainFragment.setPaused(hidden)
            }
        }
        return true
    }


    /**
     * 关闭详情Fragment
     * @return 存在符合条件的Fragment时返回true
     */
    fun closeDetailFragment(activity: FragmentActivity): Boolean {
        val fragmentManager = activity.supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag("detail_fragment")
        if (fragment is ActivityFilter) {
            // An ActivityFilter fragment is not removed here; its own acceptActivity result is
            // returned.
            return fragment.acceptActivity(activity)
        } else if (fragment != null) {
            // Plain commit throws IllegalStateException if the activity state has already been
            // saved, unlike the commits used when opening.
            fragmentManager.beginTransaction().remove(fragment).commit()
            return true
        }
        return false
    }
}
