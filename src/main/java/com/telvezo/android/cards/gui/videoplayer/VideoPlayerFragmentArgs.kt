/*
 * Moves the video player's two string arguments into and out of a Bundle. fromBundle rejects a
 * Bundle that lacks either key or holds null under it, so whatever toBundle writes always reads
 * back into an equal value.
 */
package com.telvezo.android.cards.gui.videoplayer

import android.os.Bundle
import androidx.navigation.NavArgs

/** Safe Args arguments of videoPlayerFragment (res/xml/nav_graph.xml). */
data class VideoPlayerFragmentArgs(
    val videoName: String,
    val videoDescription: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("videoName", this.videoName)
        result.putString("videoDescription", this.videoDescription)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoPlayerFragmentArgs {
            // The class loader is set before any value is read.
            bundle.setClassLoader(VideoPlayerFragmentArgs::class.java.classLoader)
            return VideoPlayerFragmentArgs(required(bundle, "videoName"), required(bundle, "videoDescription"))
        }

        private fun required(bundle: Bundle, name: String): String {
            // A missing key and a present-but-null value are told apart, and both throw
            // IllegalArgumentException with their own message.
            require(bundle.containsKey(name)) { "Required argument \"$name\" is missing and does not have an android:defaultValue" }
            return requireNotNull(bundle.getString(name)) { "Argument \"$name\" is marked as non-null but was passed a null value." }
        }
    }
}
