/*
 * Converts patch lists to and from a delimited string, using each Patch's toString and its string
 * constructor, and computes a file's MD5 as lowercase hex.
 */
package com.evsaria.ies.patch.signature;

import android.text.TextUtils;

import com.evsaria.common.utility.DigestUtils;
import com.evsaria.ies.patch.model.Patch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PatchUtils {

  public static String joinPatches(List<Patch> patches, String delimiter) {
    String result = "";
    if (patches != null && !patches.isEmpty() && !TextUtils.isEmpty(delimiter)) {
      StringBuilder stringBuilder = new StringBuilder();
      int size = patches.size();
      for (int i = 0; i < size; ++i) {
        Patch patch = patches.get(i);
        if (patch != null) {
          // The delimiter is placed before every non-null entry except index 0, so a null first
          // entry yields a leading delimiter; splitPatches drops such empty pieces.
          if (i != 0) {
            stringBuilder.append(delimiter);
          }
          stringBuilder.append(patch.toString());
        }
      }
      result = stringBuilder.toString();
    }
    return result;
  }

  public static List<Patch> splitPatches(String patchesString, String delimiter) {
    List<Patch> result = new ArrayList<>();
    if (!TextUtils.isEmpty(patchesString)) {
      // String.split treats the delimiter as a regular expression and discards trailing empty
      // strings; ';' has no special meaning there.
      String[] split = patchesString.split(delimiter);
      if (split != null) {
        for (String str : split) {
          if (!TextUtils.isEmpty(str)) {
            result.add(new Patch(str));
          }
        }
      }
    }
    return result;
  }

  public static String md5OfFile(String filePath) {
    if (!TextUtils.isEmpty(filePath)) {
      File file = new File(filePath);
      if (file.exists() && file.isFile()) {
        String md5 = DigestUtils.md5Hex(file);
        if (!TextUtils.isEmpty(md5)) {
          return md5.toLowerCase();
        }
      }
    }
    // Null when the path is empty, does not name a regular file, or the digest comes back empty.
    return null;
  }
}
