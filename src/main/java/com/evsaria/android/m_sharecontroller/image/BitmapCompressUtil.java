/*
 * Shrinks a bitmap above a byte limit by re-encoding it as JPEG and decoding it again with a
 * sample size, judged by its in-memory size measured per platform level.
 */
package com.evsaria.android.m_sharecontroller.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.evsaria.common.utility.Logger;

import java.io.ByteArrayOutputStream;

public class BitmapCompressUtil {

	public static Bitmap compressBitmap(Bitmap bmp, long max) {
		if (bmp == null || max <= 0) {
			return bmp;
		}
		
		Bitmap.Config go = Bitmap.Config.RGB_565;
		
		int size = getBitmapSize(bmp);
		Logger.d("ShareBitmapCompressUtil", "bitmap size is " + size);
		 
		// Sampling shrinks both sides, hence the square root: 1,000,000 bytes against a 32,768
		// limit gives ceil(30.5)=31, sqrt 5.57, sample size 6, while a bitmap within the limit
		// gives 1 and comes back unchanged.
		double factor = Math.sqrt(Math.ceil(size * 1.0f / max));
		 
		int sampleSize = (int) Math.ceil(factor);
		 
		// Only a zero-size bitmap yields 0 here.
		if(sampleSize == 0) {
			sampleSize = 1;
		}
		
		if (sampleSize != 1) {
			Logger.d("ShareBitmapCompressUtil","compress sample size is " + sampleSize);
			ByteArrayOutputStream out = new ByteArrayOutputStream();   
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			byte[] buffer = out.toByteArray();
			
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = sampleSize;
			option.inPurgeable = true;
			option.inPreferredConfig = go;
			
			bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, option);
		}
		
		return bmp;
	}
	
	public static int getBitmapSize(Bitmap bitmap) {
		
		if (bitmap == null) {
			return 0;
		}
		
		// Allocation size is tried first; a NullPointerException falls through to the older
		// measures.
		if (Build.VERSION.SDK_INT > 19) {
			try {
				return bitmap.getAllocationByteCount();
			} catch (NullPointerException e) {}
		}
		
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }
}
