/*
 * Static helpers for the device's external storage. isSDCardAvailable is the shared gate: it
 * accepts the mounted state or, failing that, a probe file created in the storage root. Every
 * method except uri2filePath calls it before touching files. getAvailableStorage turns StatFs
 * block counts into free bytes. Both bitmap savers compare that figure with the bitmap's pixel
 * size before writing, either as a JPEG under FolderSettings.IMAGE_DIR or through MediaStore into
 * the gallery. The other helpers create a fresh empty file, delete a file, or map a content URI to
 * a file path through its DATA column.
 */
package com.baidu.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.blabla.base.FolderSettings;
import com.baidu.common.exception.NoEnoughMemoryException;
import com.baidu.common.exception.SDCardNotMountedException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SDCardUtil {
	/**
	 * 日志打印TAG
	 */
	private static final String TAG = "SDCardUtil";

	/**
	 * 保存图片到Blabla文件夹<Blabla图产出的文件夹>
	 * 
	 * @param fileName
	 *            图片文件名，例如：a.jpg
	 * @param bitmap
	 *            要保存的Bitmap
	 * @return true保存成功，false为保存失败
	 * @throws NoEnoughMemoryException
	 *             没有足够的内存
	 * @throws SDCardNotMountedException
	 *             SDCard未Mounted
	 */
	public static boolean saveBlablaImage(String fileName, Bitmap bitmap)
			throws NoEnoughMemoryException, SDCardNotMountedException {
		// Stays false for a null, recycled or unnamed bitmap and on any IOException; the space and
		// mount checks throw instead of returning false.
		boolean ret = false;

		if (bitmap == null || bitmap.isRecycled()
				|| TextUtils.isEmpty(fileName)) {
			return ret;
		}

		// The uncompressed pixel size serves as the space estimate: 1000 rows of 4000 bytes give
		// 4,000,000 bytes.
		long length = bitmap.getHeight() * bitmap.getRowBytes();
		if (getAvailableStorage() < length) {
			throw new NoEnoughMemoryException("No enough memory exception");
		}

		if (!isSDCardAvailable()) {
			throw new SDCardNotMountedException("SDCard Not Mounted!");
		}

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		String path = FolderSettings.IMAGE_DIR + "/" + fileName;
		LogUtil.d(TAG, "Image save path:" + path);
		try {

			// 判断存储目标文件夹是否存在，不存在则创建
			File saveFolder = new File(FolderSettings.IMAGE_DIR);
			if (!saveFolder.exists()) {
				saveFolder.mkdirs();
			}
			File saveImageFile = new File(path);
			// An existing file of the same name is kept here, but opening the FileOutputStream
			// truncates it, so the new image replaces its contents.
			if (!saveImageFile.exists()) {
				saveImageFile.createNewFile();
			}
			fos = new FileOutputStream(saveImageFile);
			bos = new BufferedOutputStream(fos);
			if (bos != null) {
				// Always JPEG at quality 100, whatever extension fileName carries.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				ret = true;
			}
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} finally {
			try {
				if (null != bos) {
					bos.close();
				}
				if (null != fos) {
					fos.close();
				}
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}

		return ret;
	}

	/**
	 * 保存bitmap到相册
	 * 
	 * @param cxt
	 * @param filename
	 *            ：图片文件名,例如aa.jpg
	 * @param bitmap
	 *            ：bitmap
	 * @throws SDCardNotMountedException
	 *             SDCard未插入异常
	 * @throws NoEnoughMemoryException
	 *             未达到要求大小异常
	 */
	public static boolean saveImage2DCIM(Context cxt, String filename,
			Bitmap bitmap) throws SDCardNotMountedException,
			NoEnoughMemoryException {

		// Same input, space and mount checks as saveBlablaImage, in the same order and with the
		// same exceptions.
		boolean ret = false;

		if (bitmap == null || bitmap.isRecycled()
				|| TextUtils.isEmpty(filename)) {
			return ret;
		}
		long length = bitmap.getHeight() * bitmap.getRowBytes();
		if (getAvailableStorage() < length) {
			throw new NoEnoughMemoryException("No enough memory exception");
		}

		if (!isSDCardAvailable()) {
			throw new SDCardNotMountedException("SDCard Not Mounted!");
		}

		// The description passed to insertImage is a single space. An empty result means nothing was
		// stored: it skips the path lookup below and returns false.
		String url = MediaStore.Images.Media.insertImage(cxt.getContentResolver(), bitmap,
				filename, " ");
		if (!TextUtils.isEmpty(url)) {
			// 这句是为了获得图片的路径
			Uri uri = Uri.parse(url);

			// DATA holds the filesystem path of the row that insertImage created.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = cxt.getContentResolver().query(uri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			// 流操作之后，返回图片的路径
			cursor.getString(column_index);
			cursor.close();
		}
		// TODO验证元素：文件是否多生成一次
		ret = !TextUtils.isEmpty(url);
		// True exactly when insertImage returned a non-empty URL; the path lookup above does not
		// change the result.
		return ret;
	}

	/**
	 * 获取SDCard可用存储空间
	 * 
	 * @return
	 */
	public static long getAvailableStorage() {
		// Stays 0 when storage is unavailable or StatFs throws any RuntimeException.
		long available = 0;

		if (isSDCardAvailable()) {
			StatFs fs = null;
			try {
				String rootPath = Environment.getExternalStorageDirectory().toString();
				fs = new StatFs(rootPath);
				long count = fs.getAvailableBlocks();
				// count is a long, so the product is computed in long: 4096-byte blocks times
				// 1,000,000 free blocks gives 4,096,000,000 bytes.
				available = fs.getBlockSize() * count;
			} catch (RuntimeException e) {
				// 不做处理
			}
		}
		return available;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @param folderPath
	 *            文件夹路径
	 * @param fileName
	 *            文件名
	 * @return 创建的文件,SD卡不存在返回null
	 * @throws IOException
	 */
	public static File createNewSdFile(String folderPath, String fileName)
			throws IOException {

		// Null means storage is unavailable; an IOException from createNewFile reaches the caller.
		File file = null;
		// 如果SD卡存在
		if (isSDCardAvailable()) {
			File folderFile = new File(folderPath);
			if (!folderFile.exists()) {
				folderFile.mkdirs();
			}
			file = new File(folderPath, fileName);
			// Deleting an old file first means the caller always gets an empty file, never earlier
			// contents.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		}

		return file;
	}

	/**
	 * 删除文件
	 * 
	 * @param path
	 * @return
	 */
	public static boolean deleteFile(String path) {
		// The result only reports a non-empty path and usable storage: a missing file or a failed
		// delete still returns true, and the delete outcome goes only to the log.
		boolean ret = true;
		if (!TextUtils.isEmpty(path) && isSDCardAvailable()) {
			File f = new File(path);
			if (f != null && f.exists()) {
				boolean deleted = f.delete();
				LogUtil.d(TAG, "deletefile path:" + path + " ret:" + deleted);
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * 将图片URI转实际图片路径字符串
	 * 
	 * @param context
	 *            上下文信息
	 * @param uri
	 *            URI
	 * @return 返回文件路径
	 */
	public static String uri2filePath(Context context, Uri uri) {
		// Three outcomes: "" for a null uri, null when the query yields no cursor or no row,
		// otherwise the DATA column value.
		String path = "";
		if (uri == null) {
			return path;
		}
		path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			path = cursor.getString(column_index);
			cursor.close();
		}
		return path;
	}

	/**
	 * 判断SDCard是否可用
	 * 
	 * @return SDCard可用返回true,否则返回false
	 */
	public static boolean isSDCardAvailable() {
		boolean ret = false;
		// The mounted state is the fast path; otherwise writability is tested by creating a file.
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			ret = true;
		} else {// 额外分支判断，有SDCard依然可写的场景存在
			try {
				Date date = new Date();
				long time = date.getTime();
				String path = Environment.getExternalStorageDirectory()
						.getPath();
				// The name is the current millisecond count plus .test; createNewFile returns
				// false if that name already exists, and any exception is logged and leaves false.
				String fileName = time + ".test";
				File finalFile = new File(path, fileName);
				ret = finalFile.createNewFile();
				// The probe file is removed straight away so the check leaves nothing behind.
				finalFile.delete();
			} catch (Exception e) {
				LogUtil.e(TAG, "Can't creat file!", e);
			}
		}
		return ret;
	}

}
