/*
 * Static helpers for file I/O: saving bitmaps, copying streams, appending text, writing and
 * reading whole byte arrays, deleting recursively and creating directories. Overloads that take a
 * String path build a File and delegate to the File or stream variant. Variants that open a file
 * stream close it in a finally block. copyStream(InputStream, FileOutputStream) and
 * writeBytes(byte[], FileOutputStream) leave closing to the caller. The delete helpers ignore
 * whether deletion succeeded.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	
	/**
	 * Log tag.
	 */
	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * Uses the JPEG format; quality goes straight to Bitmap.compress, which takes 0 to 100.
	 */
	public static void saveBitmap(Bitmap bitmap, String filePath, int quality) throws IOException {
		saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG, quality);
	}
	
	public static void saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat format, int quality) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// Compresses into memory first, so the file is opened only after the full encoded bytes
		// exist.
		bitmap.compress(format, quality, byteStream);
		byte[] byteArray = byteStream.toByteArray();
		FileUtils.writeBytes(byteArray, filePath);
		byteStream.close();
	}
	
	public static void copyStream(InputStream inputStream, FileOutputStream fileOutputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        // Stops when read returns -1 at the end of the stream; each chunk writes only the length
        // actually read.
        while ((length = inputStream.read(buffer)) > 0){
        	fileOutputStream.write(buffer, 0, length);
        }
	}
	
	public static void copyStream(InputStream inputStream, String filePath) throws IOException {
		FileOutputStream fileOutputStream = new FileOutputStream(filePath);
		try {
			FileUtils.copyStream(inputStream, fileOutputStream);
		} finally {
			fileOutputStream.close();
		}
	}
	
	public static void appendText(String text, File file) throws IOException {
		if (file == null) {
      throw new FileNotFoundException();			
		}
		FileWriter out;
		try {
			// The true flag opens the file in append mode, so existing content is kept and the
			// text goes after it.
			out = new FileWriter(file, true);
			try {
				out.append(text);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Logs the failure and rethrows it, so callers still see it.
			e.printStackTrace();
			throw e;
		}
	}
	
	public static void appendText(String text, String filePath) throws IOException {
		appendText(text, new File(filePath));
	}
	
	public static void writeBytes(byte[] byteArray, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			writeBytes(byteArray, out);
		} finally {
			out.close();
		}
	}
	
	public static void writeBytes(byte[] byteArray, FileOutputStream out) throws IOException {
		out.write(byteArray);
	}
	
	public static void writeBytes(byte[] byteArray, String filePath) throws IOException {
		File file = new File(filePath);
		// An existing file is removed first, so the written bytes replace its content entirely.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			FileUtils.writeBytes(byteArray, out);
		} finally {
			out.close();
		}
	}
	
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static byte[] readBytes(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		return FileUtils.readBytes(in);
	}
	
	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			// The array length comes from available() and a single read fills it; the stream is
			// closed in finally whether or not the read succeeds.
			byte[] byteArray = new byte[in.available()];
			in.read(byteArray);
			return byteArray;
		} finally {
			in.close();
		}
	}
	
	public static byte[] readBytes(String filePath) throws IOException {
		return FileUtils.readBytes(new File(filePath));
	}
	
	/**
	 * A file argument is deleted. A directory argument has all its contents removed, each
	 * subdirectory after its own contents, but the directory itself is kept.
	 */
	public static void deleteRecursive(File directory) {
		if (directory != null) {
			if (directory.isFile()) {
				directory.delete();
			} else if(directory.isDirectory()) {
				File[] files = directory.listFiles();
				for (File f : files) {
					deleteRecursive(f);
					f.delete();
				}
			}
		}
	}
	
	public static boolean fileExists(String filePath) {
		return new File(filePath).exists();
	}
	
	public static void deleteQuietly(String filePath) {
		// Whitespace-only paths are skipped before any File is built.
		if (!filePath.trim().equals("")) {
			File file = new File(filePath);
			if (file != null) {
				deleteRecursive(file);
			}	
		}
	}
	
	public static boolean makeDirectories(File dir) {
		// mkdirs returns false when the directory already exists as well as when it cannot be
		// created, so false alone does not mean failure.
		return dir.mkdirs();
	}
	
	public static boolean createDirectories(String dirPath) {
		return FileUtils.makeDirectories(new File(dirPath));
	}
	
}
