/*
 * Answers storage questions for the app: whether external storage is mounted and writable, where
 * the app's files and cache live, and how much space is free or total. Sizes come from StatFs as
 * block count times block size, and the megabyte variants divide bytes by 1024 × 1024. The has...
 * checks compare a requested size against free space with a strict greater-than test, and the
 * external ones first require writable storage.
 */
package cn.tornevia.sdk.shell.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import cn.tornevia.sdk.shell.ShellContext;

import java.io.File;

public class StorageUtil {

	public static final int STORAGE_TYPE_INTERNAL = 1;
	public static final int STORAGE_TYPE_EXTERNAL = 2;

	@SuppressLint("NewApi")
	public static boolean isExternalStorageWritable() {
		// Needs both the mounted state and a writable root directory, so storage mounted read-only
		// returns false.
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().canWrite()) {
			return true;
		} else {
			return false;
		}
	}

	public static String getExternalStoragePath() {
		// Returns an empty path, not null, when external storage is not writable.
		return isExternalStorageWritable() ? Environment
				.getExternalStorageDirectory().getAbsolutePath() : "";
	}

	/**
	 * Parent directory of the app's files directory.
	 */
	public static String getFilesParentPath() {
		return ShellContext.getApplication().getFilesDir().getParent();
	}

	public static String getCachePath() {
		return ShellContext.getApplication().getCacheDir().getAbsolutePath();
	}

	public static String getFilesPath() {
		return ShellContext.getApplication().getFilesDir().getAbsolutePath();
	}

	/**
	 * Reads the external root without checking whether it is mounted; hasExternalSpaceTotalMb and
	 * hasExternalSpaceBytes check writability before calling the external size methods.
	 */
	public static double getExternalFreeMb() {
		String sdCard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		return getFreeMb(sdCard);
	}

	public static double getExternalTotalMb() {
		String sdCard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		return getTotalMb(sdCard);
	}

	public static double getInternalTotalMb() {
		String internal = Environment.getDataDirectory().getAbsolutePath();

		return getTotalMb(internal);
	}

	public static long getExternalFreeBytes() {
		String sdCard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		return getFreeBytes(sdCard);
	}

	/**
	 * Strictly greater, so having exactly sizeMb free returns false.
	 */
	public static boolean hasFilesSpaceMb(int sizeMb) {
		return getFilesFreeMb() > sizeMb;
	}

	public static double getFilesFreeMb() {
		String path = getFilesPath();

		return getFreeMb(path);
	}

	public static boolean hasFilesSpaceMbStrict(int sizeMb) {
		return getFilesFreeMbRaw() > sizeMb;
	}

	/**
	 * Compares mb with the free, not the total, external space, and only when storage is writable.
	 */
	public static boolean hasExternalSpaceTotalMb(int mb) {
		boolean isHasSpace = false;

		if (isExternalStorageWritable() && mb < getExternalFreeMb()) {
			isHasSpace = true;
		}

		return isHasSpace;
	}

	public static boolean hasExternalSpaceBytes(long sizeByte) {
		boolean isHasSpace = false;

		if (isExternalStorageWritable() && sizeByte < getExternalFreeBytes()) {
			isHasSpace = true;
		}

		return isHasSpace;
	}

	public static boolean hasExternalSpaceMb(int sizeMb) {
		boolean isHasSpace = false;

		File sdCard = Environment.getExternalStorageDirectory();

		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) && sdCard.canWrite()) {
			// Reached only after the mount and write checks above, so getExternalStoragePath
			// normally yields a real path here.
			if (sizeMb < getExternalFreeMbRaw()) {
				isHasSpace = true;
			}
		}

		return isHasSpace;
	}

	public static double getFilesFreeMbRaw() {
		String path = getFilesPath();

		return getFreeMbCompat(path);
	}

	public static double getExternalFreeMbRaw() {
		String sdCard = getExternalStoragePath();

		return getFreeMbCompat(sdCard);
	}

	@SuppressWarnings("deprecation")
	private static double getFreeMbCompat(String path) {
		// Gives the same result as getFreeMb.
		return getFreeBytes(path) / (1024 * 1024.0);
	}

	public static double getFreeMb(String path) {
		return getFreeBytes(path) / (1024 * 1024.0);
	}

	@SuppressLint("NewApi")
	public static long getFreeBytes(String path) {
		StatFs statFs = new StatFs(path);
		long blockSize;
		long blocks;

		// Before API 18 the int getters are used; their values are widened to long on assignment,
		// so the multiplication below cannot overflow int.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = statFs.getBlockSize();
			blocks = statFs.getAvailableBlocks();
		} else {
			blockSize = statFs.getBlockSizeLong();
			blocks = statFs.getAvailableBlocksLong();
		}
		// Example: 262144 available blocks of 4096 bytes give 1073741824 bytes, which getFreeMb
		// reports as 1024.0.
		return blocks * blockSize;
	}

	public static double getTotalMb(String path) {
		return getTotalBytes(path) / (1024 * 1024.0);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static long getTotalBytes(String path) {
		StatFs statFs = new StatFs(path);
		long blockSize;
		long blocks;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = statFs.getBlockSize();
			blocks = statFs.getBlockCount();
		} else {
			blockSize = statFs.getBlockSizeLong();
			blocks = statFs.getBlockCountLong();
		}
		return blockSize * blocks;
	}

}
