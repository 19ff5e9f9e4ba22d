/*
 * Holds a list of print files, each with path, id, name, type and page size.
 */
package com.zalvobex.jolimark_inkjct.bean;

import java.util.ArrayList;

public class UploadFileInfo {

    public ArrayList<PrintFile> PrintFiles;

    public class PrintFile{


        public int PageSize;

        public String FilePath;
        public String FileId;
        public String FileName;
        public int FileType;
    }
}
