/*
 * Reports fixed build identity values; since gameID always returns "mach", only isMachiavelli
 * returns true and the other game checks always return false.
 */
package com.telvezo.android.cards.utils

class CurrGame {
    companion object {
        fun versionName() : String { return "1.1.149-mach" }
        fun gameID() : String { return "mach" }
        fun isScala40() = (gameID() == "sc40")
        fun isRamino() = (gameID() == "rami")
        fun isBurracoItaliano() = (gameID() == "brit")
        fun isPinnacola() = (gameID() == "pinn")
        fun isMachiavelli() = (gameID() == "mach")
        fun buildVersionNumber() : Long { return 186 }
    }
}
