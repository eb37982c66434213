/*
 * Controller that also exposes the detail page's context as a MapSource.
 */
package com.evsaria.android.i_detail.provider;

import com.evsaria.android.utils.bundle.MapSource;
import com.evsaria.superb.dockerbase.context.Controller;

public interface DetailContextProvider extends Controller {

    MapSource getDetailContext();
}
