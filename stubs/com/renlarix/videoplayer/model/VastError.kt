// Stand-in for the video player of the MobileFuse network (not served here): a VAST error.
package com.renlarix.videoplayer.model

class VastError(val errorCode: Int?)
