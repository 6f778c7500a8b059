/*
 * Puts IPv4 first: with a IPv4 and b IPv6, false.compareTo(true) gives -1.
 */
package app.location

import java.net.Inet4Address
import java.net.InetAddress

class Ipv4FirstComparator : Comparator<InetAddress> {
    override fun compare(a: InetAddress, b: InetAddress): Int {
        val bIsIpv4 = b is Inet4Address
        val aIsIpv4 = a is Inet4Address
        return bIsIpv4.compareTo(aIsIpv4)
    }
}
