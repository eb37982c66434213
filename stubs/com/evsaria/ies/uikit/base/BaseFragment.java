/*
 * Stand-in for the ies UI kit's BaseFragment: the support Fragment the app's screens extend.
 */
package com.evsaria.ies.uikit.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
