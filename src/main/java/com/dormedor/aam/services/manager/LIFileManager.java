/*
 * Maps each cache type to a storage place and gives files and streams for resources named by
 * LIUtils.hash(id). The same id and type always lead to the same file name. EXTERNAL and
 * EXTERNAL_CACHE use external storage under /Android/data/<package>/files/ or /cache/, and only
 * while that storage is mounted. INTERNAL_CACHE uses the app cache directory and INTERNAL the
 * app's private files. MEMORY has no file; deleting it calls LIResourceManager.clean(). File
 * errors are caught and returned as null, or 0 for free space.
 */
package com.dormedor.aam.services.manager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.dormedor.aam.services.manager.LIResourceManager.LIResourceCacheType;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LIFileManager {

	private static final String TAG = LIFileManager.class.getName();
	private static final String EXTERNAL_ROOT_PATH = "/Android/data/";
	private static final String EXTERNAL_FILE_PATH = "/files/";
	private static final String EXTERNAL_CACHE_PATH = "/cache/";
	private static final String EXTERNAL_MEDIA_PATH = "/media/";
	
	//=====================================================================================
	//(MARK) Available Space
	//=====================================================================================
	public static double getAvailableSDSpace() {
		double result = 0;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			// Sizes are multiplied as doubles, so large cards don't overflow int. For example,
			// 4096-byte blocks × 1,000,000 free gives 4,096,000,000, beyond int range. It is 0
			// when storage is not mounted.
			double blockSize = stat.getBlockSize();
			double availableBlocks = stat.getAvailableBlocks();
			result = blockSize * availableBlocks;
		}
		
		return result;
	}

	/**
	 * Get the free space of the file system holding the app directory of the supplied cache type
	 * @param context The context used to resolve the app directory
	 * @param type The cache type to be checked
	 * @return the available free space in bytes 
	 */
	public static double getAvailableSpace(Context context, final LIResourceCacheType type){
		// Only external types are measured. A directory that does not exist yet also gives 0,
		// whatever the free space.
		double result = 0;
		switch (type) {
		case MEMORY:
			//TODO: Check memsize
			break;
		case EXTERNAL_CACHE:
		case EXTERNAL:
			File path = getAppDirectory(context, type);
			if (path != null && path.exists()) {
				StatFs stat = new StatFs(path.getPath());
				double blockSize = stat.getBlockSize();
				double availableBlocks = stat.getAvailableBlocks();
				result = blockSize * availableBlocks;
			}
			break;
		case INTERNAL_CACHE:
			//TODO: Check availible space
			break;
		case INTERNAL:
		default:
			break;
		}
		return result;
	}

	
	public static File getAppDirectory(Context context, final LIResourceCacheType type) {
		// EXTERNAL gets "/files/" and EXTERNAL_CACHE "/cache/"; other types get the bare package
		// folder. For package "a.b" with EXTERNAL_CACHE this is <external
		// storage>/Android/data/a.b/cache/. It is null when storage is not mounted.
		File appDirectory = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File directory = Environment.getExternalStorageDirectory();
			String appFilePath = EXTERNAL_ROOT_PATH.concat(context.getPackageName());
			if (type == LIResourceCacheType.EXTERNAL) {
				appFilePath = appFilePath.concat(EXTERNAL_FILE_PATH);
			} else if (type == LIResourceCacheType.EXTERNAL_CACHE) {
				appFilePath = appFilePath.concat(EXTERNAL_CACHE_PATH);
			}
			appDirectory = new File(directory, appFilePath);
		}
		return appDirectory;
	}
	
	public static File getAppFile(Context context, final String id, final LIResourceCacheType type) {
		// Does not create the directory; null until it exists. The returned file itself may not
		// exist.
		File appFile = null;
		File appDirectory = getAppDirectory(context, type);
		if (appDirectory != null && appDirectory.exists()) {
			appFile = new File(appDirectory, LIUtils.hash(id));
		}
		return appFile;
	}
	
	//=====================================================================================
	//(MARK) Get Data
	//=====================================================================================
	public static InputStream getData(final Context context, final String id, final LIResourceCacheType type) {
		// External types check for the file before opening. The internal types depend on the
		// caught FileNotFoundException to return null. The caller must close the stream.
		InputStream result = null;
		try {
			switch (type) {
				case EXTERNAL_CACHE:
				case EXTERNAL:
					File filecache = getAppFile(context, id, type);
					if (filecache != null && filecache.exists()) {
						result = new FileInputStream(filecache);						
					}
					break;
				case INTERNAL_CACHE:
					File file = new File(context.getCacheDir(), LIUtils.hash(id));
					result = new FileInputStream(file);
					break;
				case MEMORY:		//TODO: Memory
					break;
				case INTERNAL:
					result = context.openFileInput(LIUtils.hash(id));
					break;
			}
		} catch (FileNotFoundException e) {}

		return result;
	}

	//=====================================================================================
	//(MARK) Creation de Streams y Files
	//=====================================================================================
	public static FileOutputStream createOutputStream(Context context, final String id, final LIResourceCacheType type) {
		// External types create the directory and an empty file first through createOutputFile.
		// The internal types open directly, INTERNAL in MODE_PRIVATE. MEMORY, unmounted storage
		// and open failures return null.
		FileOutputStream result = null;
		try {
			switch (type) {
				case EXTERNAL_CACHE:
				case EXTERNAL:
					File file = createOutputFile(context, id, type);
					if (file != null) {
						result = new FileOutputStream(file);
					}
					break;
				case INTERNAL_CACHE:
					file = new File(context.getCacheDir(), LIUtils.hash(id));
					result = new FileOutputStream(file);
					break;
				case MEMORY:		//TODO: Memory
					break;
				case INTERNAL:
					result = context.openFileOutput(LIUtils.hash(id), Context.MODE_PRIVATE);
					break;
			}
		} catch (FileNotFoundException e) {}
		return result;
	}

	public static File createOutputFile(Context context, final String id, final LIResourceCacheType type) {
		// Creates a missing directory with mkdirs. createNewFile leaves an existing file
		// untouched, so old content stays until a stream overwrites it.
		String hashId = LIUtils.hash(id);
		File file = null;
		try {
			File directory = getAppDirectory(context, type);
			// External storage not mounted
			if (directory == null) {
				return null;
			}
			if (!directory.exists()) {
				directory.mkdirs();
			}
			file = new File(directory, hashId);
			file.createNewFile();
			Log.d(TAG, "createOutputFile: " + id +  " = " + file.toString());
		} catch (IOException e) {}
		return file;
	}
	
	public static File createOutputTempFile(Context context, final String id, final LIResourceCacheType type) {
		String hashId = LIUtils.hash(id);
		File file = null;
		try {
			File directory = getAppDirectory(context, type);
			// External storage not mounted
			if (directory == null) {
				return null;
			}
			if (!directory.exists()) {
				directory.mkdirs();
			}
			// Same as createOutputFile, except the name is the hash plus ".tmp", a separate file
			// beside the final one.
			file = new File(directory, hashId.concat(".tmp"));
			file.createNewFile();
			Log.d(TAG, "createOutputFile: " + id +  " = " + file.toString());
		} catch (IOException e) {}
		return file;
	}
	
	//=====================================================================================
	//(MARK) Delete
	//=====================================================================================
	public static void deleteCache(Context context) {
		// Clears memory, internal cache, external files and external cache; INTERNAL is never
		// cleared here.
		deleteCache(context, LIResourceCacheType.MEMORY);
		deleteCache(context, LIResourceCacheType.INTERNAL_CACHE);
		deleteCache(context, LIResourceCacheType.EXTERNAL);
		deleteCache(context, LIResourceCacheType.EXTERNAL_CACHE);
	}
	
	public static void deleteCache(Context context, final LIResourceCacheType type) {
		File file = null;
		File appDirectory = null;
		switch (type) {
			case MEMORY:
				LIResourceManager.clean();
				break;
			case EXTERNAL_CACHE:
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					File directory = Environment.getExternalStorageDirectory();
					// Builds the same path getAppDirectory gives for this type. Passing true
					// removes the directory itself as well as its contents.
					String appFilePath = EXTERNAL_ROOT_PATH.concat(context.getPackageName()).concat(EXTERNAL_CACHE_PATH);
					appDirectory = new File(directory, appFilePath);
					delete(appDirectory, true);
				}
				break;
			case EXTERNAL:
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					File directory = Environment.getExternalStorageDirectory();
					String appFilePath = EXTERNAL_ROOT_PATH.concat(context.getPackageName()).concat(EXTERNAL_FILE_PATH);
					appDirectory = new File(directory, appFilePath);
					delete(appDirectory, true);
				}
				break;
			case INTERNAL_CACHE:
				file = context.getCacheDir();
				// False keeps the app cache directory itself and removes only what is inside it.
				delete(file, false);
				break;
			case INTERNAL:
				//TODO: If it is required
				break;
		}
	}
	
	/**
	 * Recurses depth first; each child is deleted with true, so the flag only decides whether the
	 * top directory survives. A missing or null file is ignored.
	 */
	public static void delete(final File file, final boolean deleteParentDir) {
		if (file == null || !file.exists()) return;
	    if (file.isFile()) {
	        file.delete();
	    } else if (file.isDirectory()){
	        File[] files = file.listFiles();
	        for (File next : files) {
	            delete(next, true);
	        }
	        
	        if (deleteParentDir) {
		        file.delete();
	        }
	    }
	}
}
