/*
 * Keeps a modules folder under the app's files folder. init must run first, since every other
 * method builds on the static directory it sets. It copies the close and spinner images from
 * assets once, and gives the paths of a module's files, keyed by the module's URL.
 */
package com.apptracker.android.module;

import android.content.Context;

import com.apptracker.android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the modules' files live: a folder under the app's files folder, which also holds the
 * close and spinner images.
 */
public class ModuleFiles {

	public static final String closeImageName = "close.png";
	public static final String spinnerImageName = "spinner.png";

	/**
	 * Null until init runs; it ends in a separator, so names are appended directly.
	 */
	private static String directory;

	/**
	 * Sets the folder from the app's context and puts the images, shipped as assets, in it
	 * when they are missing.
	 */
	public static void init(Context context) {
		File folder = new File(context.getFilesDir(), "modules");
		folder.mkdirs();
		directory = folder.getAbsolutePath() + File.separator;

		for (String name : new String[] {closeImageName, spinnerImageName}) {
			File file = new File(folder, name);
			// An existing file is kept, so each image is copied from assets only once.
			if (file.exists()) {
				continue;
			}
			try (InputStream in = context.getAssets().open(name);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			} catch (IOException e) {
				Log.error("", e);
			}
		}
	}

	/**
	 * @return the folder, ending in a separator
	 */
	public static String getDirectory() {
		return directory;
	}

	public static String getBaseUrl() {
		return "file://" + directory;
	}

	/**
	 * @return the named file in the module's own folder: the module's URL under the folder
	 */
	public static File getFile(String url, AdConfig config, String name) {
		// The URL is appended as it is, so its slashes become nested folders under the directory.
		return new File(directory + url, name);
	}

	/**
	 * Only existence is checked, not content, so an empty folder counts as ready.
	 */
	public static boolean isReady(File file) {
		return file.exists();
	}
}
