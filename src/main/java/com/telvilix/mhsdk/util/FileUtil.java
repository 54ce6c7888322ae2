/*
 * Static helpers for local files and app assets: MD5 of a file as hex, recursive or filtered
 * deletion, existence checks, asset reading, writing and copying. Regular files are always removed
 * through deleteFile, and new files are made through createFile; both report a false result from
 * the File call through MxLog rather than throwing. Most methods catch their own exceptions and
 * signal failure with an empty string, null or only a log line, so callers must check return
 * values rather than rely on exceptions.
 */
package com.telvilix.mhsdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {

    /**
     * Public and non-final, so any caller can repoint it.
     */
    public static String networkTestPath = "/sdcard/network_test.json";


    /**
     * Streams the file through MD5 1024 bytes at a time and returns the digest as lowercase hex; a
     * missing path, a directory or any read error yields an empty string rather than null.
     */
    public static String getFileMd5(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // The signum 1 makes the 16-byte digest read as a non-negative number, so toString(16)
        // gives no minus sign, but it drops leading zero nibbles.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String result = bigInt.toString(16);
        // Left-pads to the full 32 hex digits: a digest starting with byte 0x0a prints as 31
        // digits, so one "0" is prepended.
        for (int i = 0, N = 32 - result.length(); i < N; i++) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * Empties a directory tree: every regular file at any depth is deleted, but the directory and
     * its subdirectories are kept because the delete-path flag is false. If path names a regular
     * file, that file itself is deleted.
     */
    public static void clearDirectory(String path) {
        deleteFiles(path, false);
    }


    /**
     * Recursively deletes regular files under zipPath. With needDeletePath true, each directory is
     * removed after its contents, bottom-up, because File.delete fails on a non-empty directory.
     * The flag is passed down unchanged, so it applies at every level.
     */
    private static void deleteFiles(String zipPath, boolean needDeletePath) {
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            return;
        }
        if (zipFile.isFile()) {
            deleteFile(zipFile);
            return;
        }
        if (!zipFile.isDirectory()) {
            return;
        }
        File[] fileList = zipFile.listFiles();
        // listFiles returns null on an I/O error, and the tree is then left untouched.
        if (fileList == null) {
            return;
        }
        for (File thisfile : fileList) {
            if (thisfile.isFile()) {
                deleteFile(thisfile);
            } else if (thisfile.isDirectory()) {
                deleteFiles(thisfile.getAbsolutePath(), needDeletePath);
            }
        }
        if (needDeletePath)
            if (!zipFile.delete()) {
                MxLog.warn(new Object[]{"delete dir failed"});
            }
    }

    /**
     * Deletes top-level regular files whose name contains either part; subdirectories are neither
     * entered nor removed. An empty part matches every name, since String.contains of an empty
     * string is true. A null part throws inside the try, which logs the exception and can stop the
     * loop.
     */
    public static void deleteFilesContaining(String dirPath, String fileNamePart1, String fileNamePart2) {
        File path = new File(dirPath);
        if (!path.isDirectory() || path.listFiles() == null) {
            return;
        }
        try {
            File[] fileList = path.listFiles();
            if (fileList == null) {
                return;
            }
            for (File f : fileList) {
                if (f.isFile() && (f.getName().contains(fileNamePart1) || f.getName().contains(fileNamePart2))) {
                    deleteFile(f);
                }
            }
        } catch (Exception e) {
            MxLog.info(null, e);
        }
    }


    /**
     * Like deleteFilesContaining, but a top-level file is deleted when the regex is found anywhere
     * in its name. For example, the regex \.log deletes both app.log and app.log.1, because find
     * does not require a full match. Compile runs before the try, so an invalid regex throws
     * PatternSyntaxException to the caller.
     */
    public static void deleteFilesMatching(String dirPath, String regex) {
        Pattern pattern = Pattern.compile(regex);
        File path = new File(dirPath);
        if (!path.isDirectory() || path.listFiles() == null) {
            return;
        }
        try {
            File[] fileList = path.listFiles();
            if (fileList == null) {
                return;
            }
            for (File f : fileList) {
                if (f.isFile()) {
                    Matcher matcher = pattern.matcher(f.getName());
                    if (matcher.find()) {
                        deleteFile(f);
                    }
                }
            }
        } catch (Exception e) {
            MxLog.info(null, e);
        }
    }


    /**
     * True for directories as well as files; a SecurityException from exists is reported as false.
     */
    public static boolean isFileExists(String filePath) {
        File f = new File(filePath);
        boolean result = true;
        try {
            result = f.exists();
        } catch (Exception e) {
            return false;
        }
        if (result) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * Creates an empty file only when nothing exists at the path; parent directories are not
     * created, and createFile logs the failure if they are missing.
     */
    public static void createFileIfAbsent(String filePath) {
        File newFile = new File(filePath);
        if (!isFileExists(filePath)) {
            createFile(newFile);
        }
    }

    /**
     * Reads a whole asset into memory in 1024-byte chunks. Returns null for an empty or null path,
     * a missing asset, a read error or an OutOfMemoryError on a large asset; the finally block
     * closes both streams on every path.
     */
    public static byte[] readAssetBytes(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = context.getAssets().open(path);

            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // A read with a non-zero length blocks until it gets at least one byte, so it never
            // returns 0 and testing > 0 ends the loop exactly at end of stream (-1).
            while ((len = is.read(buffer, 0, 1024)) > 0) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Decodes the asset bytes with the platform default charset. When readAssetBytes returns null,
     * the String constructor throws, which is caught here, so the result is null as well.
     */
    public static String readAssetString(Context context, String path) {
        try {
            byte[] bytes = readAssetBytes(context, path);
            return new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes text as default-charset bytes, creating the file or, with append false, truncating it
     * first; failures are only logged.
     */
    public static void writeFile(String fileName, String text, boolean append) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName, append);
            fos.write(text.getBytes());
        } catch (Exception e) {
            MxLog.error(new Object[]{null, e});
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                MxLog.error(new Object[]{null, e});
            }
        }
    }

    /**
     * Byte-for-byte copy that overwrites desPathStr; when the source does not exist, nothing
     * happens and nothing is logged. The running byte count is printed to standard output after
     * each chunk of up to 1444 bytes, typically 1444, 2888, then 3000 for a 3000-byte file.
     */
    public static void copyFile(String srcPathStr, String desPathStr) {

        try {
            File srcFile = new File(srcPathStr);
            if (srcFile.exists()) {

                InputStream in = new FileInputStream(srcPathStr);
                FileOutputStream out = new FileOutputStream(desPathStr);

                byte[] buffer = new byte[1444];
                int length;
                int c = 0;
                while ((length = in.read(buffer)) != -1) {
                    c += length;
                    System.out.println(c);
                    out.write(buffer, 0, length);
                }
                in.close();
                out.close();
            }

        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }


    /**
     * createNewFile returns false when the file already exists, so that case is logged as a
     * failure too; a null argument is ignored.
     */
    public static void createFile(File newFile) {
        try {
            if (newFile != null) {
                if (!newFile.createNewFile()) {
                    MxLog.error(new Object[]{"failed!"});
                }
            }
        } catch (IOException e) {
            MxLog.error(e);
        }
    }


    /**
     * A null argument is ignored; a false result from File.delete, for example for a non-empty
     * directory or a missing file, is logged.
     */
    public static void deleteFile(File file) {
        if (file != null) {
            if (!file.delete()) {
                MxLog.error(new Object[]{"failed!"});
            }
        }
    }


    /**
     * Creates a single directory; mkdir returns false when the parent is missing or the directory
     * already exists, and both cases are logged.
     */
    public static void makeDirectory(File newDir) {
        if (newDir != null) {
            if (!newDir.mkdir()) {
                MxLog.error(new Object[]{"failed!"});
            }
        }
    }


    /**
     * Creates the directory along with any missing parents; mkdirs also returns false if the
     * directory already exists, which is logged as a failure.
     */
    public static void makeDirectories(File newDir) {
        if (newDir != null) {
            if (!newDir.mkdirs()) {
                MxLog.error(new Object[]{"failed!"});
            }
        }
    }

}
