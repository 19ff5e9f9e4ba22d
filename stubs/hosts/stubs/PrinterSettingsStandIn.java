package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the cloud's and the printer's side of the printer-settings and web-page jobs (a block the
 * settings area adds to {@link CloudStandIn} and {@link PrinterStandIn}): the per-printer admin, remote flag,
 * e-mail, name, whitelist, homework bindings and firmware check on the cloud; the security code, rename,
 * firmware version/upgrade and IP settings on the printer's TCP side. It keeps what it is told in the
 * printer's JSON object (cloud) or in the PrinterStandIn fields (printer).
 */
public final class PrinterSettingsStandIn {
    /** The newest firmware the cloud offers. */
    public static final String NEW_FIRMWARE = "2.0.0";

    private PrinterSettingsStandIn() {
    }

    static void addCloudRoutes(CloudStandIn c) {
        c.routeLoggedIn("/imc/device/GetPrinterBasicInfo", r -> {
            JSONObject p = printer(c, r);
            return new JSONObject().put("PrinterName", p.optString("PrinterName")).put("BindEmail", p.optString("BindEmail"))
                    .put("AdminMobile", p.optString("AdminMobile")).put("IsRemote", p.optInt("IsRemote"));
        });
        c.routeLoggedIn("/imc/printer/GetPrintApp", r -> { printer(c, r); return c.apps; });
        c.routeLoggedIn("/imc/device/updatePrinterIsRemote", r -> {
            JSONObject p = printer(c, r);
            p.put("IsRemote", p.optInt("IsRemote") == 0 ? 1 : 0);
            return "";
        });
        c.routeLoggedIn("/imc/device/bindEmail", r -> { printer(c, r).put("BindEmail", r.params.get("Account")); return ""; });
        c.routeLoggedIn("/imc/user/updatePrinterName", r -> { printer(c, r).put("PrinterName", r.params.get("PrinterName")); return ""; });
        c.routeLoggedIn("/imc/user/getHwkBindList", r -> new JSONObject().put("PageCount", 1).put("Devices", list(printer(c, r), "HwkDevices")));
        c.routeLoggedIn("/imc/user/homeWorkUnBind", r -> {
            JSONArray devices = list(printer(c, r), "HwkDevices");
            for (int i = 0; i < devices.length(); i++)
                if (devices.getJSONObject(i).optString("OpenId").equals(r.params.get("OpenId"))) { devices.remove(i); return ""; }
            throw new CloudStandIn.Refused(0, "用户不存在");
        });
        c.routeLoggedIn("/imc/device/getBindUsers", r -> new JSONObject().put("BindUsers", list(printer(c, r), "BindUsers")));
        c.routeLoggedIn("/imc/device/addBindUser", r -> {
            JSONArray users = list(printer(c, r), "BindUsers");
            String account = r.params.get("Account");
            users.put(new JSONObject().put("UserId", 100 + users.length()).put("Account", account).put("UserAlias", r.params.get("UserAlias"))
                    .put("BindType", account.contains("@") ? 2 : 1).put("IsAdmin", 0));
            return "";
        });
        c.routeLoggedIn("/imc/device/delBindUser", r -> {
            JSONArray users = list(printer(c, r), "BindUsers");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (String.valueOf(u.optInt("UserId")).equals(r.params.get("BindId"))) {
                    if (u.optInt("IsAdmin") == 1) throw new CloudStandIn.Refused(0, "管理员不允许删除");
                    users.remove(i);
                    return "";
                }
            }
            throw new CloudStandIn.Refused(0, "用户不存在");
        });
        c.routeLoggedIn("/imc/sys/CheckDeviceVersion", r -> {
            JSONArray out = new JSONArray();
            if (!NEW_FIRMWARE.equals(r.params.get("Ver")))
                out.put(new JSONObject().put("NewVer", NEW_FIRMWARE).put("UpdateFilePath", c.url() + "/ftp/firmware.bin").put("UpgradeType", 1));
            return out;
        });
    }

    private static JSONObject printer(CloudStandIn c, CloudStandIn.Seen r) throws Exception {
        String code = r.params.get("PrinterCode");
        for (int i = 0; i < c.printers.length(); i++)
            if (c.printers.getJSONObject(i).optString("PrinterCode").equals(code)) return c.printers.getJSONObject(i);
        throw new CloudStandIn.Refused(0, "打印机不存在");
    }

    private static JSONArray list(JSONObject p, String key) throws Exception {
        if (!p.has(key)) p.put(key, new JSONArray());
        return p.getJSONArray(key);
    }

    /** Answers the settings commands (1103/1104/1106/1110/1111/1112), or null for the stand-in's own handling. */
    static JSONObject answerPrinter(PrinterStandIn p, int c, JSONObject cmd, JSONObject reply, boolean tokenOk) throws Exception {
        JSONObject data = cmd.optJSONObject("data");
        switch (c) {
            case 1103: // network settings: ipmode, ip, gw, dns, mask
                if (data != null) p.net = data;
                return reply.put("data", new JSONObject());
            case 1104: // the new security code (raw); the handshake then takes its hash
                p.code = data == null ? "" : data.optString("token");
                return reply.put("data", new JSONObject());
            case 1106:
                if (data != null) p.name = data.optString("name");
                return reply.put("data", new JSONObject());
            case 1110:
                return reply.put("data", new JSONObject().put("software_version", p.firmware));
            case 1111: // upgrade: answers the last step (3 = done); the file URL is kept in the command list
                return reply.put("data", new JSONObject().put("progress", 3).put("error", 0));
            case 1112:
                return reply.put("data", new JSONObject(p.net.toString()));
            default:
                return null;
        }
    }
}
