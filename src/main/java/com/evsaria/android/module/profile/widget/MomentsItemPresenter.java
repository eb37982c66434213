/*
 * Builds and binds the header strip of a profile moments cell, showing the time and kind of a
 * published item or comment, plus a delete button for the profile's own user. Cells are found by
 * id in a ProfileViewModel taken from the fragment's ViewModel store, so presenters built on the
 * same fragment share one instance. createCellView must run before bindCellView, because binding
 * reads the view holder stored on the view as a tag. Pressing delete asks for confirmation, calls
 * the view model's removal for the cell's type and, on success, reports back through the listener
 * and drops the cell from the view model.
 */
package com.evsaria.android.module.profile.widget;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.mi.feed.repo.bean.comment.MixComment;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.module.profile.ProfileReporter;
import com.evsaria.android.module.profile.R;
import com.evsaria.android.module.profile.UserUtils;
import com.evsaria.android.module.profile.viewmodel.ProfileViewModel;
import com.evsaria.android.uikit.base.LoadingDialog;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.TimeFormatter;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellView;

public class MomentsItemPresenter implements FeedCellView {

    private Fragment fragment;
    /**
     * The profile's user: decides whether the delete button shows and is handed to the view model
     * factory.
     */
    private long userId;
    private TimeFormatter timeFormatter;
    private ProfileViewModel viewModel;
    /**
     * One loading dialog per presenter, reused by each delete started from any cell this presenter
     * binds.
     */
    private LoadingDialog progressDialog;

    public MomentsItemPresenter(Fragment fragment, long userId) {
        this.fragment = fragment;
        this.userId = userId;
        this.timeFormatter = new TimeFormatter(fragment.getActivity());
        // The factory only runs when the fragment's store holds no ProfileViewModel yet, so a
        // later presenter with another userId still receives the first instance.
        viewModel = ViewModelProviders.of(this.fragment, new ProfileViewModel.ProfileViewModelFactory(this.userId)).get(ProfileViewModel.class);
        progressDialog = new LoadingDialog(fragment.getActivity());
    }

