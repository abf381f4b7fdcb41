package com.telvezo.android.cards.gui.videoplayer

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController

import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs

import com.telvezo.android.cards.databinding.FragmentVideoPlayerBinding
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.rawResourceID
import com.telvezo.android.cards.utils.setDialogSize

/**
 * Schermata per la visione del video tutorial di gioco
 */
class VideoPlayerFragment : DialogFragment() {

    /*
    * Proprietà relativa al binding delle view
    */
    private lateinit var _binding: FragmentVideoPlayerBinding

    /**
     * Listener per la chiusura del fragment in caso di visualizzazione come dialog
     */
    var  dialogCloseListener: MyDialogCloseListener? = null



    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener is told after the base class has finished the dismissal.
        dialogCloseListener?.handleDialogClose(dialog)
    }




    // Nome e descrizione del video usati quando il fragment è mostrato in modalità Dialog
    var videoNameIfInDialogMode: String = "notAssigned"
    var videoDescriptionIfInDialogMode: String = "notAssigned"
    /**
     * In dialog mode the dialog already exists by onCreateView, because DialogFragment builds it
     * while obtaining the layout inflater. Without the setter the value stays "notAssigned".
     */
    val videoName: String get() {

        /**
         * Caso di visualizzazione come dialog
         */
        if (dialog!=null) {
            return videoNameIfInDialogMode
        /**
         * Caso di visualizzazione come fragment
         */
        } else {
            // Navigation arguments are read only in fragment mode, because dialog mode supplies
            // none.
            return args.videoName

        }
    }

    val videoDescription: String get() {

        /**
         * Caso di visualizzazione come dialog
         */
        if (dialog!=null) {
            return videoDescriptionIfInDialogMode
            /**
             * Caso di visualizzazione come fragment
             */
        } else {
            return args.videoDescription

        }
    }







    /**
     * Override del metodo onCreateDialog per mantenere non cancellabile e non agganciato al touch al di fuori della finestra
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }



    /**
     * Overiding dei metodi del ciclo di vita di un Fragment
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentVideoPlayerBinding.inflate(inflater, container, false)
        // The toolbar shows the localized description rather than the raw name.
        _binding.toolbar.title= videoDescription.localized()
        _binding.toolbar.setNavigationOnClickListener {
            // Dialog mode closes by dismissing, and fragment mode closes by popping the back
            // stack.
            if (dialog!=null) dismissAllowingStateLoss()
            else Navigation.findNavController(_binding.root).popBackStack()
        }



        /**
         * Perparazione al setup iniziale della struttura videoView e della relativa view
         */
        // 1) Recupero il nome del video selezionato
        val videoName = videoName
        // 2) Costruisco un oggetto MediaController
        val mediaController= MediaController(context)
        val videoView = _binding.videoView

        mediaController.setAnchorView(videoView)
        videoView.setMediaController(mediaController)
        // 3) Setto sulla videoView il path della risorsa raw del video, costruito da videoPath
        videoView.setVideoPath(videoPath(videoName, videoView.context))
        // 4) Richiesta del focus sulla videoView
        videoView.requestFocus()
        // 5) Start del video mostrato nella videoView e gestito con il mediaController
        videoView.start()
        return _binding.root
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (dialog!=null) {
            // Sizing and the transparent background apply only when shown as a dialog.
            setDialogSize(this)
            // Sfondo trasparente della finestra del dialog
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }






    /**
     * This runs on every resume, because the system bars can reappear after the screen is left and
     * reopened.
     */
    override fun onResume() {
        super.onResume()
        // Al dialog mode è attribuito l'equivalente metodo a livello di Dialog
        if (dialog!=null) {
            // Hide the status bar.
            FragmentUtils.hideSystemUI(dialog!!.window!!)

        /**
         * Fragment mode
         */
        } else {
            // Hide the status bar.
            FragmentUtils.hideSystemUI(requireActivity().window)
        }
    }



    private fun videoPath(videoName: String, context: Context): String {
        val rawId = videoName.rawResourceID()
        return "android.resource://" + context.packageName + "/" + rawId;
    }


    /**
     * Recupero degli argomenti:
     *
     * videoName: nome della risorsa raw relativa al video selezionato
     * videoDescription: descrizione del video selezionato, mostrata localizzata nella toolbar
     */
    val args: VideoPlayerFragmentArgs by navArgs()
}
