package com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel

/** Strength bucket of an automatic player. */
enum class EPlayerStrength {
    strong, medium, weak;

    @get:JvmName("getIsMediumOrStrong")
    val isMediumOrStrong: Boolean
        get() = this != weak

    fun isMediumOrStrong(): Boolean = this != weak

    fun isStrong(): Boolean = this == strong
}

/** The bucket of a player's numeric strength (0.1 to 1.0). */
fun EPlayerStrength(strength: Float): EPlayerStrength = when {
    strength < 0.4f -> EPlayerStrength.weak
    strength < 0.7f -> EPlayerStrength.medium
    else -> EPlayerStrength.strong
}
