/*
 * Exposes one process-wide SessionManager whose calls all go to a single SessionManagerImpl
 * running coroutines on the Default dispatcher.
 */
package com.appodeal.ads.utils.session

import com.appodeal.ads.context.ContextDefaults
import com.appodeal.ads.storage.DefaultStorage
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal object DefaultSessionManager : SessionManager by
    SessionManagerImpl(
        scope = CoroutineScope(Dispatchers.Default + CoroutineName("ApdSessionManager")),
        contextDefaults = ContextDefaults,
        storage = SessionStorage(storage = StorageSessionAdapter(DefaultStorage)),
    )
