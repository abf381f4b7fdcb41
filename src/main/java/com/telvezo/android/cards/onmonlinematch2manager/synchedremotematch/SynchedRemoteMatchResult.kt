package com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch

/** Exactly one of success and failure is set. */
class SynchedRemoteMatchResult(val success: SynchedRemoteMatchSuccess? = null, val failure: SynchedRemoteMatchError? = null)
