package com.telvezo.android.cards.startupmanager.modules

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.preference.PreferenceManager

import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.telvezo.android.cards.App
import com.telvezo.android.cards.R
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.gui.menu.MainMenuFragment
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.startupmanager.modules.gamestats.GameStatsModelManager
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.adMobAskConsentAgainAfterCompletedGamesCount
import com.telvezo.android.cards.startupmanager.modules.settings.model.adMobAskConsentEnabled
import com.telvezo.android.cards.utils.AlertWrapper
import com.telvezo.android.cards.utils.localized

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 Ask the user for the consents integration of google bundled with Google's CMP (Consent Management Platform)
 never ask if the user has purchased the turnOffAllAdsPurchased inapp.
 Dependencies: `ModConstants`, `ModAppStartupsCounter`, `ModSettings`
 */
object ModAskConsentGoogleCMP: StartupModule {

    private val DEBUG_TAG: String
        get() = "ModAskConsentGoogleCMP"
    
    const val name: String = "ModAskConsentGoogleCMP"
    
    override fun name(): String = name
    
    override fun dependsOnModules() = listOf("ModConstants",
                                                "ModAppStartupsCounter",
                                                "ModSettings",
                                            )
      
    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = true
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
    
    override fun setup(mode: SetupMode) {
        
        // The first startup skips consent entirely, but a foreground setup always takes the normal
        // path.
        if(ModAppStartupsCounter.isFirstStartup() == true && mode != SetupMode.willEnterForegroundSetup) {
            
            this.setupPrimoAvvio(mode)
            
        } else {
            
            this.setupAvviiSuccessivi(mode)
        }
        
    }
    
    //////////////////////////
    //////////////////////////
    // Primo Avvio
    private fun setupPrimoAvvio(mode: SetupMode) {
        
        this.notifyModuleReady()
    }
    
    
    //////////////////////////
    //////////////////////////
    // Avvii Successivi
    private var setupSuccessiviAlreadyCalled = false
    private fun setupAvviiSuccessivi(mode: SetupMode) {
        
        // Later calls, such as foreground reloads, complete at once. The delayed consent check
        // runs at most once for the life of this object.
        if(this.setupSuccessiviAlreadyCalled == true) {
            this.googleConsentEndedOrSkipped_proceedWithCompleteThisModuleSetup()
        }
        else {
            this.setupSuccessiviAlreadyCalled = true
            
            // check the consent state after a short delay
            val mainHandler = Handler(Looper.getMainLooper())
            // Module readiness waits for this 1000 ms delay plus any consent flow, because
            // notifyModuleReady is only sent from the completion.
            mainHandler.postDelayed( {
                
                if(this.mustAskGoogleConsentsIfNecessary() == true) {
                    
                    this.askGoogleUMPConsent(App.context) {
                        
                        this.googleConsentEndedOrSkipped_proceedWithCompleteThisModuleSetup()
                    }
                    
                }
                else {
                    
                    // do not ask google consent, complete the setup
                    this.googleConsentEndedOrSkipped_proceedWithCompleteThisModuleSetup()
                }
                
            }, 1000)
            
        }
        
    }
    
    
    
    /**
     * Stays null until askGoogleUMPConsent has run. The later check treats null as an unknown
     * status.
     */
    private var consentInformation: ConsentInformation? = null
    /**
     * Assigned only in the loadConsentForm success callback, before show is used.
     */
    private lateinit var consentForm: ConsentForm
    
    /**
     * Consent is asked only while adMobAskConsentEnabled is on.
     */
    private fun doNotAskGoogleConsentsYetBecauseGoogleConsentIsNotMandatoryYet() = !Settings.adMobAskConsentEnabled
    
    private fun mustAskGoogleConsentsIfNecessary(): Boolean {
        // A purchase overrides the consent setting and is checked first.
        if(com.telvezo.android.cards.startupmanager.modules.ModPurchasesChecker.turnOffAllAdsPurchased() == true) {
            
            return false  // the user purchased the turn off all ads inapp, we can exit, do not ask the consents again
        }
        else if(this.doNotAskGoogleConsentsYetBecauseGoogleConsentIsNotMandatoryYet() == true) {  //set up the conditions in which you want to force the request of the consent
            
            return false  // do not ask google consents
        }
        else {  // ask google consents
            
            return true
        }
        
    }
    
    
    /**
     * Shared exit for every non-first-startup outcome, whether consent was asked or skipped.
     */
    internal fun googleConsentEndedOrSkipped_proceedWithCompleteThisModuleSetup() {
        
        this.notifyModuleReady()
    }
    
