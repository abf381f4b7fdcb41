// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): GoogleSignIn, its client,
// options and account, with only the members the app calls. Nobody is signed in unless a test sets
// GoogleSignIn.lastSignedInAccount.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    /** The signed-in account; null (nobody signed in) unless a test sets it. */
    var lastSignedInAccount: GoogleSignInAccount? = null

    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(options)

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastSignedInAccount

    /**
     * Ignores the intent and returns the account set by a test; the real SDK reads the sign-in
     * result from the intent.
     */
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> = accountTask()

    /**
     * Fails with IllegalStateException, where the real SDK gives an ApiException with status
     * SIGN_IN_REQUIRED.
     */
    internal fun accountTask(): Task<GoogleSignInAccount> =
        lastSignedInAccount?.let { Tasks.forResult(it) } ?: Tasks.forException(IllegalStateException("Sign in required"))
}

class GoogleSignInAccount(val id: String?, val displayName: String?)

class GoogleSignInClient internal constructor(val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")

    fun silentSignIn(): Task<GoogleSignInAccount> = GoogleSignIn.accountTask()

    fun signOut(): Task<Void?> {
        GoogleSignIn.lastSignedInAccount = null
        return Tasks.forResult(null)
    }
}

class GoogleSignInOptions private constructor(val scopes: List<Scope>) {
    class Builder(options: GoogleSignInOptions) {
        private val scopes = options.scopes.toMutableList()

        fun requestId(): Builder = this

        fun requestScopes(scope: Scope, vararg scopes: Scope): Builder {
            this.scopes += scope
            this.scopes += scopes
            return this
        }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(scopes.toList())
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(listOf())
    }
}
