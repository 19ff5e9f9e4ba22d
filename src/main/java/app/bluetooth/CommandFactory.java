/*
 * Builds BlueData commands with fixed command codes. Query commands use type 3, which
 * CommandSender writes to the status characteristic; the two network commands use type 1, which is
 * written to tx.
 */
package app.bluetooth;

public class CommandFactory {

    public static BlueData createStatusQuery() {
        BlueData command = new BlueData();
        command.cmd = 59;
        command.type = 3;
        return command;
    }
    public static BlueData createVersionQuery() {
        BlueData command = new BlueData();
        command.cmd = 54;
        command.type = 3;
        return command;
    }
    public static BlueData createTimeQuery() {
        BlueData command = new BlueData();
        command.cmd = 50;
        command.type = 3;
        return command;
    }
    public static BlueData createInfoQuery() {
        BlueData command = new BlueData();
        command.cmd = 52;
        command.type = 3;
        return command;
    }

    /**
     * Type 3 command with the given code; the integer parameters go to setParameters as given.
     */
    public static BlueData createCommand(int cmd, int... params) {
        BlueData command = new BlueData(cmd, 3);
        command.setParameters(params);
        return command;
    }

    /**
     * Differs from createConfigCommand only in its code, 55 instead of 53; the gateway goes into
     * the workgroup field.
     */
    public static BlueData createSetupCommand(int mode, String ip, String mask,
                                              String gateway, String dns) {
        BlueData command = new BlueData();
        command.type = 1;
        command.cmd = 55;
        command.mode = mode;
        command.ip = ip;
        command.mask = mask;
        command.workgroup = gateway;
        command.dns = dns;
        return command;
    }

    public static BlueData createConfigCommand(int type, String ip, String mask,
                                              String gateway, String dns) {
        BlueData command = new BlueData();
        command.type = 1;
        command.cmd = 53;
        command.mode = type;
        command.ip = ip;
        command.mask = mask;
        command.workgroup = gateway;
        command.dns = dns;
        return command;
    }
}
