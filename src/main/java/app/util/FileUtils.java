/*
 * Static helpers for files. They copy a Uri or stream to a path, save bitmaps, read a Uri fully
 * into memory, expand selected entries into flat file lists, and judge by extension or MIME type
 * whether something is an image, a PDF or a supported document. Most Uri checks take one of three
 * routes. Document Uris ask DocumentFile for the MIME type, file-path Uris test the extension
 * after the last dot, and content Uris map the resolver's MIME type to an extension through
 * MimeTypeMap. The writers delete an existing target and create missing parent folders first, and
 * they report I/O failure by returning false instead of throwing.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalvobex.jolimark_inkjct.server.file.FileInfo;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * An existing file counts as success without any further check. Otherwise the result is true
     * when the parent folder already exists or mkdirs manages to create it.
     */
    public static boolean ensureParentDir(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        return true;
    }

    /**
     * Walks a directory tree depth first and collects the absolute path of every regular file, so
     * folders never appear themselves. A path that is not a directory is returned alone, whether
     * it exists or not.
     */
    private static List<String> listFilePaths(File dir) {
        List<String> list = new ArrayList<>();
        if (dir.isDirectory()) {
            File[] items = dir.listFiles();
            // listFiles returns null when the folder can't be read. An empty array is used then,
            // so that folder adds nothing.
            for (File item : items != null ? items : new File[0]) {
                if (item.isFile()) {
                    list.add(item.getAbsolutePath());
                } else {
                    list.addAll(listFilePaths(item));
                }
            }
        } else {
            list.add(dir.getAbsolutePath());
        }
        return list;
    }

    /**
     * 保存uri中的文件
     *
     * @param context    context
     * @param uri        文件路径
     * @param targetPath 目标路径
     * @return boolean 是否成功
     */
    public static boolean saveUriToFile(Context context, Uri uri, String targetPath) {

        try {
            // copyStreamToFile closes the opened stream. A null stream from the resolver gives
            // false there.
            return copyStreamToFile(context.getContentResolver().openInputStream(uri), targetPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存文件
     *
     * @param inputStream 输入流
     * @param targetPath  保存的文件的路径
     * @return boolean 是否成功
     */
    public static boolean copyStreamToFile(InputStream inputStream, String targetPath) {
        // A null stream returns false before any file is touched.
        if (inputStream == null) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        try {
            File targetFile = new File(targetPath);
            // An existing target is deleted and rewritten. Otherwise missing parent folders are
            // created first, and if that fails the method returns false before writing anything.
            if (targetFile.exists()) {
                targetFile.delete();
            } else {
                if (!targetFile.getParentFile().exists()) {
                    if (!targetFile.getParentFile().mkdirs()) {
                        SystemUtils.logWarn("文件夹创建失败");
                        return false;
                    }
                }
            }
            fileOutputStream = new FileOutputStream(targetFile);
            // Copies in 100 KB chunks, that is 102400 bytes, writing only the len bytes each read
            // returned.
            byte[] buffer = new byte[100 * 1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
            // Both streams are closed here on success and again in finally. Closeable requires a
            // second close to have no effect.
            inputStream.close();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the copy threw an exception.
        return false;

    }

    /**
     * A path that doesn't exist counts as deleted and returns true. Otherwise the result is that
     * of File.delete, which fails for a folder that still has contents.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        } else {
            return true;
        }
    }

    /**
     * Expands each selected entry through listFilePaths, so a folder adds every file beneath it
     * and a file adds its own path. Null entries are skipped, and the same path selected twice
     * appears twice.
     */
    public static List<String> collectFilePaths(List<FileInfo> selectedList) {
        List<String> filePaths = new ArrayList<>();
        for (FileInfo item : selectedList) {
            if (item != null)
                filePaths.addAll(listFilePaths(new File(item.path)));
        }
        return filePaths;
    }

    /**
     * 计算图片的体积大小
     */
    public static long getImageFilesSize(List<String> filePaths) {
        // A null list gives 0, and an empty list gives 0 through the loop.
        if (filePaths == null) {
            return 0;
        }
        long size = 0;
        for (String str : filePaths) {
            File file = new File(str);
            // Only existing regular files with an image extension count. For example, a.jpg of
            // 2000 bytes plus b.txt of 500 bytes gives 2000.
            if (file.exists() && file.isFile() && isImagePath(str)) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Builds a new array on each call, so a caller can change it without affecting others. It
     * lists MIME types for Word, PDF, PowerPoint, Excel, Visio and Project files.
     */
    public static String[] getOfficeMimeTypes() {
        return new String[]{"application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/pdf",//Word
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", //PowerPoint
                "application/vnd.ms-excel", "application/x-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",//Excel
                "application/vnd.visio", "application/vxd",//Visio
                "application/vnd.ms-project" //Project
        };
    }

    /**
     * Document Uris pass when their MIME type contains image. Content Uris get a made-up name
     * whose only job is to carry a dot before the extension mapped from the resolver's MIME type,
     * so image/png gives 123.png and passes. An unknown type gives 123.null and fails. Other
     * schemes test the Uri path.
     */
    public static boolean isImageUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if(DocumentFile.isDocumentUri(context, uri)){
            String mimeType = DocumentFile.fromSingleUri(context, uri).getType();
            return mimeType != null && mimeType.contains("image");
        }
        String path = "content".equals(uri.getScheme()) ? "123." + MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri)) : uri.getPath();
        return isImagePath(path);
    }

    public static boolean isImagePath(String path) {
        // Only the text after the last dot counts, and case is ignored: photo.JPG passes, while
        // photo.jpg.zip and a name with no dot fail.
        int i = path.lastIndexOf(".");
        if (i == -1) {
            return false;
        }
        path = path.substring(i + 1).toLowerCase();
        return path.equalsIgnoreCase("jpg") || path.equalsIgnoreCase("png") || path.equalsIgnoreCase("jpeg") || path.equalsIgnoreCase("bmp");
    }

    /**
     * Same routes as isImageUri, except that content Uris compare the mapped extension with pdf
     * directly, so an unknown MIME type gives false.
     */
    public static boolean isPdfUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if(DocumentFile.isDocumentUri(context, uri)){
            String mimeType = DocumentFile.fromSingleUri(context, uri).getType();
            return mimeType != null && mimeType.contains("application/pdf");
        }
        if ("content".equals(uri.getScheme())) {
            return "pdf".equalsIgnoreCase(MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri)));
        }
        String path = uri.getPath();
        return isPdfPath(path);
    }

    /**
     * Case is ignored, so report.PDF matches, and a name with no dot returns false.
     */
    public static boolean isPdfPath(String path) {
        int i = path.lastIndexOf(".");
        if (i == -1) {
            return false;
        }
        path = path.substring(i + 1);
        return path.equalsIgnoreCase("pdf");
    }

    /**
     * Document Uris are checked with isOpenableMimeType, file Uris accept image or document
     * extensions, and any other scheme checks the mapped extension with isDocumentExtension, which
     * also covers the image extensions. A .txt file passes only through the file route, because
     * the other two checks leave text out.
     */
    public static boolean isSupportedFileUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if(DocumentFile.isDocumentUri(context, uri)){
            String mimeType = DocumentFile.fromSingleUri(context, uri).getType();
            return isOpenableMimeType(mimeType);
        }
        if ("file".equals(uri.getScheme())) {
            return isImagePath(uri.getPath()) || isDocumentPath(uri.getPath());
        }
        String extendsion = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        return isDocumentExtension(extendsion);
    }

    /**
     * Accepts pdf, txt and the Office, Visio and Project extensions after the last dot, ignoring
     * case. Image extensions are not included here.
     */
    public static boolean isDocumentPath(String path) {
        int i = path.lastIndexOf(".");
        if (i == -1) {
            return false;
        }
        path = path.substring(i + 1);
        if (path.equalsIgnoreCase("pdf")) {
            return true;
        }
        return path.equalsIgnoreCase("txt") || path.equalsIgnoreCase("docx") || path.equalsIgnoreCase("doc")
                || path.equalsIgnoreCase("xls") || path.equalsIgnoreCase("xlsx")
                || path.equalsIgnoreCase("ppt") || path.equalsIgnoreCase("pptx")
                || path.equalsIgnoreCase("vsd") || path.equalsIgnoreCase("vxd")
                || path.equalsIgnoreCase("mpp");
    }

    /**
     * Accepts any type containing image, and any containing application unless it is the APK type
     * or contains text. For example, application/pdf passes, while
     * application/vnd.android.package-archive and text/plain fail.
     */
    public static boolean isOpenableMimeType(String mimetype) {
        if (TextUtils.isEmpty(mimetype)) {
            return false;
        }
        if (mimetype.contains("image")) {
            return true;
        }
        if (!mimetype.contains("application/vnd.android.package-archive") && !mimetype.contains("text")) {
            if (mimetype.contains("application")) {
                return true;
            }
            mimetype.contains("*/*");
        }
        return false;

    }

    /**
     * Takes a bare extension without a dot, in the form MimeTypeMap returns. It covers pdf, the
     * four image types and the Office, Visio and Project types, but not txt.
     */
    public static boolean isDocumentExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        if (extension.equalsIgnoreCase("pdf")) {
            return true;
        }
        return extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("bmp") ||
                extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx") ||
                extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx") || extension.equalsIgnoreCase("vsd") || extension.equalsIgnoreCase("vxd") ||
                extension.equalsIgnoreCase("mpp");
    }

    /**
     * Type 0 makes saveBitmapWithFormat write JPEG.
     */
    public static boolean saveBitmap(Bitmap bitmap, String targetPath, int quality) {
        return saveBitmapWithFormat(bitmap, targetPath, quality, 0);
    }

    //保存图片
    public static boolean saveBitmapWithFormat(Bitmap bitmap, String targetPath, int quality, int type) {
        // Any type other than 0 writes PNG, a lossless format for which Bitmap.compress ignores
        // quality. JPEG uses quality on its 0 to 100 scale.
        if (ensureParentDir(targetPath)) {
            File fileTemp = new File(targetPath);
            // ensureParentDir returns true at once for an existing file, so that file is removed
            // here before it is rewritten.
            if (fileTemp.exists()) {
                fileTemp.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(targetPath);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bitmap.compress(type == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, bos);
                bos.flush();
                // Closing the buffered stream also closes fos, so the close in finally has no
                // further effect.
                bos.close();
                SystemUtils.logDebug("saveBitmap:成功-------" + targetPath + "-------quality---" + quality);
                return true;
            } catch (IOException e) {
                SystemUtils.logDebug("saveBitmap:失败");
                e.printStackTrace();
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            SystemUtils.logDebug("saveBitmap:失败--- 文件夹创建失败");
            return false;
        }
    }

    /**
     * Reads the whole content into memory in 4 KB chunks. It returns null when the resolver gives
     * no stream or reading fails. FileNotFoundException from openInputStream is an IOException, so
     * it also ends in null.
     */
    public static byte[] readUriBytes(Context context, Uri uri) {
        byte[] bytes = null;
        ContentResolver cr = context.getContentResolver();
        InputStream input = null;
        ByteArrayOutputStream baos = null;
        try {
            input = cr.openInputStream(uri);
            if (input == null) {
                if (input != null)
                    input.close();
                return null;
            }
            baos = new ByteArrayOutputStream();

            byte[] buf = new byte[1024 * 4];
            int len;
            while (-1 != (len = input.read(buf))) {
                baos.write(buf, 0, len);
            }
            baos.flush();
            bytes = baos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null)
                    baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Takes the name from DocumentFile for document Uris, from the last path segment for file
     * Uris, and otherwise from the provider's _display_name column. When that column is null, no
     * row comes back or the query throws, the extension mapped from the MIME type is returned
     * instead, such as pdf rather than a file name, or null for an unknown type.
     */
    public static String getDisplayName(Context context, Uri uri) {
        if(DocumentFile.isDocumentUri(context, uri)){
            return DocumentFile.fromSingleUri(context, uri).getName();
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).getName();
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_display_name"}, null,
                    null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                String name;
                if (cursor.isNull(0)) {
                    name = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
                } else {
                    name = cursor.getString(0);
                }
                return name;
            }
        } catch (Exception e) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
    }
}
