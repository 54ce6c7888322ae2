/*
 * Decompresses data: gunzipToString inflates an in-memory gzip buffer into a string, and unzip
 * extracts a zip archive into a directory. unzip joins each entry name onto the destination path
 * and checks it with isInsideDir before writing. It skips any entry whose canonical path would
 * fall outside the destination. Directory entries are created, and file entries get their parent
 * directories and then their bytes, copied in 1 KB chunks.
 */
package com.telvilix.mhsdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("unused")
public class ZipUtil {

    public static String gunzipToString(byte[] data, String encoding) {
        // Null or empty input returns null without reading. A read error, invalid gzip data or an
        // unknown encoding is logged and also returns null; UnsupportedEncodingException is an
        // IOException.
        if (data == null || data.length == 0) {
            return null;
        }

        ByteArrayInputStream input = new ByteArrayInputStream(data);
        GZIPInputStream gsinput;
        try {
            gsinput = new GZIPInputStream(input);
            byte[] respData = StreamUtil.readAllBytes(gsinput);
            return new String(respData, encoding);
        } catch (IOException e) {
            MxLog.error(null, e);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                MxLog.error(null, e);
            }
        }
        return null;
    }

    /**
     * 通过 ZipFile 实现解压
     * @param zipFilePath  zip文件的绝对路径
     * @param destDirPath  解压文件存放的绝对路径
     * @param delAfterUnzip 解压后是否删除 zip 文件
     */
    @SuppressWarnings("Since15")
    public static void unzip(String zipFilePath, String destDirPath, boolean delAfterUnzip) throws IOException {
        ZipFile zipFile = new ZipFile(zipFilePath);
        Enumeration<?> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();
            // Entry names are appended as given, so a name containing ".." can point outside
            // destDirPath until isInsideDir rejects it.
            String outPath = (destDirPath + "/" + zipEntryName);
            // 判断是不是文件夹
            if (entry.isDirectory()) {
                File file = new File(outPath);
                // Entries outside the destination are skipped silently instead of failing the
                // whole extraction.
                if (!isInsideDir(new File(destDirPath + "/"), file)) {
                    continue;
                }
                if (!file.exists()) {
                    file.mkdirs();// 新建文件夹
                }
                //继续循环执行
                continue;
            }
            // 判断路径是否存在,不存在则创建文件路径
            if (!isInsideDir(new File(destDirPath + "/"), new File(outPath))) {
                continue;
            }
            File file = new File(outPath).getParentFile();
            if (!file.exists()) {
                file.mkdirs();
            }
            // 输出文件路径信息
            String fileName = zipEntryName.substring(zipEntryName.lastIndexOf("/") + 1);
            // An existing file at outPath is overwritten.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPath));
            BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
            byte[] buffer = new byte[1024];
            int readCount = bis.read(buffer);
            while (readCount != -1) {
                bos.write(buffer, 0, readCount);
                readCount = bis.read(buffer);
            }
            bos.close();
        }
        //关闭文件
        zipFile.close();
        // Deletion happens only after every entry has been processed and the archive closed.
        if (delAfterUnzip) {
            File zipFile1 = new File(zipFilePath);
            if (zipFile1.exists()) {
                zipFile1.delete();
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // A separator is appended to both paths so the prefix test respects path boundaries. With
        // dir /data/out, /data/out/a passes, /data/outside fails and the directory itself passes.
        // Canonical paths resolve ".." first, so /data/out/../x becomes /data/x and fails.
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return (filePath + File.separator).startsWith(dirPath);
    }
}