    /**
     * forceOpeningOfConsentForm defaults to false. The completion also runs when no form is
     * available or the info update fails.
     */
    fun askGoogleUMPConsent(context: Context, forceOpeningOfConsentForm: Boolean = false, completion: () -> Unit) {
        
        // Retries every 300 ms with no limit until MainActivity.eventualActivity exists, because
        // the request and the form both need MainActivity.activity.
        if(MainActivity.eventualActivity == null) {
            
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.postDelayed( {
                
                this.askGoogleUMPConsent(context, forceOpeningOfConsentForm, completion)
            }, 300)
            
            return
        }
                    
                    
        // Create a mConsentRequestParameters object.
        // Set tag for under age of consent.  Here false means users are not under
        // age.
        val consentRequestParameters = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        this.consentInformation = UserMessagingPlatform.getConsentInformation(context)

        // Both the success path without an available form and the failure path end in completion,
        // so setup is never held by a failed update.
        this.consentInformation?.requestConsentInfoUpdate(MainActivity.activity, consentRequestParameters, {
            // The consent information state was updated.
            // You are now ready to check if a form is available.
            if (this.consentInformation?.isConsentFormAvailable() == true) {
                
                // if you get here, you can load the ConsentForm
                this.showGoogleUMPConsentForm(context, forceOpeningOfConsentForm, completion)
                
            }
            else {
                completion()
            }
            
        }, {
            // Update failed.
            completion()
        })
    }
    
    private fun showGoogleUMPConsentForm(context: Context, forceOpeningOfConsentForm: Boolean, completion: () -> Unit) {
        
        UserMessagingPlatform.loadConsentForm(context,
            { form ->
                this.consentForm = form
                
                // The form is shown only when consent is REQUIRED or the caller forces it. A
                // forced open ignores the current status.
                if(this.consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED || forceOpeningOfConsentForm == true) {
                    
                    this.consentForm.show(MainActivity.activity) {
                        
                        // Handle dismissal by reloading form.
                        this.consentInformation?.consentStatus
                            
                        // After dismissal the form is reloaded without forcing, so it reappears
                        // only while the status is still REQUIRED. The caller's completion is
                        // reached through this reload.
                        this.showGoogleUMPConsentForm(context, false, completion)
                    }
                    
                }
                else {
                    
                    // consent status is not REQUIRED, proceed
                    completion()
                
                }
                
                
            },
            {
                
                // If some error occurred, proceed
                completion()
                
            })
    }
    
    
    
    /////////////////////////////////////////
    /////////////////////////////////////////
    /////////////////////////////////////////
    // Check Consent IABTCF
    
    private fun usingIABTCFForAdsConsensus() =
        PreferenceManager.getDefaultSharedPreferences(App.context).contains("IABTCF_AddtlConsent")
    
