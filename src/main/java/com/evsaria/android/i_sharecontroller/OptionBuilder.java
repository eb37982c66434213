/*
 * Builds a share panel: items are attached together with a listener for their state, and the
 * option setters return the builder so calls can be chained.
 */
package com.evsaria.android.i_sharecontroller;

import com.evsaria.android.i_sharecontroller.model.OptionAction;
import com.evsaria.android.i_sharecontroller.model.ShareItem;

public interface OptionBuilder {
    void attachItem(ShareStateListener listener, ShareItem shareItem);

    void attachItems(ShareStateListener listener, ShareItem... shareItem);

    OptionBuilder setOptionActions(OptionAction.OptionActionType[] optionActions);

    OptionBuilder addOptionHandler(OptionAction.ActionHandler actionHandler);
}
