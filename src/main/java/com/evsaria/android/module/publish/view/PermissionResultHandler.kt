/*
 * Once the requested permissions are granted, restores a saved draft's media into the selection;
 * denial leaves the selection unchanged.
 */
package com.evsaria.android.module.publish.view

import com.ss.android.socialbase.permission.callback.PermissionCallback
import java.io.File

class PermissionResultHandler(private val draft: PublishDraft, private val activity: PublishActivity) : PermissionCallback {
    override fun onPermissionsDenied(vararg permissions: String) {

    }

    override fun onPermissionsGranted(vararg permissions: String) {
        // Restore only the draft files that still exist on disk
        activity.publishViewModel.selectedList.addAll(draft.imageModels.filter { File(it.filePath).isFile && File(it.filePath).exists() })
        // Images are appended to any already selected; the video replaces the current one and
        // becomes null when the draft has none or its file is missing.
        activity.publishViewModel.selectedModel = draft.videoModel?.takeIf { File(it.filePath).let { file -> file.isFile && file.exists() } }
    }
}
