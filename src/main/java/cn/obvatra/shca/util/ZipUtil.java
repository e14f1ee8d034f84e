/*
 * Extracts a zip stream entry by entry into a folder, creating folders as needed, and closes the
 * stream at the end.
 */
package cn.obvatra.shca.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	/** Unpacks the zip into destDir, replacing files of the same name. */
	public void unZipByInput(InputStream input, String destDir) throws IOException {
		ZipInputStream zip = new ZipInputStream(input);
		byte[] buffer = new byte[4096];
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			// Entry names resolve relative to destDir, so "a/b.html" lands in destDir/a/b.html.
			File file = new File(destDir, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Parent folders are made first because a zip may list a file before its folder entry,
			// or without one.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			int n;
			while ((n = zip.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
		}
		zip.close();
	}
}
