/*
 * Single-method callback that receives one selected id.
 */
package com.evsaria.android.detail.listener;

public interface OnIdListener {
    void onIdSelected(long id);
}
