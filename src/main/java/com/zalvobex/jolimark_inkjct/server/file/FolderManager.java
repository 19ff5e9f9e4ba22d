/*
 * Lays out the app's storage through a singleton whose constructor prepares an "ymPrint" folder
 * under the app storage directory, adds a ".nomedia" file so media scanners skip it, and creates a
 * named root folder inside, recorded in the static rootPath. Instance methods create dated,
 * numbered folders or PDF files under rootPath, tagged folders that FileInfo reports as kind 3,
 * and ftp and share folders beside it. Static helpers delete files and folders, rename files, and
 * map between FolderType and the labels used in folder names. getInstance must first run with a
 * non-empty name for rootPath to be meaningful, and reset clears both the instance and rootPath so
 * the next getInstance builds them again.
 */
package com.zalvobex.jolimark_inkjct.server.file;

import android.text.TextUtils;

import app.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FolderManager {

    private static FolderManager instance;

    public static String rootPath = "";

    private FolderManager(String name) {

        // An empty name returns before anything is created and leaves rootPath as it was, yet
        // getInstance still caches this instance.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String appStorageDir = SystemUtils.getAppStorageDir() + File.separator + "ymPrint";
        File appStorage = new File(appStorageDir);
        if (!appStorage.exists()) {
            boolean mk = appStorage.mkdirs();
            SystemUtils.logWarn("文件根目录创建: " + mk);
        }
        try {
            File nomedia = new File(appStorage, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (IOException e) {
            SystemUtils.logWarn("nomedia create exception");
        }
        // Assigns the shared static field that every instance method reads.
        rootPath = appStorageDir + File.separator + name;
        File f = new File(rootPath);
        if (!f.exists()) {
            // When the root is missing, an older default folder is moved into place first; a fresh
            // directory is made below only if that rename fails.
            boolean fileCommon = renameDefaultFolder(appStorageDir, rootPath);
            if (fileCommon) {
                return;
            }
        } else if (f.isFile()) {
            f.delete();
        } else {
            // An existing directory is kept as it is.
            return;
        }
        f.mkdirs();
    }

    /**
     * Only the first call's name counts; later calls return the cached instance whatever name they
     * pass, until reset.
     */
    public static FolderManager getInstance(String name) {
        if (null == instance) {
            instance = new FolderManager(name);
        }
        return instance;
    }

    /**
     * 删除path指定 的目录或文件
     *
     * @param deleteAll 删除目录标志，true时，同时删除目录下其他文件
     */
    public static boolean deletePath(String path, boolean deleteAll) {
        boolean result = true;
        File file = new File(path);
        if (!file.exists()) {
            result = true;
            return result;
        }
        // Treats path as a file inside the folder to remove: every entry of its parent is deleted,
        // then the parent itself. The result reflects only that last delete, so a parent still
        // holding a non-empty subfolder stays and false is returned.
        if (deleteAll) {
            File folder = file.getParentFile();
            File[] files = folder.listFiles();
            int count = files.length;
            for (int i = 0; i < count; i++) {
                File f = files[i];
                f.delete();
            }
            result = folder.delete();//文件夹删除
        } else {
            // Without deleteAll, a directory path is left alone and true is returned.
            if (file.exists() && file.isFile()) {
                result = file.delete();//文件删除
            }
        }
        return result;
    }

    /**
     * 删除fileList指定的多个文件
     *
     * @param deleteAll false表示删除列表中的各个文件；为true表示删除第一个元素所在的文件夹及其中所有文件
     */
    public static boolean deleteFiles(List<String> fileList, boolean deleteAll) {
        boolean result = true;
        File file;
        if (fileList == null || fileList.size() <= 0) {
            result = true;
            return result;
        }
        // Only the first element's parent is used; the other elements are not read.
        if (deleteAll) {
            file = new File(fileList.get(0));
            file = file.getParentFile();
            if (!file.exists()) {
                result = true;
                return result;
            }
            File[] files = file.listFiles();
            if (files == null) {
                result = true;
                return result;
            }
            int count = files.length;
            for (int i = 0; i < count; i++) {
                File f = files[i];
                f.delete();
            }
            result = file.delete();//文件夹删除
        } else {
            // Individual failures are not tracked, so this branch always returns true.
            int count = fileList.size();
            for (int i = 0; i < count; i++) {
                file = new File(fileList.get(i));
                if (file.exists() && file.isFile()) {
                    file.delete();//文件删除
                }
            }
        }
        return result;
    }

    public static void deleteRecursively(String path) {
        File root = new File(path);
        // Children go first because File.delete only removes empty directories.
        if (root.isDirectory()) {
            File[] children = root.listFiles();
            for (int i = 0; i < children.length; i++) {
                deleteRecursively(children[i].getAbsolutePath());
            }
        } else if (!root.exists()) {
            return;
        }
        root.delete();
    }

    public static String currentTimestamp() {
        // Fourteen digits running from year down to second, formatted in the device's default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    public static String currentDate() {
        // Eight digits of year, month and day; buildFolderName appends this to every label.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    public static FolderType folderTypeOf(String folderName) {
        // Labels are checked in this order and the first match wins; a name with none of them maps
        // to FILE. These are the labels buildFolderName writes, except that IDCARDREVERSE shares
        // the IDCARD label and so maps back to IDCARD.
        if (folderName.contains("身份证")) {
            return FolderType.IDCARD;
        } else if (folderName.contains("户口簿")) {
            return FolderType.BOOKLET;
        } else if (folderName.contains("护照")) {
            return FolderType.PASSPORT;
        } else if (folderName.contains("PDF")) {
            return FolderType.PDF;
        }
        return FolderType.FILE;
    }

    public static String buildFolderName(FolderType type, int index) {
        String name = "";
        switch (type) {
            case IDCARDREVERSE:
            case IDCARD:
                name = "身份证";
                break;
            case BOOKLET:
                name = "户口簿";
                break;
            case PASSPORT:
                name = "护照";
                break;
            case PDF:
                name = "PDF";
                break;
            case FILE:
            default:
                name = "文件";
                break;
        }
        name += currentDate();
        // Pads single-digit indexes to two digits: index 7 gives label, date, "07"; 12 gives "12";
        // 123 stays "123".
        if (index < 10) {
            name += "0";
        }
        return name + index;
    }

    /**
     * 文件重命名
     */
    public static int renameFile(File f, String newPath) {
        // Return codes are -1 for a missing source or empty target, -2 when the target already
        // exists, 0 when renameTo succeeds and 1 when it fails.
        if (!f.exists()) {
            return -1;
        }
        if (TextUtils.isEmpty(newPath)) {
            return -1;
        }
        File newFile = new File(newPath);
        if (newFile.exists()) {
            return -2;//文件已存在
        }
        boolean result = f.renameTo(newFile);
        if (result) {
            return 0;//成功
        }
        return 1;//失败
    }

    /**
     * 将以前版本的默认目录“0000”重命名为rootPath
     */
    private boolean renameDefaultFolder(String appStorage, String rootPath) {
        File f = new File(appStorage + File.separator + "0000");
        // Returns true only when the rename succeeds, which tells the constructor not to create
        // the root itself.
        if (f.exists() && f.isDirectory()) {
            File nf = new File(rootPath);
            return f.renameTo(nf);
        } else {
            return false;
        }
    }

    public String createFolder(int index) {
        // Creates a FILE-type dated folder directly under the shared root, returning null if that
        // name already exists.
        return createFolderIn(FolderType.FILE, index, rootPath);
    }

    /**
     * Returns 0 once the folder exists with its ".tt" marker, -2 if the path is already taken, and
     * -1 if mkdirs fails or creating the marker throws. The marker is what makes FileInfo classify
     * the folder as kind 3.
     */
    public int createTaggedFolder(String tt) {
        String fp = rootPath + File.separator + tt;
        File f = new File(fp);
        if (!f.exists()) {
            if (f.mkdirs()) {
                File marked = new File(f, ".tt");
                if (marked.exists()) {
                    return 0;
                }
                try {
                    marked.createNewFile();
                    return 0;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return -1;
            }
        } else {
            return -2;
        }
        return -1;
    }

    public String createTypedPath(FolderType type, int index) {
        String fileName = FolderManager.buildFolderName(type, index);
        String path = rootPath + File.separator + fileName;
        File f = new File(path);
        // The PDF type produces an empty file with a ".pdf" suffix instead of a folder, and the
        // existence check is redone on that suffixed name.
        if (type == FolderType.PDF) {
            path += ".pdf";
            f = new File(path);
            if (f.exists()) {
                return null;
            }
            try {
                // If createNewFile throws, the trace is printed and the path is still returned.
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Every other type gets a directory; a name that already exists returns null.
            if (f.exists()) {
                return null;
            }
            f.mkdirs();
        }
        return path;
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * This rootPath parameter shadows the static field, so folders can be made under any base
     * directory; it returns null when the name is taken.
     */
    public String createFolderIn(FolderType type, int index, String rootPath) {
        String fileName = FolderManager.buildFolderName(type, index);
        String path = rootPath + File.separator + fileName;
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
            return path;
        } else {
            return null;
        }
    }

    public String getFtpFolder(FolderType t) {
        // Built in rootPath's parent, beside the root rather than inside it: PDF maps to ftppdf,
        // FILE to ftpfile and every other type to ftpimg.
        String path = new File(rootPath).getParent() + File.separator;
        if (t == FolderType.PDF) {
            path += "ftppdf";
        } else if (t == FolderType.FILE) {
            path += "ftpfile";
        } else {
            path += "ftpimg";
        }
        File f = new File(path);
        // An existing directory is returned unchanged, while a plain file holding the name is
        // deleted and replaced by a directory.
        if (f.exists()) {
            if (f.isDirectory()) {
                return path;
            }
            f.delete();
        }
        f.mkdirs();
        return path;
    }

    public String getTempShareFolder() {
        // Same layout as getFtpFolder: a fixed "tempshare" folder beside the root, recreated as a
        // directory when a file holds the name.
        String path = new File(rootPath).getParent() + File.separator + "tempshare";
        File f = new File(path);
        if (f.exists()) {
            if (f.isDirectory()) {
                return path;
            }
            f.delete();
        }
        f.mkdirs();
        return path;
    }

    public void reset() {
        // rootPath is static and outlives the instance, so it is cleared too; until getInstance
        // runs again the other methods have no root to build on.
        rootPath = null;
        instance = null;
    }
}
