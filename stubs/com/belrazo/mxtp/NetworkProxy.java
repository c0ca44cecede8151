// Stand-in for the transport engine's proxy settings type (com.belrazo.mxtp), which can't be had
// here: only the public fields the project reads and writes.
package com.belrazo.mxtp;

public class NetworkProxy {
    public String proxy;
    public int port;
    public boolean authorization;
    public String name;
    public String pass;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;
}
