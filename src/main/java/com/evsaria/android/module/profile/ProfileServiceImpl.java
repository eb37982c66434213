package com.evsaria.android.module.profile;

import com.evsaria.android.mi.profile.ProfileService;

/**
 * The profile module's service. ProfileService declares no methods; the module registers this one
 * instance under it.
 */
public class ProfileServiceImpl implements ProfileService {
    private static volatile ProfileServiceImpl instance;

    private ProfileServiceImpl() {
    }

    public static ProfileServiceImpl getInstance() {
        if (instance == null) {
            synchronized (ProfileServiceImpl.class) {
                if (instance == null) {
                    instance = new ProfileServiceImpl();
                }
            }
        }
        return instance;
    }
}
