/*
 * Supplies a WebView chrome client that holds its owner fragment only through a weak reference. It
 * provides a centered spinner as the video loading view. It also passes file chooser activity
 * results back to a pending ValueCallback. The context is taken from the fragment's activity, then
 * from activityRef, and is null when neither is available.
 */
package com.evsaria.android.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;

public class FragmentChromeClient extends WebChromeClient {

  private String filePath;
  private ValueCallback<Uri> fileCallback;
  private boolean pendingCapture;

  private WeakReference<Fragment> fragmentRef;
  /**
   * Used by getContext only when the fragment reference is missing or cleared.
   */
  private WeakReference<Activity> activityRef;

  public FragmentChromeClient(Fragment fragment) {
    fragmentRef = new WeakReference<>(fragment);
  }

  @Override
  public View getVideoLoadingProgressView() {
    // Returns null when no context can be resolved; otherwise it returns a full-size frame with a
    // spinner centered in it.
    FrameLayout frameLayout = null;
    Context context = getContext();

    if (context != null) {
      frameLayout = new FrameLayout(context);
      frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
      ProgressBar progressBar = new ProgressBar(context);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;
      frameLayout.addView(progressBar, params);
      return frameLayout;
    }

    return frameLayout;
  }

  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // only the file chooser request (2048) with a pending callback is handled
    if (requestCode != 2048 || fileCallback == null) {
      return;
    }
    // A cancel while a capture is pending only clears the flag and keeps the callback for a later
    // result.
    if (resultCode == Activity.RESULT_CANCELED && pendingCapture) {
      pendingCapture = false;
      return;
    }
    // Find the Uri of the chosen file
    Uri result = null;
    if (data != null && resultCode == Activity.RESULT_OK) {
      result = data.getData();
    }
    // With RESULT_OK and no Intent at all, the file at filePath is used if it exists and a media
    // scan broadcast is sent for it; otherwise the callback receives null.
    if (result == null && data == null && resultCode == Activity.RESULT_OK) {
      // No returned data: fall back to the file at filePath
      File file = new File(filePath);
      if (file.exists()) {
        result = Uri.fromFile(file);
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
      }
    }
    // Now actually return the result
    fileCallback.onReceiveValue(result);
    pendingCapture = false;
    // Release the reference now
    fileCallback = null;
  }

  private Context getContext() {
    if (fragmentRef != null && fragmentRef.get() != null) {
      return fragmentRef.get().getActivity();
    } else if (activityRef != null && activityRef.get() != null) {
      return activityRef.get();
    }

    return null;
  }
}
