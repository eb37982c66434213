/*
 * Registers the cropper's service: getServiceCreators returns a single ServiceCreator that binds
 * the object from CropCallbackHolder.getService() to the ImageCropService interface.
 */
package com.ss.android.socialbase.imagecropper;

import com.ss.android.socialbase.i_imagecropper.ImageCropService;
import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;
import com.evsaria.ies.sm.service.creator.ServiceCreator;

import java.util.ArrayList;
import java.util.List;

public class ImageCropModule implements IModule {

    @Override
    public List<ICreator<?>> getServiceCreators() {
        List<ICreator<?>> list = new ArrayList<>();
        list.add(new ServiceCreator(CropCallbackHolder.getService(), ImageCropService.class));
        return list;
    }
}
