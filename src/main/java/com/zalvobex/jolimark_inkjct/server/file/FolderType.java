/*
 * Fixed set of folder categories, one constant per kind of stored item.
 */
package com.zalvobex.jolimark_inkjct.server.file;

public enum FolderType {
    /**
     * 文件夹分类：文件，证件等
     */
    FILE,
    IDCARD,
    BOOKLET,

    PASSPORT,

    PDF,


    /**
     * 证件反面
     */
    IDCARDREVERSE,


}
