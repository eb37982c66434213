/*
 * Null-safe helpers for building hash codes as seed*37 plus each part's hash, with null counted as
 * 0, and for comparing objects where two nulls are equal.
 */
package com.ss.android.http.legacy.util;

public final class LangUtils {
   public static int hash(int seed, int hashcode) {
      return seed * 37 + hashcode;
   }

   public static int hash(int seed, Object obj) {
      return hash(seed, obj != null?obj.hashCode():0);
   }

   public static boolean objectEquals(Object obj1, Object obj2) {
      return obj1 == null?obj2 == null:obj1.equals(obj2);
   }
}
