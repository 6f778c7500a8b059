/*
 * Exposes one Breadcrumbs built from ContextDefaults. It is created on the first read of
 * breadcrumbs and reused after that.
 */
package com.appodeal.ads.context

internal object BreadcrumbsProvider {

    private val breadcrumbsLazy = lazy(BreadcrumbsFactory)
    val breadcrumbs: Breadcrumbs
        get() = breadcrumbsLazy.value

    private object BreadcrumbsFactory : () -> Breadcrumbs {
        override fun invoke(): Breadcrumbs = Breadcrumbs(ContextDefaults)
    }
}
