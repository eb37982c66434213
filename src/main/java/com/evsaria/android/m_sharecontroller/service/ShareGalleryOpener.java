package com.evsaria.android.m_sharecontroller.service;

import android.app.Activity;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.ImageUrlModel;
import com.evsaria.android.base.model.ShareModel;
import com.evsaria.android.i_gallery.GalleryOpener;
import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.android.i_sharecontroller.ShareHelper;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.ies.servicemanager.ServiceLocator;

import java.util.List;

/**
 * The gallery's share button: opens the share panel for the image on show, shared as an image
 * (the download URL first, else the display URL, as the gallery saves it).
 */
public class ShareGalleryOpener implements GalleryOpener {

    @Override
    public void openGallery(Activity activity, ImageModel image, ShareStateListener shareStateListener) {
        String url = firstUrl(image.getDownloadList());
        if (url == null) {
            url = firstUrl(image.getUrlList());
        }
        IBaseShareService shareService = ServiceLocator.create(IBaseShareService.class);
        if (url == null || shareService == null) {
            return;
        }
        ShareModel model = new ShareModel();
        model.setImageUrl(url);
        ShareItem[] items = ShareHelper.buildShareItemsWithFlag(activity, model, false);
        shareService.createOptionBuilder(activity).attachItems(shareStateListener, items);
    }

    private static String firstUrl(List<ImageUrlModel> urls) {
        return urls != null && urls.size() > 0 ? urls.get(0).getUrl() : null;
    }
}
