/*
 * Runs file operations for the app on a background thread through AsyncTask. A constructor stores
 * a single path, a list of paths, or both, and the first integer passed to execute picks which
 * operation doInBackground runs on those fields. The operations list folder contents, scan for
 * images, delete, copy, move, merge image pairs into new JPEGs, and build a PDF with one image per
 * page. callback.onStart runs before the work, and callback.onFinish then gets the resulting
 * FileInfo list, or null for the delete code and for unknown codes.
 */
package com.zalvobex.jolimark_inkjct.server.file;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.util.BitmapUtils;
import app.util.SystemUtils;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileTask extends AsyncTask<Integer, Integer, List<FileInfo>> {

    /**
     * Source paths for the delete, copy, PDF, move and merge codes; the single-path constructor
     * leaves this null, so those codes need one of the list constructors.
     */
    private List<String> paths;

    /**
     * The folder to list or scan, the target directory for copy, move and merge, or the output PDF
     * file path for codes 4 and 8.
     */
    private String path;

    private Callback callback;


    /**
     * Used for the codes that read only path (0, 9, 1 and 5).
     */
    public FileTask(String path, final  Callback callback) {
        this.path = path;
        this.callback = callback;
    }

    /**
     * Used for deletion (code 2); path stays null, and createPdf returns null for a null path
     * because TextUtils.isEmpty treats null as empty.
     */
    public FileTask(List<String> paths, final Callback callback) {
        this.paths = paths;

        this.callback = callback;
    }

    /**
     * Used for the codes that need both a source list and a target: copy, PDF, move and merge.
     */
    public FileTask(List<String> paths, String path, final Callback callback) {
        this.paths = paths;

        this.path = path;


        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // onPreExecute runs on the UI thread, so onStart always fires before any file work begins.
        callback.onStart();
    }

    // params[0] selects the operation; params[1] carries the folder type when merging image pairs
    @Override
    protected List<FileInfo> doInBackground(Integer... params) {


        // Code table: 0 folder files plus the sibling folder, 9 folder files only, 1 images, 2
        // delete, 3 copy, 4 PDF, 5 subfolders, 6 move, 7 merge, 8 replace PDF; any other value
        // yields null.
        if (params[0] == 0) {
            return listFolderFiles(path);
        } else if(params[0] == 9) {
            return listEntries(path);
        } else if (params[0] == 1) {
            return scanImageFiles(path);
        } else if (params[0] == 2) {
            // Deletion reports no entries; the null result is passed straight to onFinish.
            for (String item : paths) {
                deleteRecursively(item);
            }
            return null;
        } else if (params[0] == 3) {
            List<FileInfo> fileInfoList = new ArrayList<>();

            // Sources that fail to copy return null and are skipped, so the list can be shorter
            // than paths.
            for (String item : paths) {
                FileInfo info = copyFile(item, path);
                if(info != null) fileInfoList.add(info);
            }

            return fileInfoList;
        } else if (params[0] == 4) {
            List<FileInfo> fileInfoList = new ArrayList<>();
            FileInfo fileInfo = createPdf(path, paths);

            if (fileInfo != null) {
                fileInfoList.add(fileInfo);
            }
            return fileInfoList;
        } else if (params[0] == 5) {
            return listSubdirectories(path);
        } else if (params[0] == 6) {
            return moveFiles(path, paths);
        }else if (params[0] == 7){
            // This code reads params[1], so execute must be given two integers here or the array
            // access throws.
            return mergeImagePairs(path, paths, params[1]);
        }else if (params[0] == 8){
            // Anything already at path, or every file under it if path is a directory, is deleted
            // before the PDF is written to that path.
            deleteSharedFiles(path);
            List<FileInfo> fileInfoList = new ArrayList<>();
            FileInfo fileInfo = createPdf(path, paths);

            if (fileInfo != null) {
                fileInfoList.add(fileInfo);
            }
            return fileInfoList;
        }else {
            return null;
        }
    }

    /**
     * Recurses into directories but deletes only files, so the directory tree itself is left in
     * place; a path that does not exist is ignored.
     */
    private void deleteSharedFiles(String dir){
        File file = new File(dir);
        if(file.isDirectory()){
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++){
                deleteSharedFiles(files[i].getAbsolutePath());
            }
        }else{
            if(file.exists()) {
                SystemUtils.logDebug("\u5220\u9664\u5206\u4eab\u7684PDF\u6587\u4ef6:" + file.getAbsolutePath());
                file.delete();
            }
        }
    }

    /**
     * Takes the paths two at a time, so indices 0 and 1 form the first image, 2 and 3 the second;
     * with 5 paths the last one has no partner and the loop breaks, giving at most 2 images.
     */
    private static List<FileInfo> mergeImagePairs(String destDir, List<String> paths, int type){
        List<FileInfo> fileInfos = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++){
            String first = paths.get(i);
            // Together with the loop's own i++ this moves two places per pair.
            i += 1;
            if(i >= paths.size()) break;
            String second = paths.get(i);
            String dest = destDir + File.separator + FolderManager.currentTimestamp() + ".jpg";
            // An OutOfMemoryError on one pair is logged and the loop goes on with the next pair.
            try {
                boolean ok = false;

                // In effect every type except IDCARD and IDCARDREVERSE gets the grid layout; those
                // two are stacked vertically.
                if (type == FolderType.FILE.ordinal() || (type != FolderType.IDCARD.ordinal() && type != FolderType.IDCARDREVERSE.ordinal())) {
                    ok = BitmapUtils.composeGridImages(first, second, dest);
                } else {
                    ok = BitmapUtils.composeVerticalImages(first, second, dest);
                }

                // Only pairs whose compose call returned true are reported.
                if(ok){
                    fileInfos.add(new FileInfo(new File(dest)));
                }


            }catch (OutOfMemoryError ex){
                SystemUtils.logWarn("\u5185\u5b58\u4e0d\u8db3");
            }
        }
        return fileInfos;
    }

    /**
     * Returns null when the source is missing or unreadable, or when the copy throws; uniqueFile
     * picks the destination name, so an existing file in destDir is never overwritten.
     */
    private FileInfo copyFile(String srcPath, String destDir) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInfo fileInfo = null;
        File sourceFile = new File(srcPath);

        if (!sourceFile.exists()) return null;
        if (!sourceFile.canRead()) return null;


        File destFile = uniqueFile(destDir, sourceFile.getName());
        try {
            inChannel = new FileInputStream(sourceFile).getChannel();
            outChannel = new FileOutputStream(destFile).getChannel();
            // Copies inChannel.size() bytes, starting at offset 0 of the destination.
            outChannel.transferFrom(inChannel, 0, inChannel.size());

            fileInfo = new FileInfo(destFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both channels are closed here whether or not the transfer succeeded.
            try {
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
        return fileInfo;
    }

    /**
     * Moves by renaming, skipping paths that are missing or are not plain files; a source already
     * at its destination counts as moved without any rename.
     */
    private static List<FileInfo> moveFiles(String destDir, List<String> files){
        List<FileInfo> fileInfos = new ArrayList<>();

        for(String path : files){
            File sourceFile = new File(path);

            if (!sourceFile.exists() || !sourceFile.isFile()) continue;

            File destFile = new File(destDir + File.separator + sourceFile.getName());
            SystemUtils.logDebug(sourceFile.getAbsolutePath() + "<>" + destFile.getAbsolutePath());
            if(destFile.getAbsolutePath().equals(sourceFile.getAbsolutePath())) {
                fileInfos.add(new FileInfo(destFile));
                continue;
            }
            File backup = null;
            // An existing target is first renamed aside; e.g. moving a.jpg into a folder holding
            // a.jpg turns the old one into ra.jpg, and that copy is deleted once the move
            // succeeds, so the move replaces it.
            if(destFile.exists()) {
                backup = uniqueFile(destDir, destFile.getName());
                // If the old target cannot be moved aside, the source stays where it is and is not
                // reported.
                if(!destFile.renameTo(backup)) continue;
            }

            boolean result = sourceFile.renameTo (destFile);

            SystemUtils.logDebug("move file is " + result);

            // On a failed move the set-aside file is renamed back, restoring the destination.
            if(backup != null) {
                if(result) backup.delete();
                else backup.renameTo(destFile);
            }

            if(result) {
                fileInfos.add(new FileInfo(destFile));
            }

        }

        return fileInfos;
    }

    /**
     * Collects the non-hidden PDFs and every non-hidden subdirectory of path, then does the same
     * for a sibling folder named "0000" under the same parent; e.g. for /x/A it also lists
     * /x/0000.
     */
    private static List<FileInfo> listFolderFiles(String path) {
        List<FileInfo> fileInfos = new ArrayList<>();
        File dir = new File(path);

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isHidden()) continue;


                if (file.isFile()) {
                    if(!isPdfFile(file)) continue;

                    fileInfos.add(new FileInfo(file));
                } else {
                    FileInfo info = new FileInfo(file);
                    fileInfos.add(info);
                }
            }
        }

        File audioDir = new File(dir.getParentFile(), "0000");

        // Stops early when path is that sibling folder itself, so its entries are not added twice.
        if(audioDir.getAbsolutePath().equals(dir.getAbsolutePath())) return fileInfos;

        if (audioDir.exists() && audioDir.isDirectory()) {
            File[] files = audioDir.listFiles();
            for (File file : files) {
                if (file.isHidden()) continue;


                if (file.isFile()) {
                    if(!isPdfFile(file)) continue;

                    fileInfos.add(new FileInfo(file));
                } else {
                    FileInfo info = new FileInfo(file);
                    fileInfos.add(info);
                }
            }
        }



        return fileInfos;
    }

    /**
     * Same filter as the first half of listFolderFiles, without the sibling folder.
     */
    private static List<FileInfo> listEntries(String path) {
        List<FileInfo> fileInfos = new ArrayList<>();
        File dir = new File(path);

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isHidden()) continue;


                if (file.isFile()) {
                    if(!isPdfFile(file)) continue;

                    fileInfos.add(new FileInfo(file));
                } else {
                    FileInfo info = new FileInfo(file);
                    fileInfos.add(info);
                }
            }
        }



        return fileInfos;
    }

    /**
     * Descends into subdirectories to any depth; unlike the listing methods it does not skip
     * hidden entries, and a plain file argument yields itself if it is an image.
     */
    private static List<String> collectImagePaths(File dir) {
        List<String> paths = new ArrayList<String>();
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    if (isImageFile(file.getAbsolutePath())) {
                        paths.add(file.getAbsolutePath());
                    }
                }else{
                    paths.addAll(collectImagePaths(file));
                }
            }
        }else{
            if (isImageFile(dir.getAbsolutePath())) {
                paths.add(dir.getAbsolutePath());
            }
        }

        return paths;
    }

    /**
     * Non-recursive: only non-hidden image files directly inside path are returned; subdirectories
     * are ignored.
     */
    private static List<FileInfo> scanImageFiles(String path) {
        SystemUtils.logDebug("scanFiles:" + path);
        List<FileInfo> fileInfos = new ArrayList<>();
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                SystemUtils.logDebug("scanFiles:" + file.getAbsolutePath());
                if (file.isHidden()) continue;

                if (file.isFile()) {
                    if (isImageFile(file.getAbsolutePath())) {
                        fileInfos.add(new FileInfo(file));
                    }
                }
            }
        }
        return fileInfos;
    }

    /**
     * Returns only the non-hidden directories directly inside path.
     */
    private static List<FileInfo> listSubdirectories(String path) {
        List<FileInfo> fileInfos = new ArrayList<>();
        File dir = new File(path);

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isHidden()) continue;

                if (file.isDirectory()) {
                    fileInfos.add(new FileInfo(file));
                }
            }
        }
        return fileInfos;
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory.
     */
    private void deleteRecursively(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i].getAbsolutePath());
            }


        }else{
            if(!dir.exists()) return;
        }

        dir.delete();

    }

    // Prefixes "r" to the name until no file with that name exists
    private static File uniqueFile(String dir, String filename) {
        // Example: if a.pdf and ra.pdf both exist, the call recurses twice and returns rra.pdf.
        File file = new File(dir + File.separator + filename);
        if (!file.exists()) return file;
        else {
            String tmpname = "r" + filename;
            File file2 = new File(dir + File.separator + tmpname);
            return uniqueFile(dir, tmpname);
        }
    }

    /**
     * The extension is the text after the last dot, lower-cased, so "photo.JPG" matches; a path
     * with no dot compares the whole path, since lastIndexOf gives -1 and the substring starts at
     * 0.
     */
    public static boolean isImageFile(String path) {
        String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();

        return "png".equalsIgnoreCase(extension) || "jpg".equals(extension)
                || "jpeg".equals(extension);
    }

    /**
     * Same extension rule as isImageFile, checking for pdf only.
     */
    private static boolean isPdfFile(File file) {
        String file_path = file.getAbsolutePath();
        String extension = file_path.substring(file_path.lastIndexOf(".") + 1).toLowerCase();
        return "pdf".equalsIgnoreCase(extension);
    }

    /**
     * Returns null when filePath is empty, files is empty or holds no readable images; directories
     * in files are expanded to the images inside them, and each image gets its own page.
     */
    private static FileInfo createPdf(String filePath, List<String> files){

        if(TextUtils.isEmpty(filePath)) return null;

        if(files.size() < 1) return null;

        List<String> imagePaths = collectImageFiles(files);

        if(imagePaths.size() < 1) return null;

        File pdfFile = new File(filePath);

        FileInfo result = null;

        Document document = new Document();

        // Margins of 10 on each side are why the scale steps below subtract 20 from the page size.
        document.setMargins(10, 10, 10, 10);
        try {
            // The writer must be attached before open(), and the document must be open before any
            // image is added.
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.addTitle("Title@pdf");
            document.addAuthor("Author@jsmith");
            document.addSubject("Subject@pdf");
            document.addKeywords("Keywords@examplecorp");
            document.addCreator("Creator@jsmith");
            document.open();

            for(int i = 0; i < imagePaths.size(); i++){

                if(i != 0) document.newPage();//在开始添加新页面

                ByteArrayOutputStream fos = new ByteArrayOutputStream();

                // A bitmap that cannot be decoded aborts the whole document through the
                // DocumentException catch below, leaving result null.
                Bitmap bmp = BitmapUtils.loadSampledBitmap(imagePaths.get(i), 4000, 4000);

                if(bmp == null) throw new DocumentException("image could not be decoded: " + imagePaths.get(i));
                // The bitmap is re-encoded as JPEG at quality 100 so iText can build the Image
                // from bytes.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                try {
                    Image image = Image.getInstance(fos.toByteArray());

                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    bmp.recycle();//立刻释放

                    float scaleValue = 0;

                    // The scale is a percentage taken from the longer side of the bitmap. Example:
                    // a page height of 820 and a bitmap height of 4000 gives (820 - 20) / 4000 * 100 = 20.
                    if(bmp.getHeight() > bmp.getWidth()){
                        scaleValue = (document.getPageSize().getHeight() - 20) / (float)bmp.getHeight() * 100;
                    }else{
                        scaleValue = (document.getPageSize().getWidth() - 20) / (float)bmp.getWidth() * 100;
                    }
                    // A wide portrait image (e.g. 3:4) is also held to the page width, so it is not clipped.
                    scaleValue = Math.min(scaleValue, (document.getPageSize().getWidth() - 20) / (float)bmp.getWidth() * 100);

                    image.scalePercent(scaleValue);

                    SystemUtils.logDebug(image.getWidth() + " - " + image.getHeight() + " - " + document.getPageSize().getWidth() + " - " + document.getPageSize().getHeight());
                    SystemUtils.logDebug(image.getScaledWidth() + " - " + image.getScaledHeight());

                    //新的图片宽、高
                    float imageWidth = image.getScaledWidth();
                    float imageHeight = image.getScaledHeight();

                    // This centres the image. Example: a page width of 600 and an image width of 400 give x
                    // = (600 - 400) / 2 = 100.
                    image.setAbsolutePosition((document.getPageSize().getWidth() - imageWidth) / 2, (document.getPageSize().getHeight() - imageHeight) / 2);
                    // An absolute position places the image at the computed centre instead of
                    // flowing it within the margins.
                    document.add(image);

                } catch (IOException e) {
                    e.printStackTrace();
                    throw new DocumentException(e);
                }
            }

            // Reached only when every image was added, so a FileInfo is returned only for a
            // complete PDF.
            result = new FileInfo(pdfFile);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } finally {
            // The document is closed only when isOpen() reports true.
            if (document.isOpen()) {
                try {
                    document.close();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Missing or unreadable entries are skipped; input order is kept, so page order follows the
     * order of files.
     */
    private static List<String> collectImageFiles(List<String> files){
        List<String> paths = new ArrayList<>();

        for(String path : files){
            File file = new File(path);

            if(!file.exists()) continue;

            if(!file.canRead()) continue;

            paths.addAll(collectImagePaths(file));
        }
        return paths;
    }

    @Override
    protected void onPostExecute(List<FileInfo> fileInfos) {
        super.onPostExecute(fileInfos);

        // onPostExecute runs on the UI thread; a garbage collection is requested after the bitmap
        // work, before the callback gets the list.
        System.gc();
        callback.onFinish(fileInfos);
    }

    /**
     * onStart is called before the work and onFinish after it, with the result list or null.
     */
    public interface Callback {
        void onStart();

        void onFinish(List<FileInfo> fileInfos);
    }
}
