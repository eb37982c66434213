/*
 * Appends strings into a char array that grows on demand. length counts the filled chars, which
 * can be fewer than the array size, and toString returns only those chars.
 */
package com.ss.android.http.legacy.util;

public final class CharArrayBuffer {
   private char[] buffer;
   private int length;

   public CharArrayBuffer(int capacity) {
      if(capacity < 0) {
         throw new IllegalArgumentException("Buffer capacity may not be negative");
      } else {
         this.buffer = new char[capacity];
      }
   }

   private void ensureCapacity(int required) {
      // The array grows to the larger of double its size or the size needed, so an empty buffer
      // that appends abc becomes 3 chars long.
      int capacity = Math.max(this.buffer.length << 1, required);
      char[] newBuffer = new char[capacity];
      System.arraycopy(this.buffer, 0, newBuffer, 0, this.length);
      this.buffer = newBuffer;
   }

   public void append(String str) {
      String chars = str;
      if(str == null) {
         chars = "null";
      }

      int strlen = chars.length();
      int newlen = this.length + strlen;
      if(newlen > this.buffer.length) {
         this.ensureCapacity(newlen);
      }

      chars.getChars(0, strlen, this.buffer, this.length);
      this.length = newlen;
   }

   @Override
   public String toString() {
      return new String(this.buffer, 0, this.length);
   }
}
