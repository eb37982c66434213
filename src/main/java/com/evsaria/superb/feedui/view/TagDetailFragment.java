/*
 * Shows the feed for one hashtag, whose id and name come from the arguments and are turned by
 * CellIdGenerator into the list key used for the view model and the FeedRepository listeners. It
 * listens to the repository for tag and user changes under that key from onCreate until onDestroy.
 * After a successful load, a user cell at position 0 supplies the profile kept in followInfo,
 * which notifyActivityState sends to a host TagDetailActivity together with whether the list is
 * scrolled past its first item. Follow requests from the header go through consumeBack; tag
 * changes update followInfo and call a stored back listener, and user changes patch the authors of
 * the cells on screen.
 */
package com.evsaria.superb.feedui.view;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsaria.android.base.model.UserProfileModel;
import com.evsaria.android.mi.feed.repo.bean.cell.CellIdGenerator;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.superb.dockerbase.context.CellData;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.cell.UserCellMapper.UserCellData;
import com.evsaria.superb.feedui.docker.BaseCellDocker;
import com.evsaria.superb.feedui.docker.part.header.FollowHeaderPart;
import com.evsaria.superb.feedui.repo.FeedRepository;
import com.evsaria.superb.feedui.repo.bean.CellListModel;
import com.evsaria.superb.feedui.util.FeedCellUtils;
import com.evsaria.superb.feedui.util.LoginUtils;
import com.evsaria.superb.feedui.viewmodel.FeedViewModel;
import com.evsaria.superb.feedui.viewmodel.TagDetailViewModel;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellBackHandler;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellScrollTracker;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellView;

import java.util.HashMap;
import java.util.Map;

public class TagDetailFragment extends BaseFeedFragment implements FeedRepository.TagListener, FeedRepository.UserListener, FeedCellBackHandler, FeedCellScrollTracker.ScrollListener {

    private static final String TAG = TagDetailFragment.class.getSimpleName();

    private long hashtagId;
    private String hashtagName;
    /**
     * List key, worked out on first use and then reused.
     */
    private String cacheKey;

    /**
     * Listener set through onTagChanged(BackListener) and called each time a tag change is applied
     * while ready.
     */
    private FeedCellBackHandler.BackListener followCallback;
    /**
     * Profile from the first user cell of the latest successful result; while it is null,
     * notifyActivityState sends nothing.
     */
    private UserProfileModel followInfo;
    /**
     * True when the first visible position is above 0; kept so that forced updates resend the last
     * measured value.
     */
    private boolean isScrolledPastTop;
    private Map<String, Object> eventParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments fall back to id 0 and an empty name.
        hashtagId = args != null ? args.getLong("hashtag_id", 0L) : 0L;
        hashtagName = args != null ? args.getString("hashtag_name", "") : "";

        super.onCreate(savedInstanceState);

        dockerManager.registerController(FeedCellView.class, new FollowHeaderPart(this, dockerManager));

        // Registered under the list key and removed in onDestroy under the same key, which
        // cacheKey holds fixed between the two calls.
        FeedRepository.INSTANCE.addTagListener(getListType(), (FeedRepository.TagListener) this);
        FeedRepository.INSTANCE.addUserListener(getListType(), (FeedRepository.UserListener) this);

