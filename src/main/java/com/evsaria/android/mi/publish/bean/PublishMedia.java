package com.evsaria.android.mi.publish.bean;

import java.io.Serializable;

/**
 * What a post or comment carries beside its text: images, a video or a link. Kept with the bean
 * when the publish queue is saved.
 */
public interface PublishMedia extends Serializable {
}
