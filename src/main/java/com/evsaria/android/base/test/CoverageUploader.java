/*
 * Starts a background upload of code-coverage data, but only on builds whose channel metadata is
 * local_test and that contain the coverage class looked up by name. The decision is made on the
 * first call and cached in a static field, so later calls skip the metadata read and the class
 * lookup. The upload runs by reflection on a new thread and passes the log directory, version
 * code, branch and short commit.
 */
package com.evsaria.android.base.test;

import android.content.Context;

import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.utils.MetaDataReader;
import com.ss.android.saveu.util.StorageUtils;

import java.lang.reflect.Method;

public class CoverageUploader {

    /**
     * Stays null until the first call decides, then holds true or false for the rest of the
     * process.
     */
    private static Boolean coverageEnabled;

    public static void startCoverageUpload(final Context context) {
        if (coverageEnabled == null) {
            String channel = MetaDataReader.getInstance(context).getString("meta_umeng_channel", "");
            if (!channel.equals("local_test")) {
                coverageEnabled = false;
            } else {
                try {
                    Class.forName("com.evsaria.test.codecoverage.codeCoverage");
                    coverageEnabled = true;
                } catch (Throwable thr) {
                    coverageEnabled = false;
                }
            }
        }

        if (coverageEnabled) {
            new Thread("upload_coverage_data") {
                @Override
                public void run() {
                    try {
                        String version = "" + AppInfo.getInstance().getVersionCode();
                        String branch = MetaDataReader.getInstance(context).getString("branch_name", "");
                        if (branch.equals("")) {
                            branch = "test_branch";
                        }
                        // Keeps the first seven characters of the commit metadata; a shorter value
                        // throws, the catch below prints it, and nothing is uploaded.
                        String code_commit = MetaDataReader.getInstance(context).getString("commit", "").substring(0, 7);
                        String coverageDir = StorageUtils.getLogDir(context);
                        Class coverageClass = Class.forName("com.evsaria.test.codecoverage.codeCoverage");
                        Object obj = coverageClass.newInstance();

                        Method covDataUpload = coverageClass.getMethod("covDataUpload", String.class, String.class, String.class, String.class, String.class);
                        // Drops the last character of the log directory path before passing it on.
                        covDataUpload.invoke(obj, coverageDir.substring(0, coverageDir.length() - 1), "tt_bds", version, branch, code_commit);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }.start();
        }
    }
}
