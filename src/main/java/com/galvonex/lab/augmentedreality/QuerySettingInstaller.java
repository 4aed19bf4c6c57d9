/*
 * Installs bundled data into app storage. It copies raw resources for the main database, the user
 * database and QuerySetting.xml. It unpacks zip archives into the files directory or a chosen
 * directory, checks archives for named entries and appends push-click records to a log. Paths come
 * from AppUtils.filesDirPath and AppUtils.databaseDir. copyMainDatabase chains into installZip
 * when the config marks the database as compressed. In that case the archive is first written to
 * private storage and then extracted into the database directory.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class QuerySettingInstaller {
	
	private static final String TAG = QuerySettingInstaller.class.getSimpleName();

	private Context context;
	private String configFileName;
	
	public QuerySettingInstaller(Context context) {
		this.context = context;
		// Fixed settings file name; hasQuerySettingFile looks it up in the files directory and the
		// locale folder.
		configFileName = "QuerySetting.xml";
	}
	
	/**
	 * Removes the QuerySetting.zip archive from the files directory once extractZipEntries
	 * finishes.
	 */
	private void deleteQuerySettingZip() {
		File file = new File(AppUtils.filesDirPath + File.separator + "QuerySetting.zip");
		if (file.exists()) {
			file.delete();
		}
	}
	
	public void installZip(String zipFilePath, String saveToPath, boolean deleteIfSuccess) throws IOException {
		// zipFilePath is a name in the app's private files area, opened through openFileInput, not
		// an absolute path.
		ZipInputStream zis = new ZipInputStream(context.openFileInput(zipFilePath));
		extractZipEntriesTo(zis, saveToPath);
		// Deletion happens only if extraction returns normally; an IOException propagates and the
		// archive stays.
		if (deleteIfSuccess) {
			context.deleteFile(zipFilePath);
		}
	}
	
	/**
	 * Extracts zip files to internal storage.
	 * @param inputStream ZipInputStream.
	 * @throws IOException
	 */
	public void extractZipEntries(ZipInputStream inputStream) throws IOException {
		if (inputStream == null) {
			throw new IOException("zipinputstream is null.");
		}
		ZipEntry entry;
		while ((entry = inputStream.getNextEntry()) != null) {
			String entryName = entry.getName();
			if (entry.isDirectory()) {
				FileUtils.createDirectories(resolveEntryPath(AppUtils.filesDirPath, entryName));
			} else {
				// Entries in a subfolder are written under filesDirPath through resolveEntryPath
				// and copyStream. Top-level entries go through openFileOutput in MODE_PRIVATE. In
				// both cases reading stops where ZipInputStream reports the end of the current
				// entry, so each file receives only its own bytes.
				if (entryName.contains("/")) {
					FileUtils.copyStream(inputStream, resolveEntryPath(AppUtils.filesDirPath, entryName));
				} else {
					FileOutputStream fos = context.openFileOutput(entryName, Context.MODE_PRIVATE);
	        byte[] buffer = new byte[1024];
	        int len;
	        try {
	        	while ((len = inputStream.read(buffer)) != -1) {
	        		fos.write(buffer, 0, len);
	        		fos.flush();
	        	}
	        } finally {
	        	fos.close();
	        }
				}
			}
    }
		// Reached only if every entry extracted without an exception; the fixed QuerySetting.zip
		// is then deleted whichever archive was read.
		inputStream.close();
		deleteQuerySettingZip();
	}
	
	/**
	 * Copies zip entries to target path.
	 * @param inputStream ZipInputStream.
	 * @throws IOException
	 */
	public void extractZipEntriesTo(ZipInputStream inputStream, String savePath) throws IOException {
		if (inputStream == null) {
			throw new IOException("zipinputstream is null.");
		}
		ZipEntry entry;
		while ((entry = inputStream.getNextEntry()) != null) {
			String entryName = entry.getName();
			if (entry.isDirectory()) {
				FileUtils.createDirectories(resolveEntryPath(savePath, entryName));
			} else {
				// Every entry here, file or directory, passes through resolveEntryPath against
				// savePath.
				FileUtils.copyStream(inputStream, resolveEntryPath(savePath, entryName));
			}
    }
		inputStream.close();
	}
	
	/**
	 * Joins baseDir and entryName, then compares canonical forms. With baseDir /data/files, the
	 * entry a/b.xml resolves inside and the join is returned. The entry ../x resolves to /data/x,
	 * fails the prefix test and raises IOException. The returned string is the plain join, not the
	 * canonical path.
	 */
	private static String resolveEntryPath(String baseDir, String entryName) throws IOException {
		String entryPath = baseDir + File.separator + entryName;
		String basePath = new File(baseDir + File.separator).getCanonicalPath();
		String targetPath = new File(entryPath).getCanonicalPath();
		// Adding the separator stops /data/files2 from passing as a child of /data/files.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("zip entry is outside of the target directory: " + entryName);
		}
		return entryPath;
	}
	
	public void copyMainDatabase(boolean overwrite) throws IOException {
		// Checks if database is compressed.
		boolean isCompressed = AppUtils.getInstance().getConfig().optBoolean("main_database_is_compressed");
		// Gets zip file name.
		String zipFileName = AppUtils.getInstance().getConfig().optString("main_database_zip_name");
		// An empty config value falls back to a fixed default archive name.
		if (zipFileName.length() == 0) {
			zipFileName = "database.png";
		}
		File outDir = new File(AppUtils.databaseDir);
		if (!outDir.exists()) {
			outDir.mkdirs();	
		}
		File outFile = new File(outDir, "database.db");
		if (outFile.exists()) {
			outFile.delete();
		}
		InputStream inputStream = context.getResources().openRawResource(AppUtils.getResourceId(context, "raw", "database"));
		FileOutputStream fos = null;
		try {
			// When compressed, the raw resource is staged into private files under zipFileName;
			// otherwise it is copied straight to database.db.
			if (isCompressed) {
				fos = context.openFileOutput(zipFileName, Context.MODE_PRIVATE);
			} else {
				fos = new FileOutputStream(outFile);
			}
			FileUtils.copyStream(inputStream, fos);
		} finally {
			// The nested finally closes the resource stream even if closing fos throws.
			try {
				if (fos != null) {
					fos.close();
				}
			} finally {
				inputStream.close();
			}
		}
		
		if (AppUtils.getInstance().getConfig().optBoolean("main_database_is_compressed")) {
			// Extracts the compressed database into the database directory.
			installZip(zipFileName, AppUtils.databaseDir, true);
		}
	}

	
	/**
	 * Checks if QuerySetting.xml exists in the files directory or in the locale folder.
	 * @return True if the file exists, otherwise false.
	 */
	public boolean hasQuerySettingFile() {
		boolean has = false;
		if (FileUtils.fileExists(AppUtils.filesDirPath + File.separator + configFileName)) {
			has = true;
		} else {
			// The locale folder name comes from a string resource; an empty value skips this
			// second check.
			String localeFolder = context.getString(AppUtils.getResourceId(context, "string", "config_locale_folder"));
			if (localeFolder != null && localeFolder.length() != 0
					&& FileUtils.fileExists(AppUtils.filesDirPath + File.separator + localeFolder + File.separator + configFileName)) {
				has = true;
			}
		}
		return has;
	}
	
	/**
	 * Appends one line of the form pushId,yyyy-MM-dd HH:mm:ss to push_click.log in the files
	 * directory. It returns false if the append throws and true otherwise.
	 */
	public boolean logPushClick(String pushId) {
		boolean logged = true;		
		StringBuilder sb = new StringBuilder();
		sb.append(pushId);
		sb.append(",");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// format(Object) accepts the long millis, boxed as a Number.
		sb.append(df.format(System.currentTimeMillis()));
		sb.append("\n");
		String filePath = AppUtils.filesDirPath + File.separator +"push_click.log";
		try {
			FileUtils.appendText(sb.toString(), filePath);
		} catch (Exception e) {
			e.printStackTrace();
			logged = false;
		}
		return logged;
	}
	
	/**
	 * Copies the querysetting raw resource to filesDirPath/fileName, replacing any existing file.
	 * This method closes the resource stream, and copyStream closes the file.
	 */
	public void copyQuerySetting(String fileName) throws IOException {
		File outDir = new File(AppUtils.filesDirPath);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		File outFile = new File(outDir, fileName);
		if (outFile.exists()) {
			outFile.delete();
		}
		InputStream inputStream = context.getResources().openRawResource(AppUtils.getResourceId(context, "raw", "querysetting"));
		try {
			FileUtils.copyStream(inputStream, outFile.getPath());
		} finally {
			inputStream.close();
		}
	}
	
	public void copyUserDatabase(boolean overwrite) throws IOException {
		File outDir = new File(AppUtils.databaseDir);
		if (!outDir.exists()) {
			outDir.mkdirs();	
		}
		// 舊版使用 hipagesogo.db，新版則是 userdatabase.db
		File oldFile = new File(outDir, "hipagesogo.db");
		File outFile = new File(outDir, "userdatabase.db");
		// The method returns after the rename attempt, so the bundled copy is used only when the
		// older file is absent.
		try {
			if (oldFile.exists()) {
				oldFile.renameTo(outFile);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Otherwise the bundled userdatabase resource replaces whatever is at userdatabase.db.
		if (outFile.exists()) {
			outFile.delete();
		}
		InputStream inputStream = context.getResources().openRawResource(AppUtils.getResourceId(context, "raw", "userdatabase"));
		try {
			FileUtils.copyStream(inputStream, outFile.getPath());
		} finally {
			inputStream.close();
		}
	}
	
	public void installPrivateZip(String zipFilePath) throws IOException {
		// Extracts an archive from private files into filesDirPath through extractZipEntries,
		// which also deletes QuerySetting.zip afterwards.
		ZipInputStream zis = new ZipInputStream(context.openFileInput(zipFilePath));
		extractZipEntries(zis);
	}
	
	/**
	 * Returns true only when a settings file already exists and the archive has no entry named
	 * NoQuerySetting.xml. With no settings file it returns false without opening the archive.
	 */
	public boolean lacksNoQuerySettingEntry(String zipFilePath) {
		boolean has = false;
		if (!hasQuerySettingFile()) {
			return has;
		}
		File file = new File(AppUtils.filesDirPath + File.separator + zipFilePath);
		// Reading errors count as having no NoQuerySetting.xml entry.
		has = true;
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(file));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				if (entry.getName().equals("NoQuerySetting.xml")) {
					has = false;
					break;
				}
			}
			in.closeEntry();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return has;
	}
	
	/**
	 * Returns true only if a settings file already exists and the archive holds an entry named
	 * exactly QuerySetting.xml, so a nested x/QuerySetting.xml does not count. An unreadable
	 * archive yields false.
	 */
	public boolean hasQuerySettingEntry(String zipFilePath) {
		boolean has = false;
		if (!hasQuerySettingFile()) {
			return has;
		}
		File file = new File(AppUtils.filesDirPath + File.separator + zipFilePath);
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(file));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				if (entry.getName().equals("QuerySetting.xml")) {
					has = true;
					break;
				}
			}
			in.closeEntry();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return has;
	}
	
}
