/*
 * Supplies share icons either as a file path or as compressed JPEG bytes. getIconPath writes a
 * drawable resource into the share directory once and returns its path. getIconBytes loads an
 * image from storage, optionally stamps a badge in its centre for video or GIF content, shrinks it
 * to about 32 KB of pixel memory and encodes it.
 */
package com.evsaria.android.m_sharecontroller.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.common.utility.BitmapUtils;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.io.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class ShareIconUtil {

	/**
	 * Returns null when external storage is not mounted, or when the file is missing and context
	 * is null; returns "" when the file still does not exist after the write attempt.
	 */
	public static String getIconPath(int resId, String iconName, Context context) {
		String filePath;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			filePath = null;
		} else {
			filePath = getIconFilePath(iconName, context);
			if (!StringUtils.isEmpty(filePath)){
				if (!new File(filePath).exists()){
					if (context == null) {
						return null;
					}
					Drawable drawable = context.getResources().getDrawable(resId);
					// Only bitmap-backed resources get written, at JPEG quality 100; any other
					// drawable leaves no file, so the result is "".
					if (drawable instanceof BitmapDrawable){
						InputStream is = bitmapToStream(((BitmapDrawable)drawable).getBitmap(), 100, Bitmap.CompressFormat.JPEG);
						FileUtils.saveInputStream(is, ShareDirUtil.getShareDirPath(context),
								iconName);
					}
					filePath = getIconFilePath(iconName, context);
				}
			}
			if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
				filePath = "";
			}
		}
		return filePath;
	}
	
	/**
	 * Yields null for a null bitmap or a quality outside 1..100.
	 */
	private static InputStream bitmapToStream(Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
		if (bitmap != null && quality > 0 && quality <= 100) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(format, quality, baos);
			return new ByteArrayInputStream(baos.toByteArray());
		}
		return null;
	}
	
	public static String getIconFilePath(String iconName, Context context) {
		 return ShareDirUtil.getShareDirPath(context) + File.separator
			+ iconName;
	}

	
	public static byte[]  getIconBytes(String path, IBaseShareService.AdditionIconType type, int badgeResId, Context context){
		Bitmap bitmap = BitmapUtils.getBitmapFromSD(path, 200, 200, Bitmap.Config.ARGB_8888);
		if (type != null && type != IBaseShareService.AdditionIconType.NONE){
			// Drawing through a Canvas needs a mutable bitmap, so an immutable decode is copied
			// first.
			if (bitmap != null && !bitmap.isMutable()){
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			if (type == IBaseShareService.AdditionIconType.VIDEO){
				drawBadge(bitmap, badgeResId, context);
			}else if (type == IBaseShareService.AdditionIconType.GIF){
				drawBadge(bitmap, badgeResId, context);
			}
		}
		// The limit is 32 * 1024 = 32,768 bytes of pixel memory, not of the JPEG output.
		Bitmap result = BitmapCompressUtil.compressBitmap(bitmap, 32*1024);
		byte[] bytes;
		if (result == null){
			bytes = new byte[]{};
		}else{
			ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
			result.compress(Bitmap.CompressFormat.JPEG, 100, outputBuffer);
			bytes = outputBuffer.toByteArray();
			try {
				outputBuffer.close();
			} catch (Exception e) {

			}
			// result is the same object as the loaded bitmap when no sampling was needed, so that
			// bitmap itself is recycled here.
			result.recycle();
		}
		return bytes;
	}

	/** Draws the badge resource centred on the bitmap, scaled to at most a third of its shorter side. */
	private static void drawBadge(Bitmap bitmap, int badgeId, Context context) {
		if (bitmap == null || badgeId < 0) {
			return;
		}
		int wi = bitmap.getWidth(), hi = bitmap.getHeight();
		Canvas cv = new Canvas(bitmap);
		Bitmap badge = BitmapFactory.decodeResource(context.getResources(), badgeId);
		if (badge != null) {
			int badgeWi = badge.getWidth();
			// Badge side is the smaller of a third of the bitmap's shorter side and the badge
			// width: a 200x150 bitmap with a 96-wide badge gives min(50, 96)=50, a 50x50 square
			// drawn at (75, 50).
			int newBadgeRadius = Math.min(Math.min(wi, hi)/3, badgeWi);
			if (badgeWi > newBadgeRadius) {
				Bitmap newBadge = Bitmap.createScaledBitmap(badge, newBadgeRadius, newBadgeRadius, true);
				badge.recycle();
				badge = newBadge;
			}
			cv.drawBitmap(badge, (wi-newBadgeRadius)/2, (hi-newBadgeRadius)/2, null);
		}
	}
}
