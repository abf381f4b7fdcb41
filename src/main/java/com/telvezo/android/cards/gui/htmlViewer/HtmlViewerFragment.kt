/*
 * Shows an HTML page either as a dialog or as a navigation destination. When a dialog exists, the
 * title and page name come from the two dialog-mode fields, which the caller sets before showing
 * it; otherwise they come from the navigation arguments. onCreateView inflates the binding,
 * onViewCreated sets up the toolbar and WebView and loads the page, and onResume hides the system
 * UI. onDismiss forwards the close to dialogCloseListener.
 */
package com.telvezo.android.cards.gui.htmlViewer

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs

import com.telvezo.android.cards.App
import com.telvezo.android.cards.databinding.FragmentHtmlViewerBinding
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.cutoutdetector.CutoutDetectorView
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.utils.CurrGame
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.telvezoLanguageCode
import com.telvezo.android.cards.utils.setDialogSize

class HtmlViewerFragment : DialogFragment() {


	/* DIALOGGER CREATION */

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)
		// Back press and outside taps cannot close the dialog, so the toolbar navigation button is
		// the only way to close it from the UI.
		dialog.setCancelable(false)
		dialog.setCanceledOnTouchOutside(false)
		return dialog
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		dialogCloseListener?.handleDialogClose(dialog)
	}


	/* RECEIVING DATA FROM INPUT BUNDLE */

	val args: HtmlViewerFragmentArgs by navArgs()

	/**
	 * The mode is chosen by whether a dialog exists. In dialog mode, an unset titleIfInDialogMode
	 * shows its placeholder value.
	 */
	val title: String
	get() = if(dialog != null) titleIfInDialogMode else args.title

	var titleIfInDialogMode: String = "notAttigned"

	val htmlPageName: String
		get() = if(dialog != null) htmlPageNameIfInDialogMode else args.htmlPageName

	var htmlPageNameIfInDialogMode: String = "notAttigned"


	/* COPY OF IMPORTANT VIEWS */

	private lateinit var _binding: FragmentHtmlViewerBinding


	/* OVERRIDINGS */

	// Notified when the dialog is dismissed
	var dialogCloseListener: MyDialogCloseListener? = null

	/**
	 * _binding is lateinit, so onViewCreated and any other use must come after this assignment.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		_binding = FragmentHtmlViewerBinding.inflate(inflater, container, false)
		return _binding.root
	}

	@SuppressLint("SetJavaScriptEnabled")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

		// Configures the toolbar
		_binding.toolbar.title = title.localized()
		_binding.toolbar.setNavigationOnClickListener {
			// A dialog is dismissed without requiring saved state, while a navigation destination
			// pops itself off the back stack.
			if(dialog != null) dismissAllowingStateLoss()
			else Navigation.findNavController(_binding.root).popBackStack()
		}
		if(dialog != null) {
			setDialogSize()
			dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // transparent window background
		}

		// Configures the WebView
		_binding.webView.clearFocus()
		_binding.webView.webViewClient = object : WebViewClient() {}
		_binding.webView.settings.builtInZoomControls = false
		_binding.webView.setOnTouchListener(null)
		_binding.webView.isClickable = false
		_binding.webView.isEnabled = false
		val params = _binding.webView.layoutParams as LinearLayout.LayoutParams
		// The margin is changed on the existing layout params object, which pushes the page right
		// by the left cutout width.
		params.leftMargin += CutoutDetectorView.leftCutoutMargin


		// Names starting with "http" load as remote URLs, and any other name is read from the
		// app's assets under the language code folder.
		if(htmlPageName.startsWith("http")) _binding.webView.loadUrl(htmlPageName)
		else {
			// Inits some webView's parameters
			val code = telvezoLanguageCode()
			if (App.isInNightMode()) {
				_binding.webView.setBackgroundColor(android.graphics.Color.parseColor("#EE333333"))
				_binding.webView.settings.setJavaScriptEnabled(true)
				_binding.webView.webViewClient = object : WebViewClient() {}
			} else
			{
				_binding.webView.setBackgroundColor(Color.WHITE)
				_binding.webView.settings.setJavaScriptEnabled(true)
				_binding.webView.webViewClient = object : WebViewClient() {}
			}

			// Loads html code into WebView
			if (htmlPageName.equals("rules.html")) {
				val filePath = "file:///android_asset/" + code + "/" + CurrGame.gameID() + "/" + htmlPageName
				_binding.webView.loadUrl(filePath)
			}
			else {
				val filePath = "file:///android_asset/" + code + "/" + htmlPageName
				_binding.webView.loadUrl(filePath)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		if(dialog != null) {
			// The dialog has its own window, so the system UI is hidden there and not on the
			// activity window.
			val window = dialog!!.window!!
			FragmentUtils.hideSystemUI(window)
		} else {
			val window = requireActivity().window
			FragmentUtils.hideSystemUI(window)
		}
	}

}
