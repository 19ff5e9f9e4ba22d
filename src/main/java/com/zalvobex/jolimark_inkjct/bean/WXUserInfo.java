/*
 * Holds one page of results: a page count and a list of device entries. Each entry names a user's
 * avatar link, nickname, id and printer code. Fields are private with matching getters and
 * setters.
 */
package com.zalvobex.jolimark_inkjct.bean;

import java.util.List;

public class WXUserInfo {

    /**
     * An int, so it reads 0 when not set.
     */
    private int PageCount;

    private List<DevicesBean> Devices;

    /**
     * Returns the stored list itself, or null if setDevices was never called.
     */
    public List<DevicesBean> getDevices() {
        return Devices;
    }

    public int getPageCount() {
        return PageCount;
    }

    public void setDevices(List<DevicesBean> devices) {
        Devices = devices;
    }

    public void setPageCount(int pageCount) {
        PageCount = pageCount;
    }

    /**
     * Static nested, so entries can be built without a WXUserInfo instance.
     */
    public static class DevicesBean {
        /**
         * HeadImgurl : 好友头像：
         * NickName : 好友昵称
         * OpenId : 用户标识
         * PrinterCode : 打印机编码
         */

        private String HeadImgurl;
        private String NickName;
        private String OpenId;
        private String PrinterCode;

        public String getHeadImgurl() {
            return HeadImgurl;
        }

        public String getNickName() {
            return NickName;
        }

        public String getOpenId() {
            return OpenId;
        }

        public String getPrinterCode() {
            return PrinterCode;
        }

        public void setHeadImgurl(String headImgurl) {
            HeadImgurl = headImgurl;
        }

        public void setNickName(String nickName) {
            NickName = nickName;
        }

        public void setOpenId(String openId) {
            OpenId = openId;
        }

        public void setPrinterCode(String printerCode) {
            PrinterCode = printerCode;
        }
    }
}
