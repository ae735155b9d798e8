/*
 * Static helpers for zip archives built on java.util.zip: listing entries, extracting to a
 * directory, opening one entry as a stream, and zipping a file or folder tree. Both extract
 * methods call isInsideDir to skip entries whose resolved path falls outside the target directory.
 * extractZip throws on the first error and creates no parent folders, while extractZipSafely
 * creates parents and logs each failure. zipFile passes the source's parent path to addToZip,
 * which recurses through folders and names entries relative to that parent.
 */
package com.zentaFen.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZIPUtils {


    /**
     * 读取 Zip 文件中的所有 Entry
     * @param bigZip Zip 文件绝对路径
     * @param isFolder 是否获取Folder
     * @param isFile   是否获取放入File
     */
    public static List<File> listEntries(String bigZip, boolean isFolder, boolean isFile)
            throws Exception {
        List<File> fileList = new ArrayList<>();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(bigZip));
        ZipEntry zipEntry;
        String szName = "";
        // Entries are read one after another from the stream, so the whole archive is scanned even
        // when only names are wanted.
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                // Entries become relative File objects built from their names only; nothing is
                // checked or created on disk.
                File folder = new File(szName);
                if (isFolder) {
                    fileList.add(folder);
                }
            } else {
                File file = new File(szName);
                if (isFile) {
                    fileList.add(file);
                }
            }
        }//end of while

        inZip.close();
        return fileList;
    }

    /**
     * 判断条目解压后的路径是否位于目标目录之内
     */
    private static boolean isInsideDir(String dirPath, String entryName) throws IOException {
        // Both paths are canonicalized before comparing, so ".." and links are resolved. Example:
        // dirPath "/data/out" with entry "../x" resolves to "/data/x", which does not start with
        // "/data/out/", so the method returns false.
        String dir = new File(dirPath).getCanonicalPath();
        if (!dir.endsWith(File.separator)) {
            // The trailing separator stops a sibling such as "/data/outside" from matching the
            // prefix "/data/out". An entry that resolves to the directory itself also fails the
            // check.
            dir = dir + File.separator;
        }
        return new File(dirPath, entryName).getCanonicalPath().startsWith(dir);
    }

    /**
     * 解压一个压缩文档到指定位置
     * @param zipFileString 压缩包的名字
     * @param outPathString 指定的路径
     */
    public static void extractZip(String zipFileString, String outPathString) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            // 跳过会解压到目标目录之外的条目
            if (!isInsideDir(outPathString, szName)) {
                continue;
            }
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(outPathString + File.separator + szName);
                folder.mkdirs();
            } else {
                File file = new File(outPathString + File.separator + szName);
                // Nothing here creates the parent folder, so a file entry works only if its folder
                // already exists or came from an earlier directory entry.
                file.createNewFile();
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        Log.e("ZIPUtils","unZip finishhhhhhhhh");
        inZip.close();

    }

    /**
     * 获取 Zip 文件中指定文件的输入流
     * @param bigZip Zip 文件绝对路径
     * @param entryName  Entry文件名
     */
    public static InputStream getEntryStream(String bigZip, String entryName)
            throws Exception {
        ZipFile inZip = new ZipFile(bigZip);
        // ZipFile looks the entry up by name in the archive's central directory, without reading
        // the entries before it.
        return inZip.getInputStream(inZip.getEntry(entryName));
    }


    /**
     * 文件夹压缩实现
     * @param basePath  文件夹路径
     * @param fileName  压缩后文件名称
     * @param zipFileOutputStream Zip 输出流
     */
    public static void addToZip(String basePath, String fileName, ZipOutputStream zipFileOutputStream) throws Exception {
        // With a null stream nothing is written and no error is raised.
        if (zipFileOutputStream == null) {
            return;
        }
        // basePath is joined directly, so it must end with a separator. Example: zipping
        // "/sdcard/a" gives basePath "/sdcard/" and fileName "a", so "/sdcard/a/b.txt" is stored
        // as "a/b.txt".
        File file = new File(basePath + fileName);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            FileInputStream inputStream = new FileInputStream(file);
            zipFileOutputStream.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];

            while((len=inputStream.read(buffer)) != -1) {
                zipFileOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            zipFileOutputStream.closeEntry();
        } else {
            String fileList[] = file.list();
            //如果没有子文件, 则添加进去即可
            if (fileList.length <= 0) {
                // An empty folder still gets an entry, marked as a directory by its trailing
                // separator.
                ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
                zipFileOutputStream.putNextEntry(zipEntry);
                zipFileOutputStream.closeEntry();
            }
            //如果有子文件, 遍历子文件
            for (int i = 0; i < fileList.length; i++) {
                // Each child keeps the same basePath and extends fileName, so every entry name
                // stays relative to the top source's parent.
                addToZip(basePath, fileName + File.separator + fileList[i], zipFileOutputStream);
            }
        }
    }


    /**
     * 文件压缩
     * @param srcFileString    要压缩的文件夹
     * @param zipFileString    压缩完成的Zip路径
     */
    public static void zipFile(String srcFileString, String zipFileString) throws Exception {
        // 创建Zip包
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(
                zipFileString));
        //打开要输出的文件
        File file = new File(srcFileString);
        // 压缩
        addToZip(file.getParent() + File.separator, file.getName(), outZip);
        // finish writes the central directory, without which the archive cannot be read.
        outZip.finish();
        outZip.close();

    }

    /**
     * 解压 ZIP 文件，必要时创建父目录。
     * <p>
     * 出错时只打印堆栈，不抛出异常。
     *
     * @param file        ZIP文件路径
     * @param decompresspath 目标路径
     */
    public static void extractZipSafely(String file, String decompresspath) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            ZipInputStream zipInputStream =new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry zipEntry;
            while ((zipEntry=zipInputStream.getNextEntry())!=null){
                final int BUFFER = 4096;
                BufferedOutputStream bufferedOutputStream;
                try {
                    int count;
                    byte[] data = new byte[BUFFER];
                    String zename = zipEntry.getName();
                    // 跳过会解压到目标目录之外的条目
                    if (!isInsideDir(decompresspath, zename)) {
                        // The continue sits inside the inner try, so it moves on to the next
                        // entry.
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        //获取部件的文件夹名
                        String name = zename.substring(0, zename.length() - 1);
                        File folder = new File(decompresspath + File.separator + name);
                        folder.mkdirs();
                    } else {
                        File  unzipFile = new File(decompresspath, zename);
                        // Missing parent folders are created here, so file entries work even when
                        // the archive has no directory entries for them.
                        File parentDir = new File(unzipFile.getParent());
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        //创建文件
                        FileOutputStream fileoutputstream = new FileOutputStream(unzipFile);
                        bufferedOutputStream = new BufferedOutputStream(fileoutputstream, BUFFER);
                        while ((count = zipInputStream.read(data, 0, BUFFER)) != -1) {
                            bufferedOutputStream.write(data, 0, count);
                        }
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                    }

                } catch (Exception ioe) {
                    // This catch covers one entry, so a failure is logged and extraction goes on
                    // with the next entry; the outer catch handles opening the file and reading
                    // entry headers.
                    ioe.printStackTrace();
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
