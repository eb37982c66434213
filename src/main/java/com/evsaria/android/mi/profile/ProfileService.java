/*
 * Empty service interface; its annotation gives a module key and module name.
 */
package com.evsaria.android.mi.profile;

import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(key = "com.evsaria.android.module.profile.ProfileModule", module = "com.evsaria.android.module.profile")
public interface ProfileService {
}
