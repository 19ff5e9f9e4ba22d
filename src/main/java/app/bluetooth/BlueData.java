/*
 * Models one message to or from the printer and converts it to and from bytes. For sending,
 * toBytes picks an encoding from cmd and type: the Wi-Fi name or password as raw text, a 20-byte
 * address block, or a parameter frame with cmd at byte 0 and parameters from byte 4. buildPackets
 * cuts name and password into 20-byte frames carrying 18 payload bytes and adds a parameter frame
 * after each pair. For receiving, static parsers fill a new instance from reply bytes.
 */
package app.bluetooth;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlueData {

    /**
     * Written to byte 0 of the parameter frame; toBytes also uses 51, 53 and 55 to choose a
     * special encoding.
     */
    public int cmd;
    // 1: ssid, 2: pwd, 3: params
    public int type = 3;
    public int[] parameters;
    public String ssid;
    public String pwd;
    public int mode;
    public String ip;
    public String mask;
    public String workgroup;
    public String dns;

    /**
     * Set by the byte-array constructor, which buildPackets uses for its finished frames; toBytes
     * never reads it.
     */
    public byte[] rawData;

    public int flagA;
    public int flagB;
    public int flagC;
    // link state of the printer (flagA of the extra flags; 4 and above: Wi-Fi connected)
    public int bleStatus;
    // text of a query reply (info 0x34, version 0x36)
    public String value;

    public BlueData() {

    }

    public BlueData(int cmd, int type) {
        this.cmd = cmd;
        this.type = type;
    }

    public BlueData(byte[] rawData, int type) {
        this.rawData = rawData;
        this.type = type;
    }

    /**
     * Cuts content into chunks of capacity bytes plus a shorter tail. Example: 40 bytes at
     * capacity 18 gives factor 2 and last 4, so chunks of 18, 18 and 4; 36 bytes give two chunks
     * of 18 and no tail. content must be non-null and capacity above zero.
     */
    public static List<byte[]> splitBytes(byte[] content, int capacity) {
        int factor = content.length / capacity;
        int last = content.length % capacity;
        List<byte[]> result = new ArrayList<>();
        // A short input, including an empty one, comes back as the same array in a one-element
        // list.
        if (content.length < capacity) {
            result.add(content);
            return result;
        }
        for (int i = 0; i < factor; i++) {
            byte[] temp = new byte[capacity];
            for (int j = 0; j < capacity; j++) {
                temp[j] = content[i * capacity + j];
            }
            result.add(temp);
        }
        if (last != 0) {
            byte[] temp = new byte[last];
            for (int j = 0; j < last; j++) {
                temp[j] = content[factor * capacity + j];
            }
            result.add(temp);
        }
        return result;
    }

    /**
     * Frame length is parameters.length + 5: byte 0 holds cmd, bytes 1 to 3 and the last byte stay
     * zero, parameters start at index 4. Example: cmd 51 with parameters {1, 2} gives [51, 0, 0,
     * 0, 1, 2, 0]. Each value is cut to its low 8 bits.
     */
    public byte[] toParamBytes() {
        byte[] data = new byte[5];
        if (parameters != null) {
            data = new byte[parameters.length + 5];
        }
        data[0] = (byte) cmd;
        if (parameters != null && parameters.length > 0) {
            for (int i = 0; i < parameters.length; i++) {
                data[i + 4] = (byte) parameters[i];
            }
        }
        return data;
    }

    /**
     * Fixed 20-byte layout: byte 0 mode, bytes 4-7 ip, 8-11 mask, 12-15 workgroup, 16-19 dns,
     * bytes 1-3 zero. Each field is split on dots and each part parsed as decimal, so "255" is
     * stored as 0xFF. An empty or null field leaves its four bytes zero. Each part must be
     * numeric, or parseInt throws NumberFormatException.
     */
    public byte[] buildAddressBytes() {
        byte[] data = new byte[20];
        data[0] = (byte) mode;
        String[] ps;
        if (!TextUtils.isEmpty(ip)) {
            ps = ip.split("\\.");
            if (ps != null) {
                for (int i = 0; i < ps.length; i++) {
                    data[i + 4] = (byte) Integer.parseInt(ps[i]);
                }
            }
        }
        if (!TextUtils.isEmpty(mask)) {
            ps = mask.split("\\.");
            if (ps != null) {
                for (int i = 0; i < ps.length; i++) {
                    data[i + 8] = (byte) Integer.parseInt(ps[i]);
                }
            }
        }
        if (!TextUtils.isEmpty(workgroup)) {
            ps = workgroup.split("\\.");
            if (ps != null) {
                for (int i = 0; i < ps.length; i++) {
                    data[i + 12] = (byte) Integer.parseInt(ps[i]);
                }
            }
        }
        if (!TextUtils.isEmpty(dns)) {
            ps = dns.split("\\.");
            if (ps != null) {
                for (int i = 0; i < ps.length; i++) {
                    data[i + 16] = (byte) Integer.parseInt(ps[i]);
                }
            }
        }
        return data;
    }

    /**
     * Command 51 sends name (type 1), password (type 2) or parameters (type 3); 53 and 55 send the
     * address block (type 1) or parameters (type 3); any other command encodes only type 3. Every
     * other pairing returns null. Since type defaults to 3, a new message encodes as a parameter
     * frame.
     */
    public byte[] toBytes() {
        if (cmd == 51) {
            if (type == 1) {
                return getSsidBytes();
            } else if (type == 2) {
                return getPwdBytes();
            } else if (type == 3) {
                return toParamBytes();
            }
        } else if (cmd == 53 || cmd == 55) {
            if (type == 1) {
                return buildAddressBytes();
            } else if (type == 3) {
                return toParamBytes();
            }
        } else if (type == 3) {
            return toParamBytes();
        }
        return null;
    }

    public byte[] getPwdBytes() {
        if (pwd != null) {
            // Uses the platform default charset, which is UTF-8 on Android.
            return pwd.getBytes();
        } else {
            return null;
        }
    }

    public byte[] getSsidBytes() {
        if (ssid != null) {
            try {
                // UTF-8 is asked for by name; the default charset is used only if that name is
                // rejected.
                return ssid.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return ssid.getBytes();
            }
        } else {
            return null;
        }
    }

    /**
     * Both ssid and pwd must be set, since splitBytes cannot take null. Each frame is 0xFF, a
     * marker (1 for the first, 2 later), then up to 18 payload bytes. Example: an 18-byte name
     * gives one full chunk and so 2 frames; a 5-byte password gives 1. The count is therefore 2,
     * and the list holds 6 entries: name, password and parameter frames for each round.
     */
    public List<BlueData> buildPackets() {
        byte[] rawSsid = getSsidBytes();
        byte[] rawPwd = getPwdBytes();
        List<byte[]> splitSsid = BlueData.splitBytes(rawSsid, 18);
        List<byte[]> splitPwd = BlueData.splitBytes(rawPwd, 18);
        int size1 = splitSsid.size();
        int size2 = splitSsid.get(splitSsid.size() - 1).length;
        // When the last chunk fills all 18 payload bytes, one more frame with an empty payload is
        // counted, so the data always ends in a frame with fewer than 18 payload bytes.
        if (size2 == 18) {
            size1++;
        }
        int size3 = splitPwd.size();
        int size4 = splitPwd.get(splitPwd.size() - 1).length;
        if (size4 == 18) {
            size3++;
        }
        // The longer string sets the frame count; the shorter one's extra frames carry only the
        // header and zeros.
        int size = Math.max(size1, size3);
        List<BlueData> data = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            byte[] ssid = new byte[20];
            ssid[0] = (byte) 0xFF;
            byte[] pwd = new byte[20];
            pwd[0] = (byte) 0xFF;
            // 1 marks the first packet, 2 the following ones
            if (i == 0) {
                ssid[1] = 1;
                pwd[1] = 1;
            } else {
                ssid[1] = 2;
                pwd[1] = 2;
            }
            if (i < splitSsid.size()) {
                System.arraycopy(splitSsid.get(i), 0, ssid, 2, splitSsid.get(i).length);
            }
            data.add(new BlueData(ssid, 1));
            if (i < splitPwd.size()) {
                System.arraycopy(splitPwd.get(i), 0, pwd, 2, splitPwd.get(i).length);
            }
            data.add(new BlueData(pwd, 2));
            // The same parameter frame is rebuilt in each round from the current cmd and
            // parameters.
            data.add(new BlueData(toParamBytes(), 3));
        }
        return data;
    }

    /**
     * Calling with no arguments stores an empty array, which gives a 5-byte frame with no
     * parameter bytes.
     */
    public void setParameters(int... parameters) {
        this.parameters = parameters;
    }

    /**
     * Substrings are tested in order and the first match wins, so a value holding both "2a81" and
     * "2a82" gives 1. Null, empty or unmatched input gives -1.
     */
    public static int parseDeviceType(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        if (value.contains("2a81")) {
            return 1;
        } else if (value.contains("2a82")) {
            return 2;
        } else if (value.contains("2a83")) {
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * Reverses buildAddressBytes. Masking with 0xFF turns a byte 0xFF into 255, not -1. A field is
     * filled only when the array reaches its last byte: a 12-byte reply sets mode, ip and mask and
     * leaves workgroup and dns null. Null input returns an empty instance; a non-null array needs
     * at least one byte.
     */
    public static BlueData parseIpData(byte[] data) {

        BlueData bluetoothData = new BlueData();
        if (data != null) {
            int mode = data[0] & 0xFF;
            bluetoothData.mode = mode;
            if (data.length >= 8) {
                String ip = (data[4] & 0xFF) + "." + (data[5] & 0xFF) + "." + (data[6] & 0xFF) + "." + (data[7] & 0xFF);
                bluetoothData.ip = ip;
            }
            if (data.length >= 12) {
                String mask = (data[8] & 0xFF) + "." + (data[9] & 0xFF) + "." + (data[10] & 0xFF) + "." + (data[11] & 0xFF);
                bluetoothData.mask = mask;
            }
            if (data.length >= 16) {
                String wg = (data[12] & 0xFF) + "." + (data[13] & 0xFF) + "." + (data[14] & 0xFF) + "." + (data[15] & 0xFF);
                bluetoothData.workgroup = wg;
            }
            if (data.length >= 20) {
                String dns = (data[16] & 0xFF) + "." + (data[17] & 0xFF) + "." + (data[18] & 0xFF) + "." + (data[19] & 0xFF);
                bluetoothData.dns = dns;
            }
        }
        return bluetoothData;
    }

    /**
     * Decodes with the platform default charset and stores the text in ssid; data must not be
     * null.
     */
    public static BlueData fromString(byte[] data) {

        BlueData bluetoothData = new BlueData();
        String ssid = new String(data);
        bluetoothData.ssid = ssid;
        return bluetoothData;
    }

    /**
     * The reply to the network query (0x34/0x36): the printer's address block, its IP as the value.
     */
    public static BlueData parseValue(byte[] data) {
        // value stays null when the reply is shorter than 8 bytes, since ip is then never set.
        BlueData bluetoothData = parseIpData(data);
        bluetoothData.value = bluetoothData.ip;
        return bluetoothData;
    }

    /**
     * The three flags come from bytes 4, 5 and 6. Example: a 7-byte reply ending in 4, 1, 0 gives
     * flagA 4, bleStatus 4, flagB 1 and flagC 0. Replies shorter than 5 bytes leave every flag at
     * 0; a non-null array needs at least one byte.
     */
    public static BlueData parseExtraFlags(byte[] data) {

        BlueData bluetoothData = new BlueData();
        if (data != null) {
            int header = data[0];
            if (data.length >= 5) {
                bluetoothData.flagA = data[4] & 0xFF;
                bluetoothData.bleStatus = bluetoothData.flagA;
            }
            if (data.length >= 6) {
                bluetoothData.flagB = data[5] & 0xFF;
            }
            if (data.length >= 7) {
                bluetoothData.flagC = data[6] & 0xFF;
            }
        }
        return bluetoothData;
    }

    @Override
    public String toString() {
        // rawData, the three flags, bleStatus and value are not included.
        return "BlueData{" +
                "cmd=" + cmd +
                ", parameters=" + Arrays.toString(parameters) +
                ", ssid='" + ssid + '\'' +
                ", pwd='" + pwd + '\'' +
                ", mode=" + mode +
                ", ip='" + ip + '\'' +
                ", mask='" + mask + '\'' +
                ", wg='" + workgroup + '\'' +
                ", dns='" + dns + '\'' +
                ", type=" + type +
                '}';
    }

}
