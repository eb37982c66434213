/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.evsaria.android.uikit.loadmore.state;

public interface Tag {
}
