/*
 * Builds a share handler of type T from a ShareContext.
 */
package com.evsaria.android.share.registry.factory;

import com.evsaria.android.share.registry.ShareContext;

public interface ShareFactory<T> {

    T create(ShareContext context);
}
