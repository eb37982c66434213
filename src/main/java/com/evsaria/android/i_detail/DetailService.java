package com.evsaria.android.i_detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evsaria.android.i_detail.provider.DetailContextProvider;
import com.evsaria.android.utils.bundle.MapSource;
import com.evsaria.ies.sm.service.ServiceDeclaration;
import com.evsaria.ies.uikit.base.BaseFragment;

/**
 * 提供详情页相关功能集合
 */
@ServiceDeclaration(className = "com.evsaria.android.detail.DetailModule", packageName = "com.evsaria.android.detail")
public interface DetailService {

    /**
     * 详情页跳转
     */
    void openDetail(Context context, long groupId, long itemId, Bundle bundle);

    /**
     * 详情页跳转
     */
    void openDetailWithBundle(Context context, long itemId, Bundle bundle);

    /**
     * 创建详情页Fragment
     */
    BaseFragment createDetailFragment(Activity context, long data, boolean isCommentFragment, Bundle bundle);

    /**
     * 清除详情页缓存
     */
    void clearDetailCache();

    /**
     * 创建详情页上下文
     */
    DetailContextProvider createDetailContext(MapSource mapSource);
}
