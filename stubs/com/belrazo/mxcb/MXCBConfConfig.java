// Stand-in for the co-browse engine's conference config (com.belrazo.mxcb), which can't be had
// here: the fields the project fills in, with the transport part in tpConfig.
package com.belrazo.mxcb;

public class MXCBConfConfig {
    public String dsId = "";
    public boolean isNewCB;
    public String serverHost;
    public final TPConfig tpConfig = new TPConfig();

    public static class TPConfig {
        public String meetId;
        public String rosterId;
        public String serverAddr;
        public String serverUrl;
        public String token;
        public int tcpPort;
    }
}
