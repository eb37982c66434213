/*
 * Stand-in for the runtime permission library's short-named grant callback: a(permissions) is
 * called once all requested permissions are granted.
 */
package com.ss.android.socialbase.permission.b;

public interface c {

    void a(String... permissions);
}
