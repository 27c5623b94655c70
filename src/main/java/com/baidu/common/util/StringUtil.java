/*
 * Reads a whole stream into a String in one of two ways, closing the stream afterwards; both
 * return "" for null input. The FileInputStream overload copies raw bytes and decodes them once,
 * so the content is kept exactly, but it returns "" if a read fails. The InputStream overload
 * rebuilds the text line by line and keeps whatever it read before a failure.
 */
package com.baidu.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文本操作工具
 * 
 */

public class StringUtil {

	/**
	 * Chunk size for the byte-copy loop of the FileInputStream overload only.
	 */
	private static final int BUFFER_SIZE = 1024;


	public static String stream2String(final FileInputStream fileInputStream) {
		String fileContent = "";
		if (fileInputStream == null) {
			LogUtil.e("stream2String fileInputStream is invalidate, return empty string");
			return fileContent;
		}

		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			int len = 0;
			// The chunks are gathered as bytes and decoded once at the end with the platform default
			// charset, so a character split between two chunks stays whole.
			while ((len = fileInputStream.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			fileContent = result.toString();
		} catch (IOException e) {
			LogUtil.e("stream2String IOException");
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					LogUtil.e("stream2String, close IOException");
				}
			}
		}
		return fileContent;
	}

	public static String stream2String(final InputStream inputStream) {
		String fileContent = "";
		if (inputStream == null) {
			LogUtil.e("stream2String fileInputStream is invalidate, return empty string");
			return fileContent;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops each terminator and every line gets a \n instead, so a\r\nb comes
				// back as a\nb\n.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			LogUtil.e(e.getMessage());
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				LogUtil.e(e.getMessage());
			}
		}
		fileContent = sb.toString();

		return fileContent;
	}
}