    @Override
    public View createCellView(LayoutInflater inflater, ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.profile_my_moments_item_header, parent, false);
        CommonViewHolder baseViewHolder = CommonViewHolder.createFromView(fragment.getContext(), convertView);
        // Stored under tag_view_holder so bindCellView can reuse the holder's child views instead
        // of looking them up again.
        convertView.setTag(R.id.tag_view_holder, baseViewHolder);
        return convertView;
    }

    @Override
    public void bindCellView(View convertView, final long cellId, final CellResultListener cellResultListener) {
        // A view not made by createCellView has no holder and is left as it is.
        CommonViewHolder viewHolder = convertView == null ? null : (CommonViewHolder) convertView.getTag(R.id.tag_view_holder);
        if (viewHolder == null) {
            return;
        }
        final AbsFeedCell cell = viewModel.findCell(cellId);
        if (cell == null) {
            return;
        }
        String time = "";
        String label = "";
        String deleteTip = "";
        boolean isFrozen = false;
        String frozenToast = "";
        MixComment mixComment = null;
        // Type 1 cells must be ItemFeedCell to reach their FeedItem; they get the publish label,
        // and status 4 marks them frozen.
        if (cell.getCellType() == 1 && cell instanceof ItemFeedCell) {
            FeedItem feedItem = ((ItemFeedCell) cell).getFeedItem();
            if (feedItem == null) {
                return;
            }
            long publishTime = feedItem.getCreateTime();
            time = formatTime(publishTime);
            label = fragment.getResources().getString(R.string.label_publish_moments);
            deleteTip = fragment.getResources().getString(R.string.tip_moments_publish_delete);
            isFrozen = feedItem.getStatus() == 4;
            frozenToast = feedItem.getFrozenToast();
        } else if (cell.getCellType() == 4) {
            mixComment = cell.getMixComment();
            Comment comment = null;
            if (mixComment != null) {
                if (mixComment.getCommentType() == 1) {
                    comment = mixComment.getComment();
                } else {
                    comment = mixComment.getReply();
                }
            }
            if (comment == null) {
                return;
            }
            long commentTime = comment.getCreateTime();
            time = formatTime(commentTime);
            label = fragment.getResources().getString(R.string.label_comment_moments);
            deleteTip = fragment.getResources().getString(R.string.tip_moments_comment_delete);
            isFrozen = comment.getCommentStatus() == 7;
            frozenToast = comment.getFrozenToast();
        } else {
            return;
        }
        viewHolder.setText2(R.id.tv_item_time, time);
        viewHolder.setText2(R.id.tv_item_operator_type, label);
        final ImageView deleteView = (ImageView) viewHolder.findView(R.id.iv_item_delete);
        // Widens the small delete icon's hit area by 20 on each side.
        TouchAreaUtil.expandTouchArea(deleteView, 20, 20, 20, 20);
        // For other users the button is hidden, though the listener below is still attached.
        if (UserUtils.isCurrentUser(userId)) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
        // Final copies so the anonymous listeners below can capture the values chosen by the
        // branches above.
        final String tip = deleteTip;
        final String toast = frozenToast;
        final MixComment targetComment = mixComment;
        final boolean finalIsFrozen = isFrozen;
        deleteView.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // A frozen item cannot be deleted; tapping shows its
                                              // frozen toast, or nothing when that text is empty.
                                              if (finalIsFrozen) {
                                                  if (!TextUtils.isEmpty(toast)) {
                                                      ToastUtils.showText(fragment.getActivity(), toast);
                                                  }
                                              } else {
                                                  // Without a network connection the confirmation
                                                  // dialog never opens.
                                                  if (NetworkUtils.isNetworkAvailable(fragment.getActivity()) == false) {
                                                      ToastUtils.showResourceDefault(fragment.getActivity(), R.string.error_poor_network_condition);
                                                      return;
                                                  }

                                                  new SettingDialogBuilder(fragment.getActivity())
                                                          .setTitle(tip)
                                                          .setPositiveListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  // Made non-cancelable so it stays up while the
                                                                  // request runs; the result callbacks close it after
                                                                  // a delay.
                                                                  progressDialog.setCancelable(false);
                                                                  progressDialog.showLoading(fragment.getActivity().getString(R.string.delete_progress));
                                                                  try {
                                                                      // The report is sent before the request, whether or
                                                                      // not the request later succeeds.
                                                                      ProfileReporter.reportPublishDelete(Long.toString(cellId));
                                                                      // The cell type decides which view model call
                                                                      // removes it; the comment branch also needs the
                                                                      // MixComment captured at bind time.
                                                                      if (cell.getCellType() == 1) {
                                                                          viewModel.deleteCell(cell, new ResultCallback<Void>() {
                                                                              @Override
                                                                              public void onResult(ApiResult<Void> result) {
                                                                                  if (result.isSuccess()) {
                                                                                      // On success the caller is told first, then the cell
                                                                                      // leaves the view model, then success is shown and
                                                                                      // the dialog closes.
                                                                                      cellResultListener.onResult(true);
                                                                                      viewModel.removeCell(cellId);
                                                                                      progressDialog.showSuccess(fragment.getActivity().getString(R.string.delete_success));
                                                                                      progressDialog.dismissDelayed();
                                                                                      onCellUnbound(cellId);
                                                                                  } else {
                                                                                      progressDialog.showFailure(fragment.getActivity().getString(R.string.delete_fail));
                                                                                      progressDialog.dismissDelayed();
                                                                                  }
                                                                              }
                                                                          });
                                                                      } else if (cell.getCellType() == 4 && targetComment != null) {
                                                                          // Passes the comment type captured at bind time
                                                                          // together with the cell.
                                                                          viewModel.submitComment(targetComment.getCommentType(), cell, new ResultCallback<Long>() {
                                                                              @Override
                                                                              public void onResult(ApiResult<Long> result) {
                                                                                  if (result.isSuccess()) {
                                                                                      cellResultListener.onResult(true);
                                                                                      viewModel.removeCell(cellId);
                                                                                      progressDialog.showSuccess(fragment.getActivity().getString(R.string.delete_success));
                                                                                      progressDialog.dismissDelayed();
                                                                                      onCellUnbound(cellId);
                                                                                  } else {
                                                                                      progressDialog.showFailure(fragment.getActivity().getString(R.string.delete_fail));
                                                                                      progressDialog.dismissDelayed();
                                                                                  }
                                                                              }
                                                                          });
                                                                      }

                                                                  } catch (Exception ex) {
                                                                  }
                                                              }
                                                          }).create().show();
                                              }
                                          }
                                      }
        );
    }

    public String formatTime(long time) {
        // A zero timestamp shows as blank instead of being formatted.
        if (time == 0) {
            return "";
        }
        return timeFormatter.format(time);
    }

    /**
     * Empty; the successful-delete callbacks call it right after removing the cell.
     */
    @Override
    public void onCellUnbound(long cellId) {

    }
}
