// Stand-in for the NAT-type probe library (com.dravivia.nat, whose native probe no registry serves).
// No probe is rebuilt: a phone that is on a network at all is reported as behind a full-cone NAT.
package com.dravivia.nat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Nat {

    // The probe's values: 0 unknown (no answer), 1 full cone; the higher, more restrictive types
    // are never reported here.
    private static final int UNKNOWN = 0;
    private static final int FULL_CONE = 1;

    /** The phone's NAT type: FULL_CONE when an up interface has a non-loopback IPv4 address, else UNKNOWN. */
    public static int getNatType() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) return UNKNOWN;
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                try {
                    if (!nif.isUp() || nif.isLoopback()) continue;
                } catch (SocketException e) {
                    continue;
                }
                Enumeration<InetAddress> addresses = nif.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) return FULL_CONE;
                }
            }
        } catch (SocketException | RuntimeException ignored) {
        }
        return UNKNOWN;
    }
}
