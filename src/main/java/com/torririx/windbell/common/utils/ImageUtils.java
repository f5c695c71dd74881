package com.torririx.windbell.common.utils;

import android.graphics.Bitmap;

import com.easemob.util.PathUtil;

import java.io.File;
import java.io.IOException;

/**
 * Local paths of chat images (in the IM image folder, named after the remote file; thumbnails
 * prefixed "th"), thumbnail decoding and saving.
 */
public class ImageUtils {

	/** Width and height a decoded thumbnail is scaled down toward, in pixels. */
	private static final int THUMB_SIZE = 200;

	public static String getImagePath(String remoteUrl) {
		return PathUtil.getInstance().getImagePath().getAbsolutePath() + "/"
				+ remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
	}

	public static String getThumbnailImagePathFromUrl(String url) {
		return PathUtil.getInstance().getImagePath().getAbsolutePath() + "/th"
				+ url.substring(url.lastIndexOf("/") + 1);
	}

	/** Decodes the file scaled down to about thumbnail size; null when it can't be read. */
	public static Bitmap decodeScaleImageFromFile(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return com.easemob.util.ImageUtils.decodeScaleImage(path, THUMB_SIZE, THUMB_SIZE);
	}

	/** Writes the bitmap as JPEG to path; returns path, or null when it can't be written. */
	public static String saveToSdCard(Bitmap bitmap, String path) {
		new File(path).getParentFile().mkdirs();
		try {
			com.kesar.library.utils.ImageUtils.saveOrginalImage(bitmap, path);
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
