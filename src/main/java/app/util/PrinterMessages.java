/*
 * Turns integer codes reported by the printer and its services into Chinese display text: upgrade
 * results, network mode, device status, device state, connection status, command errors and
 * download errors. Each method is a stateless static lookup with its own fallback text for codes
 * it does not list, so they can be called in any order. Only showCommandError has a side effect:
 * it passes its text to SystemUtils.showToast with the caller's Context.
 */
package app.util;

import android.content.Context;

public class PrinterMessages {

    /**
     * Code 0 is the only success text. Codes 1 to 4 name specific failures, and any other value,
     * negatives included, gets the generic error text.
     */
    public static String getUpgradeErrorMessage(int error) {
        switch (error) {
            case 0:
                return "正常";

            case 1:
                return "url错误";
            case 2:
                return "镜像下载失败";
            case 3:
                return " 镜像校验错误";
            case 4:
                return "内部错误";
            default:
                return "错误";
        }
    }

    /**
     * Only modes 1, 2 and 3 are tested, so every other int falls through to the airkiss
     * configuration-mode name; mode 4 and mode 0 both read as airkiss.
     */
    public static String getPrintModeName(int mode) {
        if (1 == mode) {
            return "有线模式";
        } else if (2 == mode)
            return "WiFi模式";
        else if (3 == mode)
            return "web配网模式";
        else
            return "airkiss配网模式";
    }

    /**
     * Several codes share one text through fall-through: 0 and 7 to 10 read as normal, -1 and -2
     * as offline, and 20, 22 and 45 as maintenance. Case order does not matter because the switch
     * matches by value. Unlisted codes such as 11 or 100 get the unknown-error text.
     */
    public static String getDeviceStatusMessage(int error) {

        switch (error) {

            case 0:
            case 7:
            case 8:
            case 9:
            case 10:
                return "正常";

            case 1:
                return "缺纸";

            case 2:
                return "缺黑墨";

            case 3:
                return "清理/更换废墨盒";

            case 4:
                return "喷头过热";

            case 5:
                return "纸张错误";

            case 6:
                return "卡纸";

            case 14:
                return "新机导墨,请按\"确认\"键";

            case 47:
                return "缺红墨";

            case 49:
                return "未安装红色墨盒";

            case 21:
                return "更换墨盒,请按\"确认\"键";

            case 18:
                return "喷墨头清洗中";

            case 17:
                return "导墨中";

            case 35:
                return "打印机温度过低,请待升温至5度";

            case 33:
                return "未安装黑色墨盒";

            case 41:
                return "打印机需深度清洗";

            case 15:
                return "喷墨头补墨失败";

            case 48:
            case 32:
                return "请安装使用原装墨盒";

            case 23:
                return "喷头补墨中";

            case 137:
                return "设备升级中";

            case 20:
            case 22:
            case 45:
                return "设备维护中";


            case -1:
            case -2:
                return "离线";

            case 36:
            case 50:
                return "请更换使用原装墨盒";

            case 16:
                return "纸将用完";

            case 19:
                return "更换喷墨头,请按\"确认\"键";

            case 42:
                return "开机异常,请重启打印机";
            case 34:
                return "硬件错误";

            case 99:
                return "重新开关机,或联系售后";

            case 43:
                return "请安装喷头";

            default:
                return "未知错误";
        }
    }

    /**
     * Uses a different numbering from getDeviceStatusMessage, where 1 is out of paper; here 1 is
     * online and 4 offline, so each code must be sent to the matching method. Values outside 0 to
     * 8 give the generic other-exception text.
     */
    public static String getDeviceState(int error) {
        String result;
        switch (error) {
            case 0:
                result = "不存在";
                break;
            case 1:
                result = "在线";
                break;
            case 2:
                result = "缺纸";
                break;
            case 3:
                result = "故障或开盖";
                break;
            case 4:
                result = "离线";
                break;
            case 5:
                result = "纸张错误";
                break;
            case 6:
                result = "不属于此应用id";
                break;
            case 7:
                result = "未绑定";
                break;
            case 8:
                result = "已绑定到其他商户";
                break;
            default:
                result = "其他异常";
        }

        return result;
    }

    /**
     * Values 0 to 5 each have their own text. Anything else, for example 6 or -1, drops past the
     * chain and gets the same connected text as 3.
     */
    public static String getConnectionStatus(int error) {
        if (0 == error)

            return "获取异常";


        else if (1 == error)
            return "未配置";
        else if (2 == error)
            return "已配置未连接";
        else if (3 == error)
            return "已连接";
        else if (4 == error)
            return "已获取ip";
        else if (5 == error)
            return "已连接服务器";

        return "已连接";

    }

    /**
     * 指令错误提示
     */

    public static void showCommandError(Context context, int code) {
        // The empty initial value never reaches the toast, because the final else covers every
        // code other than 1 to 3.
        String error = "";
        if (1 == code)
            error = "命令不识别";
        else if (2 == code)
            error = "口令错误，请重新验证口令";
        else if (3 == code)
            error = "参数错误";
        else
            error = "其他错误";
        SystemUtils.showToast(context, error);
    }

    /**
     * Code 0 has no case, so it reads as the generic error text like any value outside 1 to 7.
     */
    public static String getDownloadErrorMessage(int error) {

        String i;
        switch (error) {
            case 1:
                i = "打印机忙";
                break;

            case 2:
                i = "无效的url";
                break;
            case 3:
                i = "用户密码错误";
                break;
            case 4:
                i = "下载失败";
                break;
            case 5:
                i = "打印格式不支持";
                break;
            case 6:
                i = "下载超时";
                break;
            case 7:
                i = "内部其他错误";
                break;
            default:
                i = "错误";
                break;
        }

        return i;
    }

}