        addScrollListener(this);
    }

    @Override
    protected FeedViewModel createViewModel() {
        return ViewModelProviders.of(this, new TagDetailViewModel.TagDetailViewModelFactory(getListType())).get(TagDetailViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getUserVisibleHint()) {
            onVisibilityChanged(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FeedRepository.INSTANCE.removeTagListener(getListType(), (FeedRepository.TagListener) this);
        FeedRepository.INSTANCE.removeUserListener(getListType(), (FeedRepository.UserListener) this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser != getUserVisibleHint()) {
            super.setUserVisibleHint(isVisibleToUser);
            // Passed on whenever the fragment is resumed; onResume and onPause handle the other
            // cases.
            if (isResumed()) {
                onVisibilityChanged(isVisibleToUser);
            }
        }
    }

    @Override
    protected String getListType() {
        if (cacheKey == null) {
            cacheKey = CellIdGenerator.createTypeThreeKey(hashtagId, hashtagName);
        }

        return cacheKey;
    }

    @Override
    protected void handleResult(ApiResult<CellListModel> result) {
        super.handleResult(result);

        // The forced update sends the header data at once, using the stored scroll flag rather
        // than measuring the list.
        if (result != null && result.isSuccess()) {
            CellData cellData = adapter().getCell(0);
            if (cellData instanceof UserCellData) {
                followInfo = ((UserCellData) cellData).user;
                notifyActivityState(true);
            }
        }
        // Except for refresh type 3, the scroll position is measured again after the list has laid
        // out the new cells and sent unforced.
        if (currentRefreshType != 3) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    notifyActivityState(false);
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged2(RecyclerView recyclerView, int state) {
        notifyActivityState(false);
    }

    @Override
    public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {
        notifyActivityState(false);
    }

    /**
     * A forced call sends the stored isScrolledPastTop without reading the layout; otherwise the
     * flag is recomputed from the first visible position, and only under a LinearLayoutManager.
     * For example, first visible 0 gives false and 3 gives true.
     */
    private void notifyActivityState(boolean force) {
        if (!isReady()) {
            return;
        }
        if (followInfo != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof TagDetailActivity) {
                if (force) {
                    ((TagDetailActivity) activity).updateTagInfo(isScrolledPastTop, followInfo, force);
                } else {
                    RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        isScrolledPastTop = firstVisibleItem > 0;
                        ((TagDetailActivity) activity).updateTagInfo(isScrolledPastTop, followInfo, force);
                    }
                }
            }
        }
    }

    @Override
    public Map<String, Object> toMap() {
        if (eventParams == null) {
            eventParams = new HashMap<>();
            eventParams.put("event_page", "hashtag");
            eventParams.put("hashtag_id", hashtagId);
            eventParams.put("hashtag_content", hashtagName);
        }
        return eventParams;
    }

    @Override
    public boolean consumeBack(final boolean follow) {
        // Returns true only when checkLoginOrRedirect passes and the view model accepts the follow
        // request; with false the caller keeps the back event.
        boolean consume = false;
        if (LoginUtils.checkLoginOrRedirect(getActivity(), feedLoader.getExtras(), "follow")) {
            ResultCallback<Void> callback = new ResultCallback<Void>() {

                @Override
                public void onResult(ApiResult apiResult) {
                    Activity activity = getActivity();
                    // The result may arrive after the fragment is detached, in which case nothing
                    // is shown or updated.
                    if (isAdded() && activity != null) {
                        if (apiResult == null || !apiResult.isSuccess()) {
                            // A null or unsuccessful result shows a toast whose text depends on
                            // whether a follow or an unfollow was asked for.
                            ToastUtils.showText(activity, activity.getString(follow ? R.string.feedui_follow_failed : R.string.feedui_cancel_follow_failed));
                        }
                        if (followInfo != null) {
                            // followInfo is passed back in, so its own values are copied onto
                            // itself and the forced update and back listener still run.
                            onTagChanged(followInfo);
                        }
                    }
                }
            };
            consume = viewModel.followFeedSource(follow, callback);
            if (!consume) {
                // report the failure right away when the request was not sent
                callback.onResult(null);
            }
        }
        return consume;
    }

    @Override
    public void onTagChanged(FeedCellBackHandler.BackListener callback) {
        followCallback = callback;
    }

    @Override
    public void onTagChanged(UserProfileModel user) {
        if (!isReady()) {
            return;
        }

        if (followInfo != null) {
            // Follow state and counts are copied into the held profile, which is the object the
            // activity receives.
            followInfo.setFollow(user.isFollow());
            followInfo.setFollowersNum(user.getFollowersNum());
            followInfo.setWorksNum(user.getWorksNum());
        }
        // Runs even when followInfo is null, though notifyActivityState then returns without
        // sending.
        notifyActivityState(true);
        if (followCallback != null) {
            followCallback.onBack();
        }
    }

    @Override
    public void onUserChanged(UserInfo user) {
        if (!isReady()) {
            return;
        }

        // Only the children the layout manager has attached are patched here.
        RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();

        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = listView.getChildViewHolder(child);
            if (!(viewHolder instanceof BaseCellDocker.BaseViewHolder)) {
                continue;
            }
            // Cells whose holder yields no feed item, or whose item has no author, are skipped.
            FeedItem feedItem = FeedCellUtils.getFeedItem2(((BaseCellDocker.BaseViewHolder) viewHolder).getCell());
            if (feedItem == null || feedItem.getAuthor() == null || feedItem.getAuthor().getId() != user.getId()) {
                // author is not the changed user
                continue;
            }
            UserInfo authorUserInfo = feedItem.getAuthor();
            // The author held by the cell's item is changed in place before the holder is told
            // about the user.
            authorUserInfo.setFollowing(user.isFollowing());
            authorUserInfo.setFollowersCount(user.getFollowersCount());
            ((BaseCellDocker.BaseViewHolder) viewHolder).onUserChanged(user);
        }
    }
}
