/*
 * Registers this module's gallery service with the service framework: getServiceCreators pairs a
 * new m_gallery GalleryService instance with the i_gallery GalleryService interface it implements,
 * and returns the list holding that creator.
 */
package com.evsaria.android.m_gallery;

import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryModule implements IModule {

    private List<ICreator<?>> mServiceCreators = new ArrayList<>();

    @Override
    public List<ICreator<?>> getServiceCreators() {
        mServiceCreators.add(new ServiceCreator<>(
                new com.evsaria.android.m_gallery.GalleryService(),
                com.evsaria.android.i_gallery.GalleryService.class
        ));
        return mServiceCreators;
    }
}
