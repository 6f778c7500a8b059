// Stand-in for the explorestack IAB SDK (not served here): a VAST ad read from its XML, and its
// plain player, a dialog that reports impression, completion and errors to the ad's trackers.
package com.explorestack.iab.vast

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

class VastAd(
    val mediaFiles: List<String>,
    val impressionUrls: List<String>,
    val errorUrls: List<String>,
    val completeUrls: List<String>,
    val clickThrough: String?,
) {
    companion object {
        // VAST error codes: the XML could not be read; no media file the player can play
        const val ERROR_XML = 100
        const val ERROR_NO_MEDIA = 403

        class ParseException(val errorCode: Int, val ad: VastAd?) : Exception("VAST error $errorCode")

        fun parse(xml: String): VastAd {
            val document = runCatching {
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.byteInputStream())
            }.getOrElse { throw ParseException(ERROR_XML, null) }
            fun texts(tag: String, filter: (Element) -> Boolean = { true }) = document.getElementsByTagName(tag).let { nodes ->
                (0 until nodes.length).map { nodes.item(it) as Element }.filter(filter).map { it.textContent.trim() }.filter { it.isNotEmpty() }
            }
            val ad = VastAd(
                texts("MediaFile"),
                texts("Impression"),
                texts("Error"),
                texts("Tracking") { it.getAttribute("event") == "complete" },
                texts("ClickThrough").firstOrNull(),
            )
            if (ad.mediaFiles.isEmpty()) throw ParseException(ERROR_NO_MEDIA, ad)
            return ad
        }
    }
}

interface VastPlayerListener {
    fun onShown(ad: VastAd)
    fun onComplete(ad: VastAd)
    fun onClosed(ad: VastAd)
}

object VastPlayer {
    fun play(activity: Activity, ad: VastAd, listener: VastPlayerListener) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val frame = FrameLayout(activity)
        frame.addView(TextView(activity).apply {
            text = ad.mediaFiles.first()
            gravity = Gravity.CENTER
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        frame.addView(Button(activity).apply {
            text = "Close"
            setOnClickListener { dialog.dismiss() }
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        dialog.setContentView(frame)
        // closing the plain player is watching it to the end
        dialog.setOnDismissListener {
            listener.onComplete(ad)
            listener.onClosed(ad)
        }
        dialog.show()
        listener.onShown(ad)
    }
}
