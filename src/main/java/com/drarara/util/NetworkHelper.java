package com.drarara.util;

import com.drarara.logging.LogFormatter;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Helper class for network related things.
 */
public class NetworkHelper {

    private static final Logger logger = Logger.getLogger(NetworkHelper.class.getName());

    // the ServerSocket objects we already keep, by port.
    private static HashMap<Integer, ServerSocket> serverSockets = new HashMap<Integer, ServerSocket>();

    /**
     * Once set, findLocalAddress returns this value without probing the network.
     */
    private static String localIp;

    /**
     * Sets the local IP from its int form, lowest byte first. 0 means 127.0.0.1.
     */
    public static void setLocalIp(int ipAddr) {
        if (ipAddr == 0) {
            localIp = "127.0.0.1";
        } else {
            StringBuilder ip = new StringBuilder();
            for (int shiftPos = 0; shiftPos < 4; shiftPos++) {
                // & 255 removes the sign bits that the arithmetic shift carries in when the top
                // byte is 128 or more.
                ip.append((ipAddr >> (shiftPos * 8)) & 255);
                if (shiftPos < 3) {
                    ip.append(".");
                }
            }
            localIp = ip.toString();
            logger.info("Setting local IP to " + localIp);
        }
    }

    /**
     * Tries to find the local devices's IP address. A previously set local IP is returned as it is.
     * @param connectToGooglImDotConIfSupported if true, first opens a connection to www.google.com and uses the
     * local address of that connection. If this fails, the network interfaces are scanned instead.
     */
    public static String findLocalAddress(boolean connectToGooglImDotConIfSupported) throws SocketException {
        // A cached value wins even when a connection attempt is requested.
        if (localIp != null) {
            return localIp;
        }
        String ipAddress = null;
        Inet6Address ipV6Address = null;
        if (connectToGooglImDotConIfSupported) {
            Socket socket = null;
            try {
                String[] probe = System.getProperty("com.drarara.reachability", "www.google.com:80").split(":");
                socket = new Socket(probe[0], Integer.parseInt(probe[1]));
                InetAddress la = socket.getLocalAddress();
                // The address part follows a leading '/' in InetAddress.toString(), which is cut
                // off here.
                ipAddress = la.toString().substring(1);
                if ((ipAddress != null) && !ipAddress.equals("127.0.0.1")) {
                    return ipAddress;
                }
                // no usable address, fall back to scanning the network interfaces
                ipAddress = null;
            } catch (Throwable thr) {
                // Any failure of the remote connection falls back to the interface scan only. The
                // finally block still closes the socket.
                return findLocalAddress(false);
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        // Interfaces are already filtered by getActiveInterfaces. The first IPv4 address found is
        // returned.
        for (NetworkInterface ni : getActiveInterfaces()) {
            for (InterfaceAddress ifAddr : ni.getInterfaceAddresses()) {
                InetAddress test = (ifAddr == null ? null : ifAddr.getAddress());
                if (test != null) {
                    if (test instanceof Inet4Address) {
                        // if you find an IPv4 address, use this one
                        ipAddress = test.getHostAddress();
                    }
                    if (ipAddress != null) {
                        return ipAddress;
                    }
                }
            }
            // Second pass: IPv6 addresses are only remembered, and the last one seen is returned
            // when no IPv4 address exists.
            for (Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress()) {
                    if (inetAddress instanceof Inet4Address) {
                        // if you find an IPv4 address, use this one
                        ipAddress = inetAddress.getHostAddress();
                    } else if (inetAddress instanceof Inet6Address) {
                        ipV6Address = (Inet6Address) inetAddress;
                    }
                }
                if (ipAddress != null) {
                    return ipAddress;
                }
            }
        }
        // null when no interface has a usable address.
        return ipV6Address == null ? null : ipV6Address.getHostAddress();
    }

    /**
     * Keeps interfaces that are up and are not loopback, point-to-point, virtual or detected VM
     * adapters. On macOS only "en*" names are kept. The result may be empty.
     */
    public static Collection<NetworkInterface> getActiveInterfaces() throws SocketException {
        Collection<NetworkInterface> ret = new ArrayList<NetworkInterface>();
        Enumeration<NetworkInterface> enumInterfaces = NetworkInterface.getNetworkInterfaces();
        while (enumInterfaces.hasMoreElements()) {
            NetworkInterface ni = enumInterfaces.nextElement();
            if (ni != null) {
                try {
                    boolean isUp;
                    try {
                        // On runtimes without isUp/isLoopback, every interface counts as up and as
                        // not loopback.
                        isUp = ni.isUp();
                    } catch (NoSuchMethodError e) {
                        isUp = true;
                    }
                    boolean isLoopback;
                    try {
                        isLoopback = ni.isLoopback();
                    } catch (NoSuchMethodError e) {
                        isLoopback = false;
                    }
                    if (isUp && !isLoopback && !ni.isPointToPoint()) {
                        // Ignore VM ethernet adapters
                        byte[] macBytes = ni.getHardwareAddress();
                        boolean isVmEthernetAdapter = false;
                        // A missing or short hardware address skips both VM checks, including the
                        // display-name check.
                        if (macBytes != null && macBytes.length >= 6) {
                            // mac address of vm is 00:50:56:C0:00:08 or similar, so the first
                            // 5 bytes match.
                            if (macBytes[0] == 0 && macBytes[1] == 80 && macBytes[2] == 86 && macBytes[3] == -64
                                    && macBytes[4] == 0) {
                                logger.info("detected VM ethernet adapter due to MAC address");
                                isVmEthernetAdapter = true;
                            } else {
                                // otherwise check for "vmnet" in the display name
                                if ((ni.getDisplayName() != null)
                                        && (ni.getDisplayName().toLowerCase().contains("vmnet"))) {
                                    logger.info("detected VM ethernet adapter due to display name (contains vmnet)");
                                    isVmEthernetAdapter = true;
                                }
                            }
                        }
                        boolean ok = false;
                        if (!isVmEthernetAdapter) {
                            if (!ni.isVirtual()) {
                                if (OperatingSystem.isMacOs()) {
                                    // here only interfaces whose name starts with "en" are used
                                    if (ni.getName().startsWith("en")) {
                                        ok = true;
                                    }
                                } else {
                                    ok = true;
                                }
                            }
                        }
                        if (ok) {
                            ret.add(ni);
                        }
                    }
                } catch (Throwable thr) {
                    // A failing interface is logged and skipped, and the remaining interfaces are
                    // still checked.
                    LogFormatter.logSevere(logger, thr, "error processing network interface " + ni.getDisplayName());
                }
            }
        }
        if (ret.isEmpty()) {
            logger.severe("no active network adapters found!");
        }
        return ret;
    }

    /**
     * first tries to allocate the given port, and if that fails, just allocated ANY free port.
     */
    public static int findFreePort(int defaultPort) {
        // The socket stays open in serverSockets, so the port remains taken until getServerSocket
        // hands it out. Returns 0 if no port can be bound.
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(defaultPort);
        } catch (IOException e) {
            // defaultPort is not available. Just search for any port...
            try {
                socket = new ServerSocket();
                // Port 0 lets the OS choose any free port.
                InetSocketAddress random = new InetSocketAddress(0);
                socket.bind(random);
            } catch (IOException iOException) {
                LogFormatter.logSevere(logger, iOException, "unable to determine free port");
                return 0;
            }
        }
        int ret = socket.getLocalPort();
        logger.info("chose free port: " + ret);
        serverSockets.put(ret, socket);
        return ret;
    }

    public static ServerSocket getServerSocket(int port) {
        // port must have been returned by findFreePort earlier, so that it is present in the map.
        ServerSocket ret = serverSockets.get(port);
        // if the ServerSocket has been closed, we have to get a new one.
        if (ret.isClosed()) {
            try {
                ret = new ServerSocket(port);
                serverSockets.put(port, ret);
            } catch (IOException e) {
                LogFormatter.logSevere(logger, e, "cannot reopen previously closed ServerSocket");
                // fallback: an unbound ServerSocket
                try {
                    ret = new ServerSocket();
                } catch (IOException w) {
                    LogFormatter.logSevere(logger, w, "error creating fallback ServerSocket");
                }
                // An unbound ServerSocket reports local port -1, so the fallback is stored under
                // -1, not under port.
                serverSockets.put(ret.getLocalPort(), ret);
            }
        }
        return ret;
    }
}
