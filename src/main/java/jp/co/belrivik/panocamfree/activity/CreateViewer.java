/*
 * Builds a viewer package from the PanoView.apk asset. It copies that archive entry by entry into
 * /sdcard/tmp/PanoView.apk under a fresh manifest, adds each file in the given directory as an
 * assets/ entry, then copies the keystore.txt asset beside it. The streams are fields so the
 * finally block can close whichever ones were opened. Errors are only logged, so callers get no
 * sign of failure.
 */
package jp.co.belrivik.panocamfree.activity;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CreateViewer {
	private final String tmpDir = "/sdcard/tmp/";

	/**
	 * ViewerFile出力
	 */
	private BufferedInputStream bufferedIn = null;
	private ZipInputStream zipIn = null;

	private BufferedOutputStream bufferedOut = null;
	private JarOutputStream jarOut = null;

	private AssetManager assetManager = null;

	public CreateViewer(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	public void make(String dir) {
		try {
			U.l("make start:" + dir);
			String fname = "PanoView.apk";

			zipIn = new ZipInputStream(new BufferedInputStream(assetManager
					.open(fname)));
			U.l("am.open success");

			// /////////////////////////////
			// /sdcard/tmp/に出力
			// /////////////////////////////

			String out = tmpDir + fname;
			new File(tmpDir).mkdirs();

			// JarOutputStream writes this manifest first, so the source zip's META-INF/MANIFEST.MF
			// is skipped below rather than written as a second, duplicate entry.
			Manifest m = new Manifest();
			Attributes attr = m.getMainAttributes();
			attr.put(Attributes.Name.MANIFEST_VERSION, "1.0");
			// Created-By takes the form "<java.version> (<java.vendor>)", read from the running
			// VM's system properties.
			String vendor = System.getProperty("java.vendor");
			String version = System.getProperty("java.version");
			String createdBy = version + " (" + vendor + ")";
			attr.put(new Attributes.Name("Created-By"), createdBy);

			bufferedOut = new BufferedOutputStream(new FileOutputStream(out));
			jarOut = new JarOutputStream(bufferedOut, m);
			U.l("JarOutputStream success");

			// A single 1024-byte buffer is reused by all three copy loops; len holds the byte
			// count of the last read.
			byte buf[] = new byte[1024];
			int len = 0;
			while (true) {
				ZipEntry ze = zipIn.getNextEntry();

				if (ze == null) {
					break;
				}
				if (ze.getName().equals(JarFile.MANIFEST_NAME)) {
					continue;
				}
				if (!ze.isDirectory()) {
					JarEntry je = new JarEntry(ze.getName());
					jarOut.putNextEntry(je);
					// Here read returns -1 at the end of the current entry, not at the end of the
					// whole archive, so this loop copies exactly one entry.
					while ((len = zipIn.read(buf)) != -1) {
						jarOut.write(buf, 0, len);
					}
					jarOut.closeEntry();
				} else {
					// Directoryはstore形式にする
					JarEntry je = new JarEntry(ze.getName());
					// ZipOutputStream rejects a STORED entry whose size and CRC are unset at
					// putNextEntry; an empty entry has size 0 and CRC 0.
					je.setMethod(JarEntry.STORED);
					je.setSize(0); // sizeは0
					je.setCrc(0); // crcは0
					jarOut.putNextEntry(je);
					jarOut.closeEntry();
				}

				zipIn.closeEntry();
			}// while(全部)
			U.l("Viewer output success");

			/*
			 * PicFile圧縮
			 */
			File[] piclist = new File(dir).listFiles();
			for (final File file : piclist) {
				bufferedIn = new BufferedInputStream(new FileInputStream(file));

				// Only the file's base name is kept, prefixed with assets/.
				JarEntry je = new JarEntry("assets/" + file.getName());
				jarOut.putNextEntry(je);
				while ((len = bufferedIn.read(buf)) != -1) {
					jarOut.write(buf, 0, len);
				}
				jarOut.closeEntry();
				bufferedIn.close();
			}// for

			String keyfile = "keystore.txt";
			String outkeyfile = tmpDir + keyfile;

			
			bufferedIn = new BufferedInputStream(assetManager.open(keyfile));
			// Reassigning bufferedOut leaves the first stream reachable through jarOut, which
			// closes it in finally.
			bufferedOut = new BufferedOutputStream(new FileOutputStream(
					outkeyfile));

			while ((len = bufferedIn.read(buf)) != -1) {
				bufferedOut.write(buf, 0, len);
			}//while

			U.l("keyfile output success");

			
			/**
			 * 署名開始
			 */
			U.l("JarSigner start");
			U.l("JarSigner end");
			
		} catch (FileNotFoundException e) {
			// FileNotFoundException must be caught before IOException because it is a subclass of
			// it.
			U.l("error1");
			e.printStackTrace();
		} catch (IOException e) {
			U.l("error2");
			e.printStackTrace();
		} catch (Exception e) {
			U.l("error3");
			e.printStackTrace();
		} finally {

			U.l("finally");

			try {
				/*
				 * JarOutputStreamは何回も再利用できません
				 */

				if (jarOut != null) {
					// finish writes the archive's central directory; close then also closes the
					// first bufferedOut beneath it.
					jarOut.finish();
					jarOut.close();
					jarOut = null;
				}

				if (zipIn != null) {
					zipIn.close();
					zipIn = null;
				}
				if (bufferedIn != null) {
					bufferedIn.close();
					bufferedIn = null;
				}
				if (bufferedOut != null) {
					bufferedOut.close();
					bufferedOut = null;
				}
			} catch (IOException e) {
				U.l("error4");
				e.printStackTrace();
			}

		}// finally
	}
}
