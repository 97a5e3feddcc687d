/*
 * Works out where the app writes its data and logs on device storage. getExternalPathList reflects
 * on StorageManager and StorageVolume to list mounted volume paths, falling back to the primary
 * external storage directory when the service or a reflected call is unavailable.
 * getRootStoragePath picks primary external storage when it is mounted and the app's internal
 * files directory otherwise. Every other path method joins fixed folder names onto that root with
 * the platform separator, so they all move together when the root changes.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageHelper {

	private static final String TAG = "StorageHelper";
	/**
	 * Folder nested under Bugreport that holds the data, log and database folders and the boot
	 * flag file.
	 */
	public static final String DIR_ROOT = "endusertest";
	private static final String DIR_DATA = "data";
	private static final String DIR_OLOG = "OLOG";
	private static final String DIR_MTKLOG = "mtklog";
	public static final String DIR_MD_LOG1 = "mdlog1";
	public static final String DIR_MD_LOG3 = "mdlog3";
	private static final String DIR_ODB = "ODB";
	public static final String DIR_BUGREPORT = "Bugreport";
        public static final String DIR_KERNEL = "Kernel";
        public static final String DIR_LOGCAT = "Logcat";
	public static final String DIR_TCTREPORT = "TCTReport";
	public static final String DIR_DIAG_LOGS = "diag_logs";
	private static final String DIR_DUMP_WIN = "otf_dump_win";

	public static final String FILE_NAME_BOOT_FLAG = "otf_boot_complete.txt";
	/**
	 * Compared with both Environment.getExternalStorageState() and the state returned for each
	 * reflected volume.
	 */
	private static final String MOUNTED = "mounted";
	/**
	 * Looked up by name at runtime; if the platform lacks one, NoSuchMethodException sends control
	 * to the fallback path.
	 */
	private static final String CLASS_NAME = "android.os.storage.StorageVolume";
	private static final String METHOD_GET_VOLUME_LIST = "getVolumeList";
	private static final String METHOD_GET_VOLUME_STATE = "getVolumeState";
	private static final String METHOD_GET_PATH = "getPath";
	private static final String METHOD_IS_REMOVABLE = "isRemovable";

	/**
	 * Returns null when the reflected volume list is null or empty, and an empty list when volumes
	 * exist but none is mounted; a missing service or a caught failure yields a list holding the
	 * primary external storage path.
	 */
	public static List<String> getExternalPathList(Context context) {
		List<String> pathList = null;
		Class<?> mStorageVolume;
		Method mGetVolumeListMethod, mGetVolumeStateMethod, mIsRemovableMethod, mGetPathMethod;
		String mStoragePath;
		Object[] mStorageVolumeList;
		int mStorageVolumeCount;

		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (mStorageManager != null) {
			try {
				mStorageVolume = Class.forName(CLASS_NAME);
				mGetVolumeListMethod = mStorageManager.getClass().getMethod(METHOD_GET_VOLUME_LIST);
				mGetVolumeStateMethod = mStorageManager.getClass().getMethod(METHOD_GET_VOLUME_STATE, String.class);
				mIsRemovableMethod = mStorageVolume.getMethod(METHOD_IS_REMOVABLE);
				mGetPathMethod = mStorageVolume.getMethod(METHOD_GET_PATH);

				// Each element is a StorageVolume; only those with a non-empty path whose state is
				// exactly "mounted" are added, whether removable or not.
				mStorageVolumeList = (Object[]) mGetVolumeListMethod.invoke(mStorageManager);
				if (mStorageVolumeList != null && mStorageVolumeList.length > 0) {
					mStorageVolumeCount = mStorageVolumeList.length;
					pathList = new ArrayList<String>();
					for (int i = 0; i < mStorageVolumeCount; ++i) {
						mStoragePath = (String) mGetPathMethod.invoke(mStorageVolumeList[i]);
						boolean mIsRemovable = (Boolean) mIsRemovableMethod.invoke(mStorageVolumeList[i]);
						if (!TextUtils.isEmpty(mStoragePath)) {
							String state = (String) mGetVolumeStateMethod.invoke(mStorageManager, mStoragePath);
							if ((null != state) && (state.equals(MOUNTED))) {
								if (mIsRemovable) {
									pathList.add(mStoragePath);
								} else {
									pathList.add(mStoragePath);
								}
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				// If the failure comes after the list was created, paths already added are kept
				// and the primary directory is appended to them.
				pathList = handleInvalid(pathList);
			} catch (NoSuchMethodException e) {
				pathList = handleInvalid(pathList);
			} catch (IllegalArgumentException e) {
				pathList = handleInvalid(pathList);
			} catch (IllegalAccessException e) {
				pathList = handleInvalid(pathList);
			} catch (InvocationTargetException e) {
				pathList = handleInvalid(pathList);
			}
		} else {
			pathList = handleInvalid(pathList);
		}
		return pathList;
	}

	/**
	 * Creates the list when none exists yet and appends the primary external storage path, which
	 * may sit beside, or repeat, volume paths found earlier.
	 */
	private static List<String> handleInvalid(List<String> list) {
		List<String> paths = list;
		if (null == list) {
			paths = new ArrayList<String>();;
		}
		paths.add(Environment.getExternalStorageDirectory().getPath());
		return paths;
	}

	/**
	 * @return root path of storage for OnTheFly to storage data in.
	 */
	public static String getRootStoragePath(Context ctx) {

		String storagePath;
		// Any state other than "mounted", such as read-only, switches to internal storage.
		String status = Environment.getExternalStorageState();

		if (status.equals(MOUNTED)) {
			storagePath = Environment.getExternalStorageDirectory().getPath();
		} else {
			// With a null context and no mounted storage the root is null, and the path builders
			// below then yield strings that begin with "null".
			if (ctx != null) {
				storagePath = ctx.getFilesDir().getAbsolutePath();
			} else
				storagePath = null;
		}
		return storagePath;
	}

	public static String getIssueStoragePath(Context ctx) {
		// E.g. with root /storage/emulated/0 this gives
		// /storage/emulated/0/Bugreport/endusertest/data.
		return getRootStoragePath(ctx) + File.separator + DIR_BUGREPORT + File.separator + DIR_ROOT + File.separator + DIR_DATA;
	}

	public static String getLogStoragePath(Context ctx) {
		return getRootStoragePath(ctx) + File.separator + DIR_BUGREPORT + File.separator + DIR_ROOT + File.separator + DIR_OLOG;
	}

	public static String getMtkLogStoragePath(Context ctx) {
		return getRootStoragePath(ctx) + File.separator + DIR_MTKLOG;
	}

	/**
	 * Returns a StringBuilder, so callers can keep appending, e.g. a file name, before calling
	 * toString().
	 */
	public static StringBuilder getDatabaseStoragePath(Context ctx) {
		return new StringBuilder()
				.append(getRootStoragePath(ctx))
				.append(File.separator).append(DIR_BUGREPORT)
				.append(File.separator).append(DIR_ROOT)
				.append(File.separator).append(DIR_ODB);
	}

	public static String getBugreportPath(Context ctx) {
		return getRootStoragePath(ctx) + File.separator + DIR_BUGREPORT;
	}

	public static String getTCTReportPath(Context ctx) {
		return getRootStoragePath(ctx) + File.separator + DIR_TCTREPORT;
	}

	public static String getConnectivityLogPath(Context context) {
		return getRootStoragePath(context) + File.separator + DIR_BUGREPORT + File.separator + DIR_DIAG_LOGS;
	}

	/**
	 * mdlog1 here and mdlog3 in the next method sit side by side under mtklog.
	 */
	public static String getMtkConnectivityLogPath(Context context) {
		return getRootStoragePath(context) + File.separator + DIR_MTKLOG + File.separator + DIR_MD_LOG1;
	}

	public static String getMtkAnotherConnectivityLogPath(Context context) {
            return getRootStoragePath(context) + File.separator + DIR_MTKLOG + File.separator + DIR_MD_LOG3;
	}

	/**
	 * A file path, not a directory: root/Bugreport/endusertest/otf_boot_complete.txt.
	 */
	public static String getBootCompleteInfoFilePath(Context ctx) {
		return getRootStoragePath(ctx) + File.separator + DIR_BUGREPORT + File.separator + DIR_ROOT + File.separator
				+ FILE_NAME_BOOT_FLAG;
	}

	public static StringBuilder getDumpWinStoragePath(Context ctx) {
		return  new StringBuilder()
				.append(getRootStoragePath(ctx))
				.append(File.separator).append(DIR_MTKLOG)
				.append(File.separator).append(DIR_DUMP_WIN);
	}
}
