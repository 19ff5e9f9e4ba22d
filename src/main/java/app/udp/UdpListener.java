/*
 * Callback contract for device replies and the end of a UDP device search.
 */
package app.udp;

import com.zalvobex.jolimark_inkjct.bean.UdpDataInfo;

public interface UdpListener {
    public void onDeviceInfo(UdpDataInfo.DeailInfo dataInfo);
    public void onSearchFinished();
}
