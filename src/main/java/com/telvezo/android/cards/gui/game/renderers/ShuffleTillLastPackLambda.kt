package com.telvezo.android.cards.gui.game.renderers

import android.graphics.PointF

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CPack

/**
 * Callback that calls shufflePackCardsTillLastPack again with the arguments captured here.
 */
internal class ShuffleTillLastPackLambda(
	private val remainingPacks: List<CPack>,
	private val generateRandomCenterOtherwiseFinalOne: Boolean,
	private val finalCardCenter: PointF,
	private val game: CGame,
	private val completion: (CGame) -> Unit,
	private val unshuffledRotation: Float,
	private val renderer: GameCardsRenderer,
	private val evenCardCenter: PointF,
	private val oddCardCenter: PointF
) : (CGame) -> Unit {
	// The argument is ignored: the shuffle continues on the captured game
	override fun invoke(it: CGame) {
		// The center flag is passed negated, so the callee receives the opposite of the stored
		// value.
		GameCardsRenderer.shufflePackCardsTillLastPack(
			unshuffledRotation,
			renderer,
			evenCardCenter,
			oddCardCenter,
			remainingPacks,
			!generateRandomCenterOtherwiseFinalOne,
			finalCardCenter,
			game,
			completion
		)
	}
}
