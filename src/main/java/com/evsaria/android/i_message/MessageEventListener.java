/*
 * Parameterless notification registered through MessageService.addEventListener.
 */
package com.evsaria.android.i_message;

public interface MessageEventListener {

    void onEvent();

}
