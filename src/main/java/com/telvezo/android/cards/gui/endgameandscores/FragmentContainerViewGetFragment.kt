package com.telvezo.android.cards.gui.endgameandscores

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager

/**
 * The fragment shown in this container, as FragmentContainerView.getFragment() gives from
 * androidx.fragment 1.4 on (the build has 1.3.6). A member of that name takes precedence.
 */
@Suppress("UNCHECKED_CAST")
internal fun <F : Fragment> FragmentContainerView.getFragment(): F =
    FragmentManager.findFragment<Fragment>(this).childFragmentManager.findFragmentById(id) as F
