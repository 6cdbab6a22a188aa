package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.torbedor.iReader.app.IreaderApplication;

import java.net.InetAddress;
import java.util.List;
import java.util.Random;

/**
 * Addresses for the network diagnosis.
 */
public class IPUtils {

    /** One of the active network's DNS servers, picked at random; "" when there is none. */
    public static String getRadomDNSServer() {
        ConnectivityManager cm = (ConnectivityManager) IreaderApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties link = network == null ? null : cm.getLinkProperties(network);
        List<InetAddress> servers = link == null ? null : link.getDnsServers();
        if (servers == null || servers.isEmpty()) {
            return "";
        }
        return servers.get(new Random().nextInt(servers.size())).getHostAddress();
    }
}
