/*
 * Empty marker interface that binder types such as ViewHolderBinder extend.
 */
package com.evsaria.android.i_detail;

public interface BaseBinder {

}
