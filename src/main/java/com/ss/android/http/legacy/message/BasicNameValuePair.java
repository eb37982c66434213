/*
 * Holds one immutable name/value pair whose name is required and whose value may be null;
 * equality, hashing and the text form all treat the two parts together.
 */
package com.ss.android.http.legacy.message;

import com.ss.android.http.legacy.NameValuePair;
import com.ss.android.http.legacy.util.CharArrayBuffer;
import com.ss.android.http.legacy.util.LangUtils;

public class BasicNameValuePair implements NameValuePair, Cloneable {
   private final String name;
   private final String value;

   public BasicNameValuePair(String name, String value) {
      if(name == null) {
         throw new IllegalArgumentException("Name may not be null");
      } else {
         this.name = name;
         this.value = value;
      }
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public String getValue() {
      return this.value;
   }

   @Override
   public String toString() {
      // The buffer is sized exactly, so it never has to grow: (a, bc) needs 1+1+2 = 4 chars and
      // prints a=bc, while a null value prints only the name.
      int len = this.name.length();
      if(this.value != null) {
         len += 1 + this.value.length();
      }

      CharArrayBuffer buffer = new CharArrayBuffer(len);
      buffer.append(this.name);
      if(this.value != null) {
         buffer.append("=");
         buffer.append(this.value);
      }

      return buffer.toString();
   }

   @Override
   public boolean equals(Object object) {
      boolean result = false;
      if(object == null) {
         result = false;
      } else if(this == object) {
         result = true;
      } else if(object instanceof BasicNameValuePair) {
         BasicNameValuePair that = (BasicNameValuePair)object;
         // Only another BasicNameValuePair can be equal, and values compare null-safely, so two
         // pairs with the same name and both values null are equal.
         result = this.name.equals(that.name) && LangUtils.objectEquals(this.value, that.value);
      }

      return result;
   }

   @Override
   public int hashCode() {
      // Matches equals: 17*37 plus the name's hash, then that times 37 plus the value's hash, or
      // plus 0 for a null value.
      int hash = 17;
      hash = LangUtils.hash(hash, this.name);
      hash = LangUtils.hash(hash, this.value);
      return hash;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
