/*
 * Plain holder for an update: new version, update file path, upgrade type.
 */
package com.zalvobex.jolimark_inkjct.bean;

public class UpdataInfo
{
    public String NewVer;
    public String UpdateFilePath;
    public int UpgradeType;
}
