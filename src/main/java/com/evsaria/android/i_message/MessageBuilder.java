/*
 * Chainable builder for one message: setActionListener returns the builder, then show displays it.
 */
package com.evsaria.android.i_message;

import android.view.View;

public interface MessageBuilder {

    MessageBuilder setActionListener(View.OnClickListener actionListener);

    void show();

}
