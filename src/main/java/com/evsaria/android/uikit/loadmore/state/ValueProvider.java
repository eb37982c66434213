/*
 * Controller that supplies an int through getValue; HOLDER shares the one Holder instance, which
 * carries no data.
 */
package com.evsaria.android.uikit.loadmore.state;

import com.evsaria.superb.dockerbase.context.Controller;

public interface ValueProvider extends Controller {
    Holder HOLDER = Holder.INSTANCE;

    int getValue();

    final class Holder {
        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }
}
