/*
 * Mirror of the IPv4 comparator: Inet6Address sorts first, and same-family pairs compare equal.
 */
package app.location

import java.net.Inet6Address
import java.net.InetAddress

class Ipv6FirstComparator : Comparator<InetAddress> {
    override fun compare(a: InetAddress, b: InetAddress): Int {
        val bIsIpv6 = b is Inet6Address
        val aIsIpv6 = a is Inet6Address
        return bIsIpv6.compareTo(aIsIpv6)
    }
}
