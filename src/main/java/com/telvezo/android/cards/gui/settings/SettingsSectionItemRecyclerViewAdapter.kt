package com.telvezo.android.cards.gui.settings

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telvezo.android.cards.R
import com.telvezo.android.cards.databinding.FragmentSettingsSectionItemBinding
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gui.DialogManager
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.cutoutdetector.CutoutDetectorView
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.SettingsModel
import com.telvezo.android.cards.startupmanager.modules.settings.model.SettingsModelSection
import com.telvezo.android.cards.utils.localized

/**
 * Form di interazione con l'utente relativamente all'impostazione di tutti i parametri di personalizzazione
 * comportamentale del gioco. Questo adapter si occupa di mostrare le varie voci di configurazione suddivise
 * per sezioni: ad ogni sezione sarà collegata una form di dettaglio specifica in un Fragment appposito
 */
class SettingsSectionItemRecyclerViewAdapter(private val values: SettingsModel,
                                             private val context: Context,
                                             private val inDialogMode: Boolean,
                                             private val activity: FragmentActivity,
                                             private val dialogCloseListener: MyDialogCloseListener) : androidx.recyclerview.widget.RecyclerView.Adapter<SettingsSectionItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * Comando testuale per la sign-out da Google Play Games
     */
    private val SIGNOUT_FROM_GOOGLE_PLAY_GAMES_COMMAND = "SIGNOUT_FROM_GOOGLE_PLAY_GAMES"

    /**
     * Comando testuale per la reinizializzazione al valore di serie dei parametri di personalizzazione
     */
    private val RESET_COMMAND = "RESET"

    inner class ViewHolder(binding: FragmentSettingsSectionItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val contentView: TextView = binding.content
        val itemIndex: TextView = binding.itemIndex
        val entry: LinearLayout = binding.entry

        /**
         * Override del metodo toString
         */
        override fun toString(): String {
            return super.toString() + " '" + contentView.text + "'"
        }

        init {
            /**
             * Aggiunta del margine sinistro necessario per mantenere le scritte in posizione centrata anche in presenza
             * del cutout
             */
            (contentView.layoutParams as LinearLayout.LayoutParams).leftMargin += CutoutDetectorView.leftCutoutMargin


            /**
             * Gestore del click su una riga di elenco
             */
            binding.entry.setOnClickListener {
                // itemIndex holds either a section position as a decimal string or one of the two
                // command strings. The command strings are not numbers, so they cannot match a
                // section position.
                val currSection = itemIndex.text.toString()

                /**
                 * Caso di comando di sign-out da Google Play Games
                 */
                if (currSection == SIGNOUT_FROM_GOOGLE_PLAY_GAMES_COMMAND) {
                    ModGooglePlayGames.signout {
                        // All rows are bound again after sign-out, so the sign-out row picks up
                        // the new sign-in state.
                        notifyDataSetChanged()
                    }
                    return@setOnClickListener

                /**
                 *Caso di sgnalazione di inizializzazione dei parametri al valore di serie
                 */
                } else if (currSection==RESET_COMMAND) {
                    MaterialAlertDialogBuilder(context)
                        .setTitle(localized(R.string.Reset_to_default_settings_alert_title))
                        .setMessage(localized(R.string.Reset_to_default_settings_alert_message))
                        .setNeutralButton(localized(R.string.Cancel)) { dialog, which ->
                        }
                        .setPositiveButton(localized(R.string.Reset)) { dialog, which ->

                            /**
                             * Caso di reset ai valori di serie di tutti i parametri di personalizzazione
                             */
                            Settings.resetToDefaultValues()
                        }
                        .show()

                /**
                 * Caso di dialog mode
                 */
                } else if (inDialogMode) {
                    // In dialog mode the section goes to the fragment through a setter instead of
                    // navigation arguments, since DialogManager shows it directly.
                    val fragment= SettingsDetailItemFragment()
                    fragment.dialogCloseListener = dialogCloseListener
                    fragment.currSectionWhenInDialogMode = currSection
                    DialogManager.show(activity, fragment, "SettingsDetailItemFragment")


                /**
                 * Caso di submenu
                 */
                } else {
                    // Any navigation failure is ignored, and the tap then has no effect. For
                    // example, navigate throws when the current destination lacks this action, as
                    // after a quick second tap.
                    try {
                        val action = SettingsSectionItemFragmentDirections.actionSettingsSectionItemFragmentToSettingsDetailItemFragment(
                                currSection
                        )
                        it.findNavController().navigate(action)
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }




    override fun getItemCount(): Int {
        // Two fixed rows follow the sections. With 5 sections there are 7 rows: positions 0–4 are
        // sections, 5 is sign-out and 6 is reset.
        return values.size() + 2
    }




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val binding = FragmentSettingsSectionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }





    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each row starts enabled, as a recycled holder may last have been a disabled row; the
        // sign-out and reset rows below disable it again while their condition holds.
        holder.entry.isEnabled = true
        holder.contentView.isEnabled = true

        /**
         * Se posizione==values.size è l'ennesima riga per Signout from Google Play Games
         */
        if (position == values.size()) {
            holder.contentView.text = localized(R.string.Signout_from_Google_Play_Games)
            holder.itemIndex.text = SIGNOUT_FROM_GOOGLE_PLAY_GAMES_COMMAND
            // Every branch sets text, alignment and gravity, because a recycled holder may last
            // have shown a different kind of row.
            holder.contentView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            holder.contentView.gravity = Gravity.CENTER

            /**
             * Se partita in corso la voce è egualmente mostrata ma non è selezionabile finché persiste tale
             * condizione
             */
            if (GameManager.eventualGame?.infos?.gameIsInProgress==true) {
                // Disabling the entry prevents the click, and disabling contentView greys the
                // label. Either an ongoing game or being signed out is enough to disable the row.
                holder.entry.isEnabled = false
                holder.contentView.isEnabled=false
            }
            if (!ModGooglePlayGames.isSignedIn()) {
                holder.entry.isEnabled = false
                holder.contentView.isEnabled = false
            }
        /**
         * Se posizione==values.size()+1 è il reset
         */
        } else if (position==values.size()+1) {
            holder.contentView.text= localized(R.string.Reset_to_default_settings)
            holder.itemIndex.text = RESET_COMMAND
            holder.contentView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            holder.contentView.gravity = Gravity.CENTER

            /**
             * Se partita in corso la voce è egualmente mostrata ma non è selezionabile finché persiste tale
             * condizione
             */
            if (GameManager.eventualGame?.infos?.gameIsInProgress==true) {
                holder.entry.isEnabled = false
                holder.contentView.isEnabled=false

            }

        } else {
            // Only positions below values.size() reach here, so the cast always sees a section
            // entry.
            val item = values[position] as SettingsModelSection
            holder.contentView.text = item.localizedLabel
            holder.contentView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            holder.contentView.gravity = Gravity.START
            // The position becomes the section key passed on to the detail screen.
            holder.itemIndex.text = position.toString()
        }
    }



}
