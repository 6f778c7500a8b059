/*
 * Implements OkHttp's Dns by resolving through the system resolver, then reordering or filtering
 * the addresses by a DnsPreference.
 */
package app.location

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import okhttp3.Dns

class SortedDns(
    private val preference: DnsPreference,
    private val fallback: Boolean = false
) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = Dns.SYSTEM.lookup(hostname)
        // The only-modes drop the other family, while the prefer-modes just reorder, which leaves
        // remaining empty for them.
        val preferred = sortAddresses(addresses).toMutableList()
        val remaining = addresses.filterNot { preferred.contains(it) }
        // When filtering left nothing, optionally fall back to the excluded addresses
        if (fallback && preferred.isEmpty()) {
            preferred.addAll(remaining)
        }
        return preferred
    }

    fun sortAddresses(addresses: List<InetAddress>): List<InetAddress> {
        val comparator: Comparator<InetAddress>
        when (preference) {
            is DnsPreference.PreferIpv6 -> comparator = Ipv6FirstComparator()
            is DnsPreference.PreferIpv4 -> comparator = Ipv4FirstComparator()
            is DnsPreference.Ipv6Only -> return addresses.filterIsInstance<Inet6Address>()
            is DnsPreference.Ipv4Only -> return addresses.filterIsInstance<Inet4Address>()
            is DnsPreference.AnyAddress -> return addresses
        }
        // sortedWith is stable, so addresses within each family keep the resolver's order.
        return addresses.sortedWith(comparator)
    }
}
