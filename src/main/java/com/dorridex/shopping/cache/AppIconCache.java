/*
 * Caches Bitmaps by string key in two memory tiers backed by JPEG files on external storage. get
 * searches the hard map, then soft references, then the file, and puts a file hit back into memory
 * without rewriting it. The hard map is guarded by synchronizing on itself and spills its least
 * recently used entries into soft references the garbage collector may clear. A picture type
 * selects the directory, and saving first prunes it when free space is low.
 */
package com.dorridex.shopping.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.dorridex.shopping.util.FileNameUtil;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.config.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppIconCache implements CacheService<Bitmap> {

	private static final String TAG = "AppIconCache";

	/**
	 * Types choose the directory in getDirectory: SOURCE and THUMBNAIL have their own, the rest
	 * share the default one; HEADER files are also rewritten on every save.
	 */
	public static final int PICTURE_TYPE_ICON = 0x00;
	public static final int PICTURE_TYPE_SOURCE = 0x01;
	public static final int PICTURE_TYPE_THUMBNAIL = 0x02;
	public static final int PICTURE_TYPE_HEADER = 0x03;
	public static final int PICTURE_TYPE_BANNER = 0x04;
	

	private static final int HARD_CACHE_CAPACITY = 50;
	private ConcurrentHashMap<String, SoftReference<Bitmap>> softBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_CAPACITY / 2);
	/**
	 * The third constructor argument true orders entries by access, so the eldest entry is the
	 * least recently used one.
	 */
	private HashMap<String, Bitmap> hardBitmapCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {

		private static final long serialVersionUID = -57738079457331894L;

		// Entries evicted from the hard cache move to the soft-reference cache
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {

			// With 50 entries, the 51st put pushes size to 51 and removes the eldest, so the map
			// stays at 50.
			if (size() > HARD_CACHE_CAPACITY) {
				softBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};

	private final static int MB = 1047552;
	private final static int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	private final static int DAYS_OF_CACHE = 30;
	private long mTimeDiff = 86400000L * DAYS_OF_CACHE;

	public AppIconCache() {
		super();
	}

	public String put(String key, Bitmap value) {
		return put(key, value, true);
	}
	
	public String put(String key, Bitmap value, boolean aSaveToSdCard) {
		return put(key, value, PICTURE_TYPE_ICON,aSaveToSdCard);
	}

	public String put(String key, Bitmap value, int type, boolean aSaveToSdCard) {
		if (value == null) {
			return null;
		}
		if (hardBitmapCache != null) {
			synchronized (hardBitmapCache) {
				hardBitmapCache.put(key, value);
			}
		}
		// Returns the file path when saving succeeds or the file already exists, otherwise null.
		return aSaveToSdCard ? saveBmpToSd(key,type, value) : null;
	}

	public Bitmap get(String key) {
		return get(key, true);
	}

	public Bitmap get(String key, boolean aCheckSdCard) {
		return get(key, PICTURE_TYPE_ICON, aCheckSdCard);
	}

	public Bitmap get(String key, int type, boolean aCheckSdCard) {
		// Lookup order is hard map, soft map, then file; the first hit wins and a cleared soft
		// reference is dropped.
		synchronized (hardBitmapCache) {
			Bitmap bitmap = hardBitmapCache.get(key);
			if (bitmap != null) {
				hardBitmapCache.remove(key);
				hardBitmapCache.put(key, bitmap);
				return bitmap;
			}
		}
		SoftReference<Bitmap> bitmapReference = softBitmapCache.get(key);
		if (bitmapReference != null) {
			Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				softBitmapCache.remove(key);
			}
		}
		if (aCheckSdCard) {
			Bitmap bitmap = readBitmapFromSd(key,type);
			if (bitmap != null) {
				// aSaveToSdCard is false because the bitmap was just read from that file.
				put(key, bitmap,type, false);
				return bitmap;
			}
		}
		return null;
	}

	/**
	 * Reads only the file, skipping both memory maps, then caches the decoded bitmap in memory;
	 * returns null when no file decodes.
	 */
	public Bitmap getFromSd(String key,int type) {
		Bitmap bitmap = readBitmapFromSd(key,type);
		if (bitmap != null) {
			put(key, bitmap,type, false);
			return bitmap;
		}
		return null;
	}

	@Deprecated
	public void remove(String key) {
		synchronized (hardBitmapCache) {
			hardBitmapCache.remove(key);
		}
		softBitmapCache.remove(key);
	}

	@Override
	public void clear() {
		synchronized (hardBitmapCache) {
			hardBitmapCache.clear();
		}
		softBitmapCache.clear();
	}

	/**
	 * The name comes from the key via FileNameUtil with a .jpg suffix, matching the name
	 * saveBmpToSd uses for the same key and type.
	 */
	public Bitmap readBitmapFromSd(String url,int type) {
		try {
			String bmpFileName = FileNameUtil.buildFileName(url, ".jpg");

			String bmpPath = getDirectory(type,bmpFileName) + "/" + bmpFileName;
			if (!new File(bmpPath).exists()) {
				return null;
			}
			return BitmapFactory.decodeFile(bmpPath);
		} catch (OutOfMemoryError e) {
			LogUtil.getInstance().error(TAG, e.toString());
		} catch (Exception e) {
			LogUtil.getInstance().error(TAG, e.toString());
		}
		return null;
	}

	/**
	 * Returns the directory path for a picture type, creating the directory first if it is absent.
	 */
	public static String getDirectory(int type,String aFileName) {
		String path;
		
		if(type ==PICTURE_TYPE_SOURCE){
			path = StoragePaths.sourceDir;
		}else if(type == PICTURE_TYPE_THUMBNAIL){
			path = StoragePaths.thumbnailDir;
		}else{
			path = StoragePaths.defaultDir;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}


	private void updateFileTime(int type,String aFileName) {
		new File(getDirectory(type,aFileName), aFileName).setLastModified(System.currentTimeMillis());
	}

	/**
	 * Returns the JPEG's path, or null when the bitmap is null, space stays low or writing fails.
	 */
	public String saveBmpToSd(String url,int type, Bitmap bm) {

		if (bm == null) {
			return null;
		}
		// Below the threshold, about 40% of this type's directory is deleted and space is measured
		// again.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			LogUtil.getInstance().info(TAG, "Low free space on sd, need to clear cache");
			clearCache(type);
		}
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			LogUtil.getInstance().info(TAG, "Low free space on sd, do not cache");
			return null;
		}

		String bmpFileName = FileNameUtil.buildFileName(url, ".jpg");
		String bmpPath = getDirectory(type,bmpFileName) + "/" + bmpFileName;

		File sdFile = new File(bmpPath);
		// Header pictures are always rewritten; others are kept once saved
		if (PICTURE_TYPE_HEADER != type && sdFile.exists()) {
			return bmpPath;
		}
		// Only a header file reaches here while existing; it is deleted so the new image replaces
		// it.
		if (sdFile.exists()) {
			sdFile.delete();
		}
		FileOutputStream fos = null;
		try {
			sdFile.createNewFile();
			fos = new FileOutputStream(sdFile);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			LogUtil.getInstance().info(TAG, "Image saved to sd");
		} catch (FileNotFoundException e) {
			LogUtil.getInstance().error(TAG, "FileNotFoundException");
			return null;
		} catch (IOException e) {
			LogUtil.getInstance().error(TAG, "IOException");
			return null;
		} finally {
			// The finally block runs even after a catch returns null, so an opened stream is
			// flushed and closed on every path.
			if (null != fos) {
				try {
					fos.flush();
				} catch (IOException e) {
					LogUtil.getInstance().error(TAG, "IOException1");
				}
				try {
					fos.close();
				} catch (IOException e) {
					LogUtil.getInstance().error(TAG, "IOException2");
				}
			}
		}
		return bmpPath;
	}

	private void clearCacheByTimeDiff(int type) {
		String dirPath = getDirectory(type,"");
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		Arrays.sort(files, new FileLastModifSort());
		for (int i = 0; i < files.length; i++) {
			if (files[i].lastModified() != 0 && (System.currentTimeMillis() - files[i].lastModified()) > mTimeDiff) {
				files[i].delete();
			}
		}
	}


	// Deletes the oldest 40% of the files in the directory
	private void clearCache(int type) {
		String dirPath = getDirectory(type,"");
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return;
		}

		// For 10 files this is (int)(4 + 1) = 5; for a single file (int)1.4 = 1, so at least one
		// delete is attempted.
		int removeFactor = (int) ((0.4) * files.length + 1);
		Arrays.sort(files, new FileLastModifSort());
		for (int i = 0; i < removeFactor; i++) {
			files[i].delete();
		}
	}

	/**
	 * Measures the external storage root, not the type directory, and truncates the result to an
	 * int.
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}


}
