/*
 * Holds one UDP message and its outcome. The code field takes one of the four constants below:
 * send success, send error, receive success or send stop. token, cmd and data carry the message
 * body, and the nested detail class holds a device's name, addresses, network settings and status
 * values.
 */
package com.zalvobex.jolimark_inkjct.bean;

public  class UdpDataInfo{

    /**
     * The type does not limit this to the constants; the no-argument constructor leaves it 0,
     * which equals SEND_OK.
     */
    public int code;
    public static final int SEND_OK = 0;
    /**
     * 发送异常
     */
    public static final int SEND_ERROR = 1;

    public static final int RECEIVE_OK = 2;

    public static final int SEND_STOP = 3;
    public String token;
    public int cmd;
    public DeailInfo data;

    public UdpDataInfo() {
    }

    public UdpDataInfo(int code) {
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

    /**
     * Static nested, so it can be built without a UdpDataInfo; the one-argument constructor sets
     * only mac.
     */
    public static class DeailInfo {
        public String name;
        public String mac;
        public String ip;
        public int auth;
        public int wificonf;

        public String sn;
        public int ipmode;
        public String gw;
        public String dns;
        public String mask;
        public int type;
        public int net_status;
        public int printer_status;

        public DeailInfo(String mac) {
            this.mac = mac;
        }

        public DeailInfo() {
        }

        /**
         * Lists every field, and the outer toString embeds this text through its data field.
         */
        @Override
        public String toString() {
            return "DeailInfo{" +
                    "name='" + name + '\'' +
                    ", mac='" + mac + '\'' +
                    ", ip='" + ip + '\'' +
                    ", auth=" + auth +
                    ", wificonf=" + wificonf +
                    ", sn='" + sn + '\'' +
                    ", ipmode=" + ipmode +
                    ", gw='" + gw + '\'' +
                    ", dns='" + dns + '\'' +
                    ", mask='" + mask + '\'' +
                    ", type=" + type +
                    ", net_status=" + net_status +
                    ", printer_status=" + printer_status +
                    '}';
        }
    }


}
