package com.evsaria.superb.video.view2;

/**
 * Marker interface without methods.
 */
public interface VideoMarker {

}
