package com.evsaria.android.m_message;

import com.evsaria.android.base.model.ImageModel;

/**
 * An alert window that shows only its text.
 */
class TextAlertWindow extends AbstractAlertWindow {

    private final CharSequence content;

    TextAlertWindow(CharSequence content) {
        this.content = content;
    }

    @Override
    protected CharSequence getTitle() {
        return content;
    }

    @Override
    protected ImageModel getImage() {
        return null;
    }
}
