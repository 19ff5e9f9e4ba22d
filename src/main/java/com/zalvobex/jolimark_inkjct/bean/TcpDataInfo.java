/*
 * Carries one TCP event: the enum tag given at construction says what kind of event it is, and
 * token, cmd, status and data hold the decoded message. The static nested detail class groups a
 * device's network settings, version strings and status values, plus an optional list of Pssid
 * entries.
 */
package com.zalvobex.jolimark_inkjct.bean;

import java.util.ArrayList;

public class TcpDataInfo {

    public String token;
    public TCP code;
    public int cmd;
    public int status;
    public TcpDeailInfo data;


    /**
     * Only the event kind is set here; every other field stays null or zero until assigned.
     */
    public TcpDataInfo(TCP code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "UdpDataInfo{" +
                "code=" + code +
                ", token='" + token + '\'' +
                ", cmd=" + cmd +
                ", data=" + data +
                '}';
    }


    public static class TcpDeailInfo {
        public int ipmode;
        public String name;
        public String mac;
        public String ip;
        public int auth;
        public int wificonf;
        public String gw;
        public String dns;
        public String mask;
        public String id;
        public String software_version;
        public String hardware_version;
        public String printer_type;
        public int status;
        public int progress;
        public int error;
        public int ink;

        public int value;

        /**
         * Stays null until assigned; each entry is a Pssid.
         */
        public ArrayList<Pssid> aplist;


        @Override
        public String toString() {
            return "TcpDeailInfo{" +
                    "name='" + name + '\'' +
                    ", mac='" + mac + '\'' +
                    ", ip='" + ip + '\'' +
                    ", auth=" + auth +
                    ", wificonf=" + wificonf +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing TcpDataInfo instance.
     */
    public class Pssid {
        public int wifimode;
        public String ssid;


    }


    public enum TCP {
        /**
         * TCP已连接状态
         */
        CONNECTED,

        /**
         * TCP未连接状态
         */
        NOT_CONNECTED,

        DIS_CONNECTED,
        /**
         * TCP数据读取
         */
        READ_DATA,
        READ_TIMEOUT,

        CHECK_TIME,

        APP_UPDATE



    }


}
