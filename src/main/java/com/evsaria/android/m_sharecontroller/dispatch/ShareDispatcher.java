/*
 * Shares one ShareItem through the share service by channel key. The constructor indexes the item
 * under its channel; handle looks the key up, delegates to shareItem and reports the outcome to
 * the ResultListener.
 */
package com.evsaria.android.m_sharecontroller.dispatch;

import android.app.Activity;

import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.share.core.sharelet.ShareletKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享调度器
 *
 * 根据分享渠道来进行分享
 *
 */
public class ShareDispatcher implements ShareHandler {

  /**
   * Called by handle with the indexed item and whether sharing succeeded.
   */
  public interface ResultListener {
        void onResult(ShareItem model, boolean isSuccess);
    }

  private final ArrayList<ShareletKey> shareTypes = new ArrayList<>();
    private final ArrayList<ShareItem> models = new ArrayList<>();
    /**
     * Holds exactly one entry: the constructor's item keyed by its channel.
     */
    private final Map<ShareletKey, ShareItem> modelByType = new HashMap<>();
  private ResultListener listener;
  /**
   * Fully qualified because a different class in the service package shares this simple name.
   */
  protected com.evsaria.android.m_sharecontroller.service.ShareDispatcher shareService;
    protected final Activity activity;


    /**
     * 构造方法
     * @param activity 分享页的activity
     * @param model 分享的内容(与{@link ShareItem}相对应)
     * @param listener 分享完成后的回调
     */
    public ShareDispatcher(Activity activity, ShareItem model, ResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        models.clear();
        models.add(model);
        for (ShareItem m : models) {
            shareTypes.add(m.getChannel());
            modelByType.put(m.getChannel(), m);
        }
        shareService = new com.evsaria.android.m_sharecontroller.service.ShareDispatcher();
    }

    /**
     * 根据分享渠道来分享
     * @param shareType 分享渠道
     * @return 是否成功
     */
    @Override
    public final boolean handle(ShareletKey shareType) {
        boolean handled = false;
        // A key other than the item's own channel returns false and the listener is not called.
        // Example: an item built for one channel, handled with another key, gives false silently.
        ShareItem model = modelByType.get(shareType);
        // if model is null， we donn't know how to handle it.
        if (model == null) {
            return false;
        }

        handled = shareItem(shareType);

        // Only reached for a known channel; the listener gets both outcomes.
        if (listener != null) {
            listener.onResult(modelByType.get(shareType), handled);
        }
        return handled;
    }

    /**
     * 分享内容
     * @param shareType 分享渠道
     * @return 是否成功
     */
    protected boolean shareItem(ShareletKey shareType) {
        ShareItem shareItem = findModel(shareType);
        if (shareItem == null) {
            return false;
        }
        return shareService.share(activity, shareItem, null);
    }

    protected ShareItem findModel(ShareletKey shareType) {
        return modelByType.get(shareType);
    }

}
