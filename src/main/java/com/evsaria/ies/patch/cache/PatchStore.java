/*
 * Persists the patch list in the private preferences file "ies_patch" as one delimited string,
 * tagged with the version code that setUpdateVersionCode installed. savePatches writes both
 * values. loadPatches returns the patches only while the stored tag equals the current code, and
 * an empty list otherwise. setUpdateVersionCode must be called first, because both methods throw
 * when the code is null or empty.
 */
package com.evsaria.ies.patch.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evsaria.ies.patch.model.Patch;
import com.evsaria.ies.patch.signature.PatchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Patches store
 */
public class PatchStore {

  /**
   * Process-wide and unset until setUpdateVersionCode runs; it is not persisted itself, only
   * copied into the preferences on each save.
   */
  private static String updateVersionCode = null;

  public static void setUpdateVersionCode(String versionCode) {
    updateVersionCode = versionCode;
  }

  public static List<Patch> loadPatches(Context context) {
    if (context == null) {
      throw new RuntimeException("Context could not be null");
    }
    if (TextUtils.isEmpty(updateVersionCode)) {
      throw new RuntimeException("UPDATE_VERSION_CODE could not be null");
    }

    SharedPreferences preferences = context.getSharedPreferences("ies_patch", Context.MODE_PRIVATE);
    String patchesString = preferences.getString("patch_version_key", null);

    List<Patch> result;
    if(!updateVersionCode.equals(patchesString)){//更新apk之后，旧patch不再生效
      result = new ArrayList<>();
    } else {
      patchesString = preferences.getString("patch_key", "");
      // The stored string is split on ';', the same delimiter savePatches joins with; an empty
      // stored string gives an empty list.
      result = PatchUtils.splitPatches(patchesString, ";");
    }
    return result;
  }

  public static void savePatches(Context context, List<Patch> patches) {
    if (context == null) {
      throw new NullPointerException("Context could not be null");
    }
    if (TextUtils.isEmpty(updateVersionCode)) {
      throw new RuntimeException("UPDATE_VERSION_CODE could not be null");
    }

    SharedPreferences preferences = context.getSharedPreferences("ies_patch", Context.MODE_PRIVATE);
    String patchesString = PatchUtils.joinPatches(patches, ";");
    SharedPreferences.Editor updater = preferences.edit();
    updater.putString("patch_key", patchesString == null ? "" : patchesString);
    updater.putString("patch_version_key", updateVersionCode);
    // apply writes to disk asynchronously, while clearPatches below uses the blocking commit.
    updater.apply();
  }

  public static void clearPatches(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("ies_patch", Context.MODE_PRIVATE);
    SharedPreferences.Editor updater = preferences.edit();
    updater.putString("patch_key", "");
    // Only the list is blanked and the stored version tag stays, so a later loadPatches returns an
    // empty list either way.
    updater.commit();
  }
}
