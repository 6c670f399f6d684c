/*
 * Copies streams to files and unpacks zip archives. unzip walks every entry and checks that each
 * file entry lands inside the target folder, both before and after its name is resolved. It builds
 * the folder chain through resolveEntryFile and copies the bytes. An entry that escapes throws
 * ZipException after the archive is closed.
 */
package com.valneno.pointwall.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ZipUtil {

    public static void copyFile(InputStream srcStream, String dest) throws IOException {
        OutputStream to = new FileOutputStream(dest);
        byte[] buffer = new byte[1024];
        int c;
        // Ends at a read of 0 or -1; the source stream is closed here, so callers must not reuse
        // it.
        while ((c = srcStream.read(buffer)) > 0) {
              to.write(buffer, 0, c);
        }
        to.flush();
        srcStream.close();
        to.close();
    }

    public static int unzip(File filePath, String unZipPath) throws IOException {
        ZipFile zipFile = new ZipFile(filePath.toString());
        Enumeration enumeration = zipFile.entries();
        byte[] buf = new byte[1024];
        while (enumeration.hasMoreElements()) {

            ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();

            // Directory entries write nothing; their folders are made when a file entry under them
            // is resolved.
            if (zipEntry.isDirectory()) {// 是否文件夹
                String dirstr = unZipPath + zipEntry.getName();
                dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
            } else {
                int len = 0;
                File baseDir = new File(unZipPath);
                // The first check uses the raw entry name, before any folder is created.
                if (!isWithin(baseDir, new File(baseDir, zipEntry.getName()))) {
                    zipFile.close();
                    throw new ZipException("Entry outside target directory: " + zipEntry.getName());
                }
                File newFile = resolveEntryFile(unZipPath, zipEntry.getName());
                // The second check covers the re-decoded name, which can differ from the raw one.
                if (!isWithin(baseDir, newFile)) {
                    zipFile.close();
                    throw new ZipException("Entry outside target directory: " + zipEntry.getName());
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(newFile));
                InputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));

                while ((len = is.read(buf, 0, 1024)) != -1) {
                    os.write(buf, 0, len);
                }
                is.close();
                os.close();
            }
        }
        zipFile.close();
        // Returns 0 whenever it finishes; failures surface as exceptions.
        return 0;
    }

    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Adding the separator stops a sibling such as /data/ab from passing for base /data/a.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    private static File resolveEntryFile(String unZipPath, String entryName) {
        String temp[] = entryName.split("/");
        File file = new File(unZipPath);
        if (temp.length > 1) {
            String zipPath = "";
            for (int i = 0; i < temp.length - 1; i++) {
            	zipPath = temp[i];
            	try {
					// Turns each char back into one ISO-8859-1 byte and decodes those bytes as
					// GB2312; if the charset is unsupported, the raw part is kept.
					zipPath = new String(zipPath.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
            	file = new File(file, zipPath);
            }
            if (!file.exists()) {
            	file.mkdirs();
            }
        }
        // Example: entry img/icon.png under base B makes folder B/img if it is missing and returns
        // B/img/icon.png; a bare name gets no folders.
        String filename = temp[temp.length - 1];
        try {
			filename = new String(filename.getBytes("8859_1"), "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        file = new File(file, filename);

        return file;
    }
}
