package app.telemetry

import android.content.ContentProviderClient
import android.net.Uri

/**
 * Reads every row matching the query into rows through mapper and reports any failure to sink
 * instead of throwing.
 */
class CursorQuery(
    val uri: Uri,
    val selection: String?,
    val selectionArgs: Array<String>?,
    val sink: ProviderDataSource,
    val mapper: TableEntity<Any>,
    val rows: ArrayList<Any>
) : Function1<ContentProviderClient?, Unit?> {

    val projection: Array<String>? = null
    /**
     * Returns null when no client is given, leaving rows unchanged.
     */
    override fun invoke(p1: ContentProviderClient?): Unit? {
        return p1?.let {
            try {
                // Rows are sorted by the id column so they come back in a stable order.
                val cursor = p1.query(uri, projection, selection, selectionArgs, "id")
                cursor?.use {
                    if (it.moveToFirst()) {
                        do {
                            // Rows gathered before a failure stay in rows; the list is appended
                            // to, never cleared.
                            rows.add(mapper.fromCursor(it))
                        } while (it.moveToNext())
                    }
                }

            } catch (e: Exception) {
                sink.errorReporter.reportError()
                Unit
            }

        }
    }
}
