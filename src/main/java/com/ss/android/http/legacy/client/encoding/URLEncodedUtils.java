/*
 * Builds a form-urlencoded query string from name/value pairs: format walks the list in order and
 * passes each name and value through encode before joining them as name=value with & between
 * pairs.
 */
package com.ss.android.http.legacy.client.encoding;

import com.ss.android.http.legacy.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class URLEncodedUtils {
   /**
    * Order and duplicates are kept, and a null value gives an empty right side, so (q, "a b") and
    * (x, null) with UTF-8 yield q=a+b&x=. An empty list gives an empty string.
    */
   public static String format(List<? extends NameValuePair> parameters, String encoding) {
      StringBuilder result = new StringBuilder();
      Iterator iterator = parameters.iterator();

      while(true) {
         while(iterator.hasNext()) {
            NameValuePair parameter = (NameValuePair)iterator.next();
            String encodedName = encode(parameter.getName(), encoding);
            String value = parameter.getValue();
            String encodedValue = value != null?encode(value, encoding):"";
            if(result.length() > 0) {
               result.append("&");
            }

            result.append(encodedName);
            result.append("=");
            result.append(encodedValue);
         }

         return result.toString();
      }
   }

   // "null_encoding" leaves the content as it is
   private static String encode(String content, String charset) {
      try {
         // A null charset falls back to ISO-8859-1, and an unsupported charset name is rethrown as
         // IllegalArgumentException.
         String encoded = charset == null?URLEncoder.encode(content, "ISO-8859-1"):(!charset.equals("null_encoding")?URLEncoder.encode(content, charset):content);
         return encoded;
      } catch (UnsupportedEncodingException ex) {
         throw new IllegalArgumentException(ex);
      }
   }
}
