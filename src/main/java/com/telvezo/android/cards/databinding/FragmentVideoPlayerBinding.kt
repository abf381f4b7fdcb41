/*
 * Wraps the video player layout: a LinearLayout root with a toolbar and a VideoView.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.VideoView
import androidx.appcompat.widget.Toolbar
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_video_player.xml, in the shape the Android Gradle plugin generates. */
class FragmentVideoPlayerBinding private constructor(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val videoView: VideoView
) {
    companion object {
        /**
         * Inflates with parent for layout params; addView follows only when attachToParent is true
         * and parent is not null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentVideoPlayerBinding {
            val view = inflater.inflate(R.layout.fragment_video_player, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The root must be a LinearLayout and videoView a VideoView, or a ClassCastException is
         * thrown here.
         */
        @JvmStatic
        fun bind(view: View) = FragmentVideoPlayerBinding(
            view as LinearLayout,
            view.child(R.id.toolbar),
            view.child(R.id.videoView)
        )
    }
}
