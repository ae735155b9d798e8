/*
 * Packs and unpacks ZIP archives with java.util.zip, copying data through buffers of BUFFER_SIZE
 * bytes. Extraction in unzip and extractMatching walks the entries and maps each name to a path
 * under the target folder. It checks that path with ensureInsideDir before touching the disk, then
 * creates parents and streams the entry out. Compression opens one ZipOutputStream and hands each
 * source to addToZip, which recurses into folders and writes one entry per regular file.
 * Extraction and addToZip turn names into ISO-8859-1 bytes and read them as GB2312, while
 * decodeName and decodeComment do the opposite.
 */
package com.dralabex.module.common.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	/**
	 * Size in bytes (1 MiB) of the copy buffers and buffered streams; each copied file allocates a
	 * fresh array of this size.
	 */
	public static final int BUFFER_SIZE = 1024 * 1024;

	/**
	 * Opens the archive only long enough to copy its entry list into memory, so the returned
	 * enumeration stays usable after the finally block closes the ZipFile.
	 */
	public static Enumeration<?> entries(File zipFile) throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			return Collections.enumeration(Collections.list(zf.entries()));
		} finally {
			zf.close();
		}
	}
	
	/**
	 * Returns every entry name, folders included, in archive order, each passed through
	 * decodeName.
	 */
	public static ArrayList<String> listEntryNames(File zipFile) throws IOException {
		ArrayList<String> zipEntryF = new ArrayList<String>();

		Enumeration<?> entries;

		entries = entries(zipFile);

		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String entryName = decodeName(entry);
			zipEntryF.add(entryName);
		}
		
		return zipEntryF;
	} 
	
	/** 解码文件注解
	 * @param entry
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String decodeComment(ZipEntry entry) throws UnsupportedEncodingException {
		// Encodes the comment as GB2312 bytes and reads those bytes back as ISO-8859-1, one char
		// per byte.
		return new String(entry.getComment().getBytes("GB2312"), "8859_1");
	}
	
	/** 解码文件名
	 * @param entry
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String decodeName(ZipEntry entry) throws UnsupportedEncodingException {
		return new String(entry.getName().getBytes("GB2312"), "8859_1");
	} 
	
	/** 解压缩 : 使用zip文件流写入本地文件
	 * @param zipFile
	 * @param dest
	 * @throws IOException
	 */
	public static void unzip(File zipFile, String dest) throws IOException {
		// mkdirs also makes missing intermediate folders; the canonical path of this folder later
		// bounds every extracted file.
		File tmpF = new File(dest);
		if (!tmpF.exists()) {
			tmpF.mkdirs();
		}

		ZipFile zf = new ZipFile(zipFile);

		try {
			for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				// 文件保存路径
				String str = dest + File.separator + entry.getName();
				// The whole joined path, dest included, goes through the ISO-8859-1-to-GB2312
				// conversion, the reverse of decodeName.
				str = new String(str.getBytes("8859_1"), "GB2312");
				File desFile = new File(str);
				// Checked before any mkdirs or write, so an entry such as ../x that resolves
				// outside dest ends the extraction with IOException; entries already written stay
				// on disk.
				ensureInsideDir(tmpF, desFile);
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				InputStream in = zf.getInputStream(entry);
				// 如果文件不存在
				if (!desFile.exists()) {
					// Parents are made here because a file entry may come without an earlier entry
					// for its folder.
					File fileParentDir = desFile.getParentFile();
					// 如果文件的父级目录不存在
					if (!fileParentDir.exists()) {
						fileParentDir.mkdirs();
					}
					desFile.createNewFile();
				}

				// FileOutputStream truncates an existing file, so when two entries share a name
				// the last one's content remains.
				OutputStream out = new FileOutputStream(desFile);
				byte buffer[] = new byte[BUFFER_SIZE];
				int realLength;
				while ((realLength = in.read(buffer)) > 0) {
					out.write(buffer, 0, realLength);
				}

				in.close();
				out.close();
			}
		} finally {
			zf.close();
		}
	}
	
	/** 解压缩 : 使用zip文件流写入本地文件
	 * @param zipFile zip文件
	 * @param dest 解压缩目录
	 * @param subStr 匹配的字符串
	 * @throws IOException
	 */
	public static ArrayList<File> extractMatching(File zipFile, String dest, String subStr) throws IOException {
		ArrayList<File> list = new ArrayList<File>();
		
		File tmpF = new File(dest);
		if (!tmpF.exists()) {
			// Unlike unzip this uses mkdir, which makes only the last level; each file's parent
			// folders are still made with mkdirs below.
			tmpF.mkdir();
		}

		ZipFile zf = new ZipFile(zipFile);

		try {
			for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				// Matches against the raw entry name, before the path conversion; an empty subStr
				// matches every entry.
				if (!entry.getName().contains(subStr)) {
					continue;
				}
				// 文件保存路径
				String str = dest + File.separator + entry.getName();
				str = new String(str.getBytes("8859_1"), "GB2312");
				File desFile = new File(str);
				ensureInsideDir(tmpF, desFile);
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				InputStream in = zf.getInputStream(entry);
				// 如果文件不存在
				if (!desFile.exists()) {
					File fileParentDir = desFile.getParentFile();
					// 如果文件的父级目录不存在
					if (!fileParentDir.exists()) {
						fileParentDir.mkdirs();
					}
					desFile.createNewFile();
				}

				OutputStream out = new FileOutputStream(desFile);
				byte buffer[] = new byte[BUFFER_SIZE];
				int realLength;
				while ((realLength = in.read(buffer)) > 0) {
					out.write(buffer, 0, realLength);
				}

				in.close();
				out.close();
				// Only written files are listed; matching folder entries are created but not
				// returned.
				list.add(desFile);
			}
		} finally {
			zf.close();
		}
		
		return list;
	}
	
	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The
	 * separator is appended so that, for base /out, a sibling such as /out2/a is rejected while
	 * /out itself and /out/a pass.
	 */
	private static void ensureInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target dir: " + file.getPath());
		}
	}

	public static void addToZip(File sf, ZipOutputStream zos, String dir) throws IOException {
		// Joins parent path and file name with File.separator, leaving it out at top level: dir
		// docs and file a.txt give docs/a.txt, a blank dir gives a.txt.
		String entryName = dir + (dir.trim().length() == 0 ? "" : File.separator) + sf.getName();
		// The unconverted path goes to the recursion so the name conversion is applied once at the
		// leaf rather than again on each nested level.
		String rawName = entryName;
		entryName = new String(entryName.getBytes("8859_1"), "GB2312");
		
		// 如果是文件夹
		if (sf.isDirectory()) {
			// Folders add no entry of their own, so an empty folder leaves nothing in the archive.
			for (File f : sf.listFiles()) {
				addToZip(f, zos, rawName);
			}
		} else {
			byte[] buf = new byte[BUFFER_SIZE];
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(sf), BUFFER_SIZE);
			zos.putNextEntry(new ZipEntry(entryName));

			int readLen = 0;
			while ((readLen = is.read(buf)) != -1) { // read方法返回文件结尾都返回-1
				zos.write(buf, 0, readLen);
			}

			is.close();
			zos.flush();
			zos.closeEntry();
		}
	}

	/** 压缩文件
	 * @param sfs
	 * @param tf
	 * @throws IOException
	 */
	public static void zipFiles(Collection<File> sfs, File tf) throws IOException {
		ZipOutputStream zos = null;
		try {
			// zos stays null if the target cannot be opened, which the finally block checks;
			// closing zos finishes the archive.
			zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tf), BUFFER_SIZE));
			for (File f : sfs) {
				addToZip(f, zos, "");
			}
		} finally {
			if (zos != null) {
				zos.close();
			}
		}
	}
	
	/** 压缩文件
	 * @param sfs 源文件
	 * @param tf 目标文件
	 * @param comment 注解
	 * @throws IOException
	 */
	public static void zipFilesWithComment(Collection<File> sfs, File tf, String comment) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tf), BUFFER_SIZE));
		for (File f : sfs) {
			addToZip(f, zos, "");
		}
		// Set before close, because close writes the end record that holds the archive comment.
		zos.setComment(comment);
		zos.close();
	}
}