    private fun userConsentedIABTCFToSeePersonalizedAds(): Boolean {
        
        // A missing key reads as the empty default, so it counts as no consent.
        val str_IABTCF_AddtlConsent = PreferenceManager.getDefaultSharedPreferences(App.context).getString("IABTCF_AddtlConsent", "")
        
        // Kotlin types getString as nullable, so null is handled as well as the empty default.
        if(str_IABTCF_AddtlConsent == null) {
            return false
        }
        else if(str_IABTCF_AddtlConsent.isEmpty() == true) {
            return false
        }
        
        val terminatesWithTildeWithoutValues = str_IABTCF_AddtlConsent.endsWith("~")
        
        // A value passes if it has at least 5 characters or does not end with "~". For example,
        // "1~" (2 chars, trailing tilde) fails, "1~7" passes with no trailing tilde, and "1234~"
        // passes on length alone.
        return str_IABTCF_AddtlConsent.length >= 5 || terminatesWithTildeWithoutValues == false
    }
    
    
    /////////////////////////////////////////
    /////////////////////////////////////////
    /////////////////////////////////////////
    // Check Consent Google CMP (only if necessary)
    fun proceedOnlyIf_PurchasedOrGaveConsent_Or_NotPurchasedAndNotGaveConsentAndThisIsHisFirstMatchToday(context: Context,  completion: () -> Unit, willShowAlertCompletion: () -> Unit) {

        // On a first startup, before setupAvviiSuccessivi has run in this process, the blocking
        // alert is never shown.
        if(ModAppStartupsCounter.isFirstStartup() == true && this.setupSuccessiviAlreadyCalled == false) { //in short, forbid showing the alert that forces the purchase if this is a first startup

            completion()
            
            return
            
        } else if(ModPurchasesChecker.turnOffAllAdsPurchased() == true) {
            
            completion()
            
            return
            
        } else if(ModReachability.networkNotReachable()) {
            
            // allows to continue to players if they do not have internet access
            completion()
            
            return
            
        } else if(this.mustAskGoogleConsentsIfNecessary() == true) {
            
            
            // A player can be blocked only when the status is unknown or anything other than
            // NOT_REQUIRED.
            if(this.consentInformation == null || this.consentInformation?.consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED) {  //consent status unknown or not NOT_REQUIRED
                
                
                //this complex switch proceeds without showing anything or shows the buy no ads button
                if(this.usingIABTCFForAdsConsensus() == false) {
                    
                    // do not have IABTCF composition, proceeds
                    
                    completion()
                    
                    // Without the IABTCF_AddtlConsent key there is nothing to check, so play
                    // continues.
                    return
                    
                }
                else if(this.userConsentedIABTCFToSeePersonalizedAds() == true){
                    
                    // consent AdMob personalized gave, proceeds
                    
                    completion()
                    
                    return
                    
                }
                else {
                    
                    // here we prevent access to the app for those who do not have the right permissions
                    
                    
                    CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }).launch {

                        // Runs on the IO dispatcher because it queries game stats. The empty
                        // handler drops any exception here, and then neither completion nor
                        // willShowAlertCompletion is called.
                        val enoughMatchesEndedToday = GameStatsModelManager.areThereAtLeastMatchesCountEndedToday(Settings.adMobAskConsentAgainAfterCompletedGamesCount)
                        
                        val mainHandler = Handler(Looper.getMainLooper())
                        // The result is handed back to the main looper, so both callbacks and the
                        // alert run on the main thread.
                        mainHandler.post {
                            
                            // False means fewer than adMobAskConsentAgainAfterCompletedGamesCount
                            // matches have ended today, so play is still allowed.
                            if(enoughMatchesEndedToday == false) {
                                //not enough matches completed today, allow him to play
                                
                                completion()
                                
                                return@post
                                
                            }
                            else {
                                
                                // On this branch completion is never called, and neither alert
                                // button calls it.
                                willShowAlertCompletion() //in all other cases, request purchase or consent
                                
                                // The consent button forces the form open even when the status is
                                // not REQUIRED. Its completion is empty, so the blocked caller is
                                // not resumed from here.
                                AlertWrapper.showAlert(
                                    localized(R.string.blockNonConsentingPlayerTitle),
                                    localized(R.string.blockNonConsentingPlayerMessage),
                                    
                                    null,
                                    null,
                                    
                                    localized(R.string.blockNonConsentingPlayerOpenConsentPanelBtn),
                                    {
                                        
                                        // button 1: open consent page
                                        askGoogleUMPConsent(context, true) {
                                            
                                        }
                                     
                                    },
                                    
                                    localized(R.string.blockNonConsentingPlayerOpenPurchasesPanelBtn),
                                    {
                                        
                                        // button 2: open purchases page
                                        MainMenuFragment.eventualMainMenuFragment?.pressPurchaseButtonIfPossible()
                                        
                                    },
                                    
                                    localized(R.string.blockNonConsentingPlayerCancelBtn),
                                    null
                                )
                            }
                            
                            
                        }
                        
                    
                    }
                    
                    
                    // This returns before the coroutine has finished, so callers get their
                    // callback later.
                    return
                    
                }
            }
            else { //consent not required, proceeds
                
                completion()
            }
            
            
            
        } else {
            
            completion()
        }
        
    }
    
    
}
