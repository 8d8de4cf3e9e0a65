/*
 * Stand-in for the toolkit runtime's network sockets; only the server socket and the device's
 * addresses are used here.
 */
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.wifi.WifiManager;

import anywheresoftware.b4a.BA;

import java.net.Inet4Address;
import java.net.ServerSocket;

public class SocketWrapper {
    public static class ServerSocketWrapper {
        private ServerSocket socket;

        public void Initialize(BA ba, int port, String eventName) throws java.io.IOException {
            socket = new ServerSocket(port);
        }

        public void Close() throws java.io.IOException {
            if (socket != null)
                socket.close();
        }

        /** The device's IPv4 address on its active network, or 127.0.0.1 when it has none. */
        public String GetMyIP() {
            ConnectivityManager cm = (ConnectivityManager) BA.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            LinkProperties lp = cm.getLinkProperties(cm.getActiveNetwork());
            if (lp != null) {
                for (LinkAddress a : lp.getLinkAddresses()) {
                    if (a.getAddress() instanceof Inet4Address && !a.getAddress().isLoopbackAddress())
                        return a.getAddress().getHostAddress();
                }
            }
            return "127.0.0.1";
        }

        /** The device's Wi-Fi address, or 127.0.0.1 when Wi-Fi is not connected. */
        public String GetMyWifiIP() {
            WifiManager wm = (WifiManager) BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
            int ip = wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
            if (ip == 0)
                return "127.0.0.1";
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
    }
}
