/*
 * Installs plugin packages on a background thread and deletes them on the caller's thread through
 * PluginPackageManager, logging any exception instead of throwing it.
 */
package com.ss.android.saveu;

import android.content.Context;

import com.evsaria.common.utility.Logger;
import com.evsaria.frameworks.plugin.pm.PluginPackageManager;
import com.evsaria.frameworks.plugin.util.PluginDirs;

public class PluginInstaller {
	public final static String TAG = PluginInstaller.class.getSimpleName();
	
	public static String getPluginDir(){
		return PluginDirs.getPluginDir();
	}
	
	/**
	 * Returns at once; callers get no completion signal, and failures reach only the log.
	 */
	public static void installPluginAsync(final Context context, final String pluginName, final String pluginPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sent as -1 before installing, then again with the installer's result.
					notifyInstallState(context, pluginName, -1);

					// The returned int is used only as the state passed to notifyInstallState.
					int installValue = PluginPackageManager.installPackage(pluginPath, true, 0);

					notifyInstallState(context, pluginName, installValue);
				} catch (Exception e) {
					Logger.e(TAG, "catch", e);
				}
			}
		}).start();
	}

	// Does nothing; install state is not reported.
	private static void notifyInstallState(final Context context, final String pluginName, int error) {
	}

	public static void uninstallPlugin(String pluginName) {
		try {
			// Runs synchronously, unlike installation.
			PluginPackageManager.deletePackage(pluginName, 0);
		} catch (Exception e) {
			Logger.e(TAG, "catch", e);
		}
	}
}
