package com.telvezo.android.cards.gui.game.roundbuttontouchlistener

import android.view.MotionEvent
import android.view.View

/**
 * Shows the button pressed while touched and runs action once when the touch ends inside it.
 * The view's own click (e.g. a ToggleButton's toggle) happens before action.
 */
class RoundButtonTouchListener(private val action: () -> Unit) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.isPressed = true
            MotionEvent.ACTION_MOVE -> view.isPressed = isInside(view, event)
            MotionEvent.ACTION_UP -> {
                view.isPressed = false
                if (isInside(view, event)) {
                    view.performClick()
                    action()
                }
            }
            MotionEvent.ACTION_CANCEL -> view.isPressed = false
        }
        return true
    }

    private fun isInside(view: View, event: MotionEvent): Boolean =
        event.x >= 0 && event.y >= 0 && event.x <= view.width && event.y <= view.height
}
