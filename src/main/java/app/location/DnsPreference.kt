/*
 * Selects how SortedDns orders or filters resolved addresses by IP family.
 */
package app.location

sealed class DnsPreference {
    object PreferIpv4 : DnsPreference()
    object Ipv4Only : DnsPreference()
    object PreferIpv6 : DnsPreference()
    object Ipv6Only : DnsPreference()
    object AnyAddress : DnsPreference()
}
