/*
 * Reads a block of up to blockSize bytes from a file at a byte offset, and picks a file name not
 * yet taken in a directory by adding a counter in parentheses before the extension.
 */
package com.valtanor.httpclient.upload;

import com.valtanor.httpclient.util.HttpLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
	/**
	 * Opens the file read-only for each call. It returns a full block, a shorter trimmed copy, or
	 * null at end of file or when an IOException occurs.
	 */
	public static byte[] getBlock(long offset, File file, int blockSize) {
		HttpLog.I("getBlock offset = " + offset);
		byte[] result = new byte[blockSize];
		RandomAccessFile accessFile = null;
		try {
			try {
				accessFile = new RandomAccessFile(file, "r");
				accessFile.seek(offset);
				// Only one read is made. For example, a 10-byte file read at offset 8 with
				// blockSize 4 yields 2 bytes, which the trimmed copy then holds.
				int readSize = accessFile.read(result);
				if(readSize == -1){
					return null;
				}else if(readSize == blockSize){
					return result;
				}else{
					byte[] tmpByte = new byte[readSize];
					System.arraycopy(result, 0, tmpByte, 0, readSize);
					return tmpByte;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			// The file is closed on every return path, including the early returns inside the try.
			try {
				if (accessFile != null) {
					accessFile.close();
				}
			} catch (IOException ignored) {
			}
		}
		// Reached only after an IOException, so callers see the same null as at end of file.
		return null;
	}

	/**
	 * A name for fileName that is still free in dirPath (dirPath ends with a separator, as the
	 * download tasks join the two): the name itself, else "a(1).jpg", "a(2).jpg", ... for "a.jpg".
	 */
	public static String renameFile(String dirPath, String fileName) {
		// A null name is returned unchanged, as is a name with no existing file.
		if (fileName == null || !new File(dirPath + fileName).exists()) {
			return fileName;
		}
		int dot = fileName.lastIndexOf('.');
		// dot > 0 means a leading dot is not an extension, so ".profile" becomes ".profile(1)".
		String stem = dot > 0 ? fileName.substring(0, dot) : fileName;
		String ext = dot > 0 ? fileName.substring(dot) : "";
		int n = 1;
		String newName = stem + "(" + n + ")" + ext;
		while (new File(dirPath + newName).exists()) {
			n++;
			newName = stem + "(" + n + ")" + ext;
		}
		return newName;
	}

}
