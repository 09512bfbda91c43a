/*
 * Every method returns a fixed value without reading or writing anything: saving and deleting give
 * false, lookup gives null, and setting the cache list has no effect.
 */
package com.talsalin.gamepea.dao;

import java.util.HashSet;

public class PictureDao {

	public boolean saveImageByUrl(byte[] img, String url) {
		return false;
	}

	public byte[] getImgByUrl(String url) {
		return null;
	}

	public void setImageCacheList(HashSet<String> imageCacheList) {
	}

	private static final String SDCARD_IMAGE = "/gameduo/";

	public boolean deleteAllPictureCache() {
		return false;
	}

	public boolean deletePictureCache(String urlHash) {
		return false;
	}
}
