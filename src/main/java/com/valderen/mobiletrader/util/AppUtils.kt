/*
 * Static helpers that the rest of the app calls for dialogs, permissions, images, QR codes,
 * external links, text formatting and fingerprint setup. Most UI helpers resolve the current
 * activity through getMainActivity or getApp, so they must run while the main activity exists and
 * on the main thread. Fingerprint support is built lazily: isFingerprintAvailable checks the
 * hardware and lock screen, then creates the keystore key and the cipher, which is cached in
 * AppSession so later checks return at once. Several dialogs are chained: checkFingerprintGuide
 * either posts the guide or schedules the demo bonus tip, and the guide's left button falls back
 * to that tip. A few flags kept in this object and in Prefs stop dialogs from stacking and carry
 * state between calls.
 */
package com.valderen.mobiletrader.util

import android.Manifest
import android.annotation.TargetApi
import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.URLSpan
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.common.AppLogger
import com.valderen.mobiletrader.common.AppUiHelper.fromHtml2
import com.valderen.mobiletrader.common.AppUiHelper.getApp
import com.valderen.mobiletrader.common.AppUiHelper.getCacheDirectory
import com.valderen.mobiletrader.common.AppUiHelper.getColor
import com.valderen.mobiletrader.common.AppUiHelper.getContentHeight
import com.valderen.mobiletrader.common.AppUiHelper.getCurrentFragment
import com.valderen.mobiletrader.common.AppUiHelper.getLocaleCodes
import com.valderen.mobiletrader.common.AppUiHelper.getMainActivity
import com.valderen.mobiletrader.common.AppUiHelper.getSalt as getSaltSeed
import com.valderen.mobiletrader.common.AppUiHelper.getText
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.common.AppUiHelper.showToast
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener
import com.valderen.mobiletrader.interfaces.OnUrlSpanClickListener
import com.valderen.mobiletrader.ui.activity.PermissionActivity
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.fragment.VerifyFingerprintFragment
import com.valderen.mobiletrader.ui.widget.AlertDialogView
import com.valderen.mobiletrader.ui.widget.BonusClaimDialog
import com.valderen.mobiletrader.ui.widget.ExplainDialog
import com.valderen.mobiletrader.ui.widget.MexFingerprintDialog
import com.github.fujianlian.klinechart.utils.DateUtil
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.yalantis.ucrop.UCrop
import org.jetbrains.anko.startActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.security.KeyStore
import java.util.Calendar
import java.util.Hashtable
import java.util.Locale
import java.util.Random
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/** 全局实用方法 */
object AppUtils {

	/** Callers written Java-style reach this object as AppUtils.instance. */
	val instance: AppUtils get() = this

	/**
	 * Set by setLanguage or setLanguageChanged and only read back through isLanguageChanged;
	 * nothing here clears it.
	 */
	private var languageChanged: Boolean = false
	/**
	 * True from the moment showErrorDialog shows its dialog until that dialog is dismissed, so
	 * only one error dialog is up at a time.
	 */
	private var alertShowing: Boolean = false
	/**
	 * One dialog instance reused by every showFingerprintDialog call, so only its verify mode
	 * changes between uses.
	 */
	private var fingerprintDialog: MexFingerprintDialog? = null
	/**
	 * Loaded keystore that holds the fingerprint key; it is null until initKeyStoreKey succeeds
	 * and is reset to null on failure so the next check tries again.
	 */
	private var keyStore: KeyStore? = null

	/** @return true if there is any reward amount */
	private fun hasRewardAmount(): Boolean {
		// A null reward amount counts as 0, so only a parsed value above zero returns true.
		val rewardAmt = AppSession.getUser().rewardAmt
		val count = if (rewardAmt == null) 0F else rewardAmt.parseFloat()
		return count > 0F
	}

	/** Init cipher used by fingerprint */
	@TargetApi(Build.VERSION_CODES.M)
	private fun initCipher() {
		// Any failure, including a missing key, leaves the session cipher null, which
		// isFingerprintAvailable reports as unavailable.
		try {
			val session = AppSession
			// A cipher already in the session is kept, so the key is read and the cipher set up
			// only once per session.
			if (session.getCipher() != null) {
				return
			}
			val key =
				keyStore?.getKey("valderen_default_key", null) as SecretKey
			// Mode, block mode and padding must match the ones the key was generated with in
			// initKeyStoreKey, or init fails.
			session.setCipher(Cipher.getInstance("AES/CBC/PKCS7Padding"))
			session.getCipher()?.init(Cipher.ENCRYPT_MODE, key)
		} catch (e: Exception) {
			AppSession.setCipher(null)
		}
	}

	/** Init key store key used by fingerprint */
	@TargetApi(Build.VERSION_CODES.M)
	private fun initKeyStoreKey() {
		// Runs at most once while keyStore is non-null; initCipher reads the key by the same
		// alias, so this must run first.
		try {
			if (keyStore != null) {
				return
			}
			keyStore = KeyStore.getInstance("AndroidKeyStore")
			keyStore?.load(null)
			val keyGenerator =
				KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
			// The key needs user authentication before use, so the cipher can encrypt only after
			// the user has authenticated, for example with a fingerprint.
			val builder =
				KeyGenParameterSpec.Builder("valderen_default_key",
					KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
			keyGenerator.init(builder.build())
			keyGenerator.generateKey()
		} catch (e: Exception) {
			keyStore = null
		}
	}

	/** Jump to PermissionActivity */
	private fun requestPermission(permission: String) {
		// The permission name goes to PermissionActivity as the "permission" extra.
		val mainActivity = getMainActivity()
		mainActivity.startActivity<PermissionActivity>("permission" to permission)
	}

	/** Check if permission has been granted */
	fun checkPermission(permission: String, request: Boolean = true): Boolean {
		// When the permission is missing and request is true, PermissionActivity is started but
		// false is still returned at once; the caller has to try again after the user answers.
		val checkSelfPermission = ContextCompat.checkSelfPermission(getMainActivity(),
			permission) == PackageManager.PERMISSION_GRANTED
		if (!checkSelfPermission && request) {
			requestPermission(permission)
		}
		return checkSelfPermission
	}

	/** Reset alert showing flag */
	private fun resetAlertShowing(di: DialogInterface) {
		// Bound as the error dialog's dismiss listener, which lets showErrorDialog show the next
		// error.
		alertShowing = false
	}

	/** Compress image */
	fun compressImage(srcPath: String, size: Int = 300) {
		// Overwrites the file at srcPath with a JPEG whose size in KB is at most size where
		// possible.
		val bitmap = BitmapFactory.decodeFile(srcPath)
		/* Compress image */
		val baos = ByteArrayOutputStream()
		// The first pass at quality 100 only measures the size; the loop then retries at 90, 80
		// and so on down to 10.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
		var quality = 90
		while (baos.toByteArray().size / 1024 > size) {
			baos.reset()
			bitmap.compress(Bitmap.CompressFormat.JPEG,
				quality,
				baos)
			// Worked steps: quality drops by 10 while above 10, so after the pass at 10 it becomes
			// 5 and the loop stops; 10 is the lowest quality tried even if the file is still too
			// large.
			quality -= if (quality > 10) 10 else 5
			if (quality == 5) {
				break
			}
		}
		var fileOutputStream: FileOutputStream? = null
		try {
			fileOutputStream = FileOutputStream(srcPath)
			fileOutputStream.write(baos.toByteArray())
			fileOutputStream.close()
		} catch (e: Exception) {
			e.printStackTrace()
		} finally {
			try {
				fileOutputStream?.close()
				// The bitmap is recycled here whether or not the write succeeded.
				bitmap.recycle()
			} catch (e1: Exception) {
				e1.printStackTrace()
			}
		}
	}

	/** Capture when clicking camera button */
	private fun onCameraPicked(l: View.OnClickListener, w: PopupWindow, v: View) {
		// The caller's listener runs only when the camera permission is already granted; otherwise
		// a permission request starts and the popup still closes.
		if (checkPermission(Manifest.permission.CAMERA)) {
			l.onClick(v)
		}
		w.dismiss()
	}

	/** Pick photo when clicking gallery button */
	private fun onGalleryPicked(l: View.OnClickListener, w: PopupWindow, v: View) {
		// Same pattern as onCameraPicked but gated on external storage write permission.
		if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			l.onClick(v)
		}
		w.dismiss()
	}

	/** Cut the qr code matrix down to its enclosing rectangle */
	private fun trimQrMatrix(m: BitMatrix): BitMatrix {
		// enclosingRectangle holds left, top, width and height of the set modules; the width and
		// height read here have one added.
		val rec = m.enclosingRectangle
		val resWidth = rec[2] + 1
		val resHeight = rec[3] + 1
		val resMatrix = BitMatrix(resWidth, resHeight)
		resMatrix.clear()
		for (i in 0 until resWidth) {
			for (j in 0 until resHeight) {
				// Each output cell (i, j) is read at the same spot offset by the rectangle's left
				// and top, which drops the blank margin the writer puts around the code.
				if (m[i + rec[0], j + rec[1]]) {
					resMatrix.set(i, j)
				}
			}
		}
		return resMatrix
	}

	/** Pop to home and select the first tab */
	private fun clearFingerprintState() {
		// Pops the fragment stack to home and selects tab 0.
		FragmentUtil.popToHome()
		getMainActivity().selectTab(0)
	}

	/** Start camera activity for camera capture */
	fun startCameraCapture(fragment: BaseFragment, name: String, requestCode: Int) {
		val file = File(getCacheDirectory(), name)
		val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			FileProvider.getUriForFile(getApp(),
				"com.valderen.mobiletrader.fileprovider",
				file)
		} else {
			Uri.fromFile(file)
		}
		val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
		// The camera app writes the full-size photo into the cache file named by name instead of
		// returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
		fragment.startActivityForResult(intent, requestCode)
	}

	/** Open Facebook APP */
	fun openFacebook() {
		var ok = false
		try {
			// Tries the native app scheme first; if no app handles it, startActivity throws and
			// the web page is tried next.
			val uri = Uri.parse("fb://page/100000000000000")
			getMainActivity().startActivity(Intent(Intent.ACTION_VIEW, uri))
			ok = true
		} catch (e: Exception) {
		}
		if (!ok) {
			try {
				val uri = Uri.parse("https://www.facebook.com/ExampleBroker")
				getMainActivity().startActivity(Intent(Intent.ACTION_VIEW, uri))
				ok = true
			} catch (e: Exception) {
			}
		}
		if (!ok) {
			// Reached only when neither the app nor a browser could open the page.
			showShortToast(R.string.no_browser)
		}
	}

	/** Open Google Play market */
	fun openMarket(packageName: String): Boolean {
		var ok = false
		try {
			val uri = Uri.parse("market://details?id=$packageName")
			val intent = Intent(Intent.ACTION_VIEW, uri)
			// Restricting the intent to the Play Store package means it fails when that app is
			// missing, and false is then returned so the caller can fall back, for example to
			// openPlayStore.
			intent.setPackage("com.android.vending")
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			getMainActivity().startActivity(intent)
			ok = true
		} catch (e: Exception) {
		}
		return ok
	}

	/** Open Telegram APP */
	fun openTelegram() {
		var ok = false
		try {
			val uri = Uri.parse("https://t.me/ExampleBroker")
			// Only a web link is tried here, so a single failure goes straight to the toast.
			getMainActivity().startActivity(Intent(Intent.ACTION_VIEW, uri))
			ok = true
		} catch (e: Exception) {
		}
		if (!ok) {
			showShortToast(R.string.no_browser)
		}
	}

	/** Open Twitter APP */
	fun openTwitter() {
		var ok = false
		try {
			// Same fallback order as openFacebook: app scheme, then web page, then toast.
			val uri = Uri.parse("twitter://user?user_id=1000000000000000000")
			getMainActivity().startActivity(Intent(Intent.ACTION_VIEW, uri))
			ok = true
		} catch (e: Exception) {
		}
		if (!ok) {
			try {
				val uri = Uri.parse("https://twitter.com/ExampleBroker")
				getMainActivity().startActivity(Intent(Intent.ACTION_VIEW, uri))
				ok = true
			} catch (e: Exception) {
			}
		}
		if (!ok) {
			showShortToast(R.string.no_browser)
		}
	}

	/** Parse locale from lang str */
	fun parseLocale(lang: String?): Locale? {
		// Only codes listed by getLocaleCodes that contain a dash are accepted, e.g. "en-US"
		// becomes Locale("en", "US"); a code without a dash returns null.
		if (lang.isNullOrEmpty() || !getLocaleCodes().contains(lang) || !lang!!.contains("-")) {
			return null
		}
		val parts = lang.split("-")
		val langStr = parts.getOrNull(0)
		val countryStr = parts.getOrNull(1)
		// A code such as "en-" splits into "en" and an empty part, so it also returns null.
		return if (langStr.isNullOrEmpty() || countryStr.isNullOrEmpty()) {
			null
		} else Locale(langStr!!, countryStr!!)
	}

	/** Open Google Play Store */
	fun openPlayStore(packageName: String) {
		try {
			val intent = Intent(Intent.ACTION_VIEW)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			// A web Play Store URL, so any browser can open it; the toast shows only when nothing
			// handles the intent.
			intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
			getMainActivity().startActivity(intent)
		} catch (e: Exception) {
			showToast(getText(R.string.no_browser_found))
		}
	}

	/** Save bitMap to url */
	fun saveBitmap(bitmap: Bitmap, dir: String): Uri? {
		// Returns null at once when there is no cache directory.
		getCacheDirectory() ?: return null
		var uri: Uri? = null
		var fOut: FileOutputStream? = null
		val bos = ByteArrayOutputStream()
		try {
			// dir is appended straight to the cache path, so it must begin with a path separator.
			val file = File(getCacheDirectory()!!.path + dir)
			if (!file.exists()) {
				val parent = file.parentFile
				if (parent != null) {
					// mkdir makes only the last missing folder, so dir should be at most one
					// folder deep.
					parent.mkdir()
				}
				file.createNewFile()
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
			fOut = FileOutputStream(file)
			fOut.write(bos.toByteArray())
			// The returned Uri is a file Uri and stays null if any step above threw.
			uri = Uri.fromFile(file)
		} catch (e: Exception) {
			e.printStackTrace()
		} finally {
			try {
				bos.close()
				fOut?.close()
				// The passed bitmap is always recycled, so the caller must not draw it after this
				// call.
				bitmap.recycle()
			} catch (e: Exception) {
				e.printStackTrace()
			}

		}
		return uri
	}

	/** Save bitmap to gallery */
	fun saveToGallery(bitmap: Bitmap) {
		// The image is inserted with "qrcode" as both title and description.
		MediaStore.Images.Media.insertImage(getApp().contentResolver,
			bitmap,
			"qrcode",
			"qrcode")
	}

	/** Add name to search history */
	fun addSearchHistory(name: String) {
		// History is one "#"-separated string, newest first, with a trailing "#".
		val history = Prefs.getString2("key_search_history2", "") ?: return
		// Removes an earlier copy of name so it moves to the front instead of appearing twice; the
		// second replace joins the gap the removal left.
		var newHistory = history.replace("$name#", "").replace("##", "#")
		val historyList = newHistory.split("#")
		if (historyList.size > 10) {
			// Drops the oldest entry: for "a#b#c#", lastIndexOf from index 4 finds 3 and the
			// substring keeps "a#b#". The trailing "#" adds an empty part to the split, so more
			// than 10 parts means more than 9 names.
			val index = newHistory.lastIndexOf("#", newHistory.length - 2)
			newHistory = newHistory.substring(0, index + 1)
		}
		Prefs.putString2("key_search_history2", "$name#$newHistory")
	}

	/** Store finger print state */
	fun setFingerprintState(open: Boolean) {
		// Stored as 1 or 0; getFingerprintState returns -1 while no choice has been saved.
		Prefs.putInt2("key_fp_state",
			if (open) 1 else 0)
	}

	/** Set if language has been changed */
	fun setLanguageChanged(changed: Boolean) {
		languageChanged = changed
	}

	/** Set typeface field */
	fun setTypefaceField(fieldName: String, typeface: Typeface) {
		try {
			// Replaces a static field of Typeface by reflection (null receiver), e.g. to swap a
			// default typeface for the whole app; a missing field is only logged.
			val field = Typeface::class.java.getDeclaredField(fieldName)
			field.isAccessible = true
			field.set(null, typeface)
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

	/** Check if needs to verify fingerprint */
	fun shouldVerifyFingerprint(): Boolean {
		val s = AppSession
		// The current fragment must exist and must not already be the verify screen, so
		// verification is not opened over itself.
		val ok = (s.isLoggedIn()
			&& getFingerprintState() == 1
			&& getCurrentFragment() != null
			&& getCurrentFragment() !is VerifyFingerprintFragment
			&& isFingerprintAvailable())
		if (!ok) {
			return false
		}
		// Ten minutes normally and one in test mode; verification is due once that much time has
		// passed since the session's recorded getBsTime.
		val interval = (if (s.isTestMode()) 1 else 10) * 60 * 1000
		return System.currentTimeMillis() - s.getBsTime() > interval
	}

	/** Post delayed bonus claim dialog */
	fun scheduleDemoTip() {
		// Nothing is scheduled unless the user has a positive reward amount.
		if (!hasRewardAmount()) {
			return
		}
		// Posted 500 ms later on the main handler rather than shown at once.
		AppSession.getMainHandler().postDelayed(ShowDemoTipRunnable(), 500L)
	}

	/** Show dialog to tip user claim demo coin */
	fun showDemoCoinTip() {
		val alertDialog = AlertDialogView()
		alertDialog.setContent(getText(R.string.demo_coin_tip))
		alertDialog.show()
		// The listener is set after show; its right button reloads the home config.
		alertDialog.setListener(DemoCoinTipListener())
	}

	/** Alert demo/exp tip to switch to real */
	fun showSwitchTip(): Boolean {
		val session = AppSession
		if (!session.isLoggedIn()) {
			return false
		}
		// Only demo or experience logins get the tip; the return value tells the caller whether a
		// dialog was shown.
		if (!session.isDemoOrExpeLoggedIn()) {
			return false
		}
		val alertDialog = AlertDialogView()
		// The demo login gets the demo text and the experience login the other.
		alertDialog.setContent(getText(if (session.isDemoLoggedIn()) R.string.demo_switch_tip else R.string.expe_switch_tip))
		alertDialog.setLeftButtonText(getText(R.string.not_now))
		alertDialog.show()
		alertDialog.setListener(SwitchTipListener())
		return true
	}

	/** Show dialog with a title and content text */
	fun showMessageDialog(title: String, content: String) {
		val dialog = ExplainDialog(getMainActivity())
		dialog.setContent(title, content)
		dialog.show()
	}

	/** Show fingerprint dialog with verify mode */
	fun showFingerprintDialog(verifyMode: Int) {
		// No dialog is shown while the app is in the background.
		if (getApp().isBackground) {
			return
		}
		if (fingerprintDialog == null) {
			fingerprintDialog = MexFingerprintDialog()
		}
		fingerprintDialog?.setVerifyMode(verifyMode)
		// The reused instance is dismissed first if it is still added, because a dialog fragment
		// that is already added cannot be shown again.
		if (fingerprintDialog?.isAdded == true) {
			fingerprintDialog?.dismiss()
		}
		fingerprintDialog?.show(getMainActivity().supportFragmentManager, "fingerprint")
	}

	/** Set app language */
	fun setLanguage(lang: String) {
		AppLogger.logDebug("AppLocale", "About to set language to: $lang")
		// An unsupported or malformed code from parseLocale leaves the language and the flags
		// unchanged.
		val locale = parseLocale(lang) ?: return
		// The activity's and the application's resources are updated separately, so strings load
		// in the new locale from both contexts.
		val resources = getMainActivity().resources
		val configuration = resources.configuration
		configuration.setLocale(locale)
		resources.updateConfiguration(configuration, resources.displayMetrics)
		val resources2 = getApp().resources
		val configuration2 = resources2.configuration
		configuration2.setLocale(locale)
		resources2.updateConfiguration(configuration2, resources2.displayMetrics)
		languageChanged = true
		val session = AppSession
		session.language = lang
		AppLogger.logError("AppLocale", "Language has been set to \"${session.getLanguage()}\"")
	}

	/** Show dialog to setup fingerprint if necessary */
	fun checkFingerprintGuide() {
		// With a positive reward amount the stack is first popped to home and tab 0 is selected.
		if (hasRewardAmount()) {
			clearFingerprintState()
		}
		val fpShowed = Prefs.getBoolean2("key_fp_showed", false)
		val fpState = getFingerprintState()
		// The guide shows only once per install, only when no fingerprint choice was ever saved
		// (state -1) and only when the device can use fingerprints; in every other case the demo
		// tip is scheduled instead.
		if (!fpShowed && fpState < 0 && isFingerprintAvailable()) {
			AppSession.getMainHandler().postDelayed(FingerprintGuideRunnable(), 1500L)
		} else {
			scheduleDemoTip()
		}
	}

	/** Show error message dialog */
	fun showErrorDialog(msg: String, code: Int) {
		// Runs before the alertShowing check, so navigation to home happens even when the dialog
		// itself is skipped.
		clearFingerprintState()
		if (alertShowing) {
			return
		}
		alertShowing = true
		val dialog = AlertDialogView()
		dialog.setContent(msg)
		// Only code 40003 adds the sign-in button; SignInTipListener checks the same code before
		// opening login.
		if (code == 40003) {
			dialog.setLeftButtonText(getText(R.string.sign_in))
			dialog.setLeftButtonTextColor(R.color.golden2)
		}
		dialog.setRightButtonText(getText(R.string.contact_us))
		dialog.setListener(SignInTipListener(code))
		// Clears alertShowing however the dialog closes, so the next error can show.
		dialog.setOnDismissListener { resetAlertShowing(it) }
		dialog.show()
	}

	/** Clear ok http client cache */
	fun clearOkHttpCache() {
		// Deletes the okhttp_cache folder under the cache directory with all its contents.
		File(getCacheDirectory(), "okhttp_cache").deleteRecursively()
	}

	/** Show tip dialog to set pin code */
	fun showSetPinTip() {
		// Skipped when the main activity is not available.
		if (!getApp().hasMain()) {
			return
		}
		val dialog = AlertDialogView()
		dialog.setContent(getText(R.string.set_pin_code_tip))
		dialog.setRightButtonText(getText(R.string.set_now))
		// Touching outside does not close this dialog; a button must be chosen.
		dialog.setCanceledOnTouchOutside(false)
		dialog.show()
		dialog.setListener(SetPinTipListener())
	}

	/** Show bind ga tip */
	fun showBindGaTip() {
		if (!AppSession.isLoggedIn()) {
			return
		}
		val dialog = AlertDialogView()
		dialog.setContent(getText(R.string.bind_ga_tip))
		dialog.show()
		dialog.setListener(BindGaTipListener())
	}

	/** Show picture pick dialog */
	fun showPhotoPicker(listener: View.OnClickListener) {
		val view = LayoutInflater.from(getMainActivity())
			.inflate(R.layout.view_select_picture, null)
		// -1 is MATCH_PARENT, so the popup covers the whole window and the blank area catches taps
		// outside the buttons.
		val pickDialog = PopupWindow(view, -1, -1, false)
		val blank = view.findViewById<View>(R.id.select_blank)
		blank.setOnClickListener(DismissPopupClickListener(pickDialog))
		val camera = view.findViewById<View>(R.id.select_camera)
		camera.setOnClickListener { v -> onCameraPicked(listener, pickDialog, v) }
		val picture = view.findViewById<View>(R.id.select_photo)
		picture.setOnClickListener { v -> onGalleryPicked(listener, pickDialog, v) }
		val cancel = view.findViewById<View>(R.id.select_cancel)
		cancel.setOnClickListener(CancelPopupClickListener(pickDialog))
		// A background drawable plus focusable lets the popup get key events and close on outside
		// touches.
		pickDialog.setBackgroundDrawable(ColorDrawable())
		pickDialog.isClippingEnabled = false
		pickDialog.isFocusable = true
		// Placed at the bottom of the decor view and raised by the content height.
		pickDialog.showAtLocation(getMainActivity().window.decorView,
			Gravity.BOTTOM,
			0,
			getContentHeight())
	}

	/** Create qr code for content */
	fun createQrCode(content: String?, widthPix: Int): Bitmap? {
		try {
			// Null or empty content returns null without encoding.
			if (content == null || content.isEmpty()) {
				return null
			}
			val hints = Hashtable<EncodeHintType, String>()
			// UTF-8 is set so non-ASCII content is encoded correctly.
			hints[EncodeHintType.CHARACTER_SET] = "utf-8"
			val bitMatrix =
				QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, widthPix, hints)
			val resMatrix = trimQrMatrix(bitMatrix)
			val resWidth = resMatrix.width
			// The trimmed matrix's width is used for both sides, so a square result is expected.
			val resPixels = IntArray(resWidth * resWidth)
			for (i in 0 until resWidth) {
				for (j in 0 until resWidth) {
					// Pixels go row by row: j is the row and i the column, matching
					// BitMatrix.get(x, y).
					resPixels[j * resWidth + i] = if (resMatrix.get(i,
							j)) Color.BLACK else Color.WHITE
				}
			}
			// RGB_565 has no alpha, which is enough for black and white modules.
			val bitmap = Bitmap.createBitmap(resWidth, resWidth, Bitmap.Config.RGB_565)
			bitmap.setPixels(resPixels, 0, resWidth, 0, 0, resWidth, resWidth)
			return bitmap
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return null
	}

	/** Start activity crop with UCrop */
	fun startCrop(
		fragment: BaseFragment, uri: Uri, targetUri: Uri, width: Int, height: Int, requestCode: Int
	) {
		val options = UCrop.Options()
		// Only the status bar colour of the crop screen is customised.
		options.setStatusBarColor(getColor(R.color.white))
		val uCrop = UCrop.of(uri, targetUri).withOptions(options)
		// The crop result comes back to the fragment's onActivityResult with requestCode.
		uCrop.start(getApp(), fragment, requestCode)
	}

	/** Show notification with given information */
	fun showNotification(ttl: String, content: String, pendingIntent: PendingIntent) {
		val manager = getApp().getSystemService(
			Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
		// A fixed id means each new notification replaces the previous one instead of adding
		// another.
		val notificationId = 1
		// Android 8+ shows a notification only on a channel the app has created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) manager.createNotificationChannel(NotificationChannel("valderen-$notificationId", getText(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
		manager.notify(notificationId,
			NotificationCompat.Builder(getApp(), "valderen-$notificationId")
				.setAutoCancel(true)
				.setSmallIcon(R.mipmap.icon)
				.setContentTitle(ttl)
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.build())
	}

	/** Encode pwd with salt base 64 2 times */
	fun encodeSaltedBase64(pwd: String): String {
		// First layer: password, salt seed and a fixed suffix, Base64-encoded.
		val pwdSalt = "$pwd${getSaltSeed()}API_SALT_PLACEHOLDER_1"
		val encoded1 =
			Base64.encodeToString(pwdSalt.toByteArray(Charsets.UTF_8), Base64.DEFAULT) +
					"${getSaltSeed()}API_SALT_PLACEHOLDER_2"
		// The combined string is Base64-encoded again, giving the value returned.
		return Base64.encodeToString(encoded1.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
	}

	/** @return true if fingerprint can be used */
	fun isFingerprintAvailable(): Boolean {
		val appSession = AppSession
		// A cached cipher means an earlier check passed, so the hardware checks are skipped.
		if (appSession.getCipher() != null) {
			return true
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false
		}
		val fingerPrintManager = getApp().getSystemService(FingerprintManager::class.java)
		// Hardware, a secure lock screen and at least one enrolled fingerprint are all required
		// before any key is made.
		if (fingerPrintManager?.isHardwareDetected != true) {
			return false
		}
		val keyguardManager = getApp().getSystemService(KeyguardManager::class.java)
		if (keyguardManager?.isKeyguardSecure != true) {
			return false
		}
		if (!fingerPrintManager.hasEnrolledFingerprints()) {
			return false
		}
		// Order matters: initCipher reads the key that initKeyStoreKey creates.
		initKeyStoreKey()
		initCipher()
		return keyStore != null && appSession.getCipher() != null
	}

	/** Format milli seconds to duration string */
	fun formatDuration(duration: Long): String {
		/* Hour */
		var hour = ""
		// Hours are not capped at 24: 90,000,000 ms gives "25:00:00".
		val h = duration / (60 * 60 * 1000)
		if (h < 10) {
			hour += "0"
		}
		hour = "$hour$h:"
		/* Min */
		var min = ""
		// Worked example: 3,723,000 ms gives h=1, m=2, s=3, so the result is "01:02:03".
		val m = (duration % (60 * 60 * 1000)) / (60 * 1000)
		if (m < 10) {
			min += "0"
		}
		min = "$hour$min$m:"
		/* Second */
		var second = ""
		val s = (duration % (60 * 1000)) / 1000
		if (s < 10) {
			second += "0"
		}
		second = "$min$second$s"
		return second
	}

	/** Format ms to 0d 00h 00m 00s */
	fun formatCountdown(remainTime: Long): String {
		// Zero or negative time returns "0s".
		if (remainTime <= 0) {
			return "0s"
		}
		var str = ""
		/*Day */
		val ms24Hour = 24 * 60 * 60 * 1000
		val d = remainTime / ms24Hour
		// Days from 1 to 9 get a leading zero and zero days are left out.
		if (d in 1..9) {
			str += "0"
		}
		if (d > 0) {
			str = "$str${d}d"
		}
		/* Hour */
		val ms1Hour = 60 * 60 * 1000
		val h = (remainTime % ms24Hour) / ms1Hour
		// With no day part the result starts with a space: 61,000 ms gives " 00h 01m 01s", while
		// 90,061,000 ms gives "01d 01h 01m 01s".
		str = "$str "
		if (h < 10) {
			str += "0"
		}
		str = "$str${h}h"
		/* Minute */
		val ms1Min = 60 * 1000
		val m = (remainTime % ms1Hour) / ms1Min
		str = "$str "
		if (m < 10) {
			str += "0"
		}
		str = "$str${m}m"
		/* Second */
		val s = (remainTime % ms1Min) / 1000
		str = "$str "
		if (s < 10) {
			str += "0"
		}
		str = "$str${s}s"
		return str
	}

	/** Cut bitmap off view and return */
	fun captureView(view: View): Bitmap {
		val w = view.width
		val h = view.height
		val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
		val c = Canvas(bmp)
		// The view is laid out at its current size before drawing, so it must already be measured;
		// a zero width or height makes createBitmap throw.
		view.layout(0, 0, w, h)
		view.draw(c)
		// Returns a filtered copy of the drawn bitmap at the same size.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, null, true)
	}

	/** Make text url supported */
	fun linkifyHtml(html: String, l: OnUrlSpanClickListener): CharSequence {
		val text = fromHtml2(html)
		val sBuilder = SpannableStringBuilder(text)
		val urls = sBuilder.getSpans(0, text.length, URLSpan::class.java)
		for (span in urls) {
			val start = sBuilder.getSpanStart(span)
			val end = sBuilder.getSpanEnd(span)
			val flags = sBuilder.getSpanFlags(span)
			// Each URLSpan is removed and replaced over the same range with the same flags, so
			// links keep their place but clicks go to the listener.
			sBuilder.removeSpan(span)
			val url = span.url
			sBuilder.setSpan(ClickableUrlSpan(url, l), start, end, flags)
		}
		return sBuilder
	}

	/** Create captcha bitmap from characters */
	fun createCaptchaBitmap(code: String): Bitmap {
		/* Each char has random boldness, skew and vertical offset */
		val random = Random()
		// Canvas is 300 by 150 px; each character is 60 px wide starting at x=40, so the fifth
		// character (i=4) starts at 280 and later ones fall outside.
		val codeWidth = 300
		val codeHeight = 150
		val bitmap = Bitmap.createBitmap(codeWidth, codeHeight, Bitmap.Config.RGB_565)
		val canvas = Canvas(bitmap)
		canvas.drawColor(Color.parseColor("#AFC3E5")) //背景颜色
		val paint = Paint()
		val codeX = 30f
		val codeY = 80f
		paint.textSize = codeX * 2
		paint.color = Color.parseColor("#37568B") //文字颜色
		for (i in code.indices) {
			paint.isFakeBoldText = random.nextBoolean() //true为粗体，false为非粗体
			// Skew is a random 0.0 to 0.7 with a random sign.
			var skewX = random.nextInt(8) / 10f //控制倾斜的程度
			skewX = if (random.nextBoolean()) skewX else -skewX
			paint.textSkewX = skewX //控制倾斜角度
			canvas.drawText(code[i].toString(),
				(i * codeX * 2 + 40).toInt().toFloat(),
				(codeY + random.nextInt(30)).toFloat(),
				paint)
		}
		canvas.save()//保存
		canvas.restore()
		return bitmap
	}

	/** Get uuid */
	fun getDeviceUuid(): String {
		/* First try to read from preferences */
		var uuid = Prefs.getString2("key_uuid", "")
		// Preference first, then ANDROID_ID, then a random UUID.
		if (uuid.isNullOrBlank()) {
			/* Get android id as first choice */
			uuid = Settings.System
				.getString(getApp().contentResolver, Settings.Secure.ANDROID_ID)
		}
		if (uuid.isNullOrBlank()) {
			uuid = UUID.randomUUID().toString()
		}
		// The chosen value is always saved, so later calls return it from preferences.
		Prefs.putString2("key_uuid", uuid!!)
		return uuid
	}

	/** @return fingerprint state */
	fun getFingerprintState(): Int = Prefs.getInt2("key_fp_state", -1)

	/** @return true while alert dialog is showing */
	fun isAlertShowing(): Boolean = alertShowing

	/** @return true if language has been changed */
	fun isLanguageChanged(): Boolean = languageChanged

	/** date display format */
	fun formatPublishTime(timeMs: Long): String {
		// Future times and times from an earlier year show the full date.
		val now = System.currentTimeMillis()
		val publishCal = Calendar.getInstance()
		publishCal.timeInMillis = timeMs
		val nowCal = Calendar.getInstance()
		nowCal.timeInMillis = now
		val diff = now - timeMs
		return when {
			now < timeMs || publishCal[Calendar.YEAR] < nowCal[Calendar.YEAR] -> DateUtil.ymdFormat.format(
				timeMs)
			// An earlier month in the same year shows the month format.
			publishCal[Calendar.MONTH] < nowCal[Calendar.MONTH] -> DateUtil.monthFormat.format(timeMs)
			// Otherwise the age is relative and rounded down: 90 minutes gives "1 hour ago", 49
			// hours gives "2 days ago", under one minute gives "moments ago".
			diff > 24 * 60 * 60 * 1000 -> {
				val days = diff / (24 * 60 * 60 * 1000)
				"$days day${if (days > 1) "s" else ""} ago"
			}
			diff > 60 * 60 * 1000 -> {
				val hours = diff / (60 * 60 * 1000)
				"$hours hour${if (hours > 1) "s" else ""} ago"
			}
			diff > 60 * 1000 -> {
				val minutes = diff / (60 * 1000)
				"$minutes minute${if (minutes > 1) "s" else ""} ago"
			}
			else -> "moments ago"
		}
	}

	/** Get offset Y from paint and x */
	fun getTextBaselineOffset(x: Float, paint: TextPaint, fontSize: Int): Float {
		// The paint's text size is changed as a side effect.
		paint.textSize = fontSize.toFloat()
		val fontMetrics = paint.fontMetrics
		// Returns the baseline that centres the text's top-to-bottom height on x, the vertical
		// centre passed in.
		return x + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
	}

	/** If has camera permission, open scan page */
	fun openCameraIfPermitted() {
		// Without camera permission a request is started and the scan page is not opened.
		if (!checkPermission(Manifest.permission.CAMERA)) {
			return
		}
		FragmentNavigator.showScan()
	}

	/** Start photo picker */
	fun pickImage(fragment: BaseFragment, requestCode: Int) {
		// Lets the user pick one image from external media; the result goes to the fragment with
		// requestCode.
		val intent = Intent(Intent.ACTION_PICK, null)
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
		fragment.startActivityForResult(intent, requestCode)
	}

	/** Listen to clicks on url */
	private class ClickableUrlSpan(private val url: String,
								   private val listener: OnUrlSpanClickListener) :
		URLSpan(url) {

		override fun onClick(widget: View) {
			// The click goes to the listener with the URL instead of the default action of opening
			// it.
			listener.onSpanClick(widget, url)
		}

		override fun updateDrawState(ds: TextPaint) {
			super.updateDrawState(ds)
			// Link colour comes from the base class, but the underline is turned off.
			ds.isUnderlineText = false
		}
	}

	/** Runnable to show demo tip */
	private class ShowDemoTipRunnable : Runnable {

		override fun run() {
			// Runs on the main handler after the delay set in scheduleDemoTip.
			BonusClaimDialog().show()
		}
	}

	/** Click listener to reload home config */
	private class DemoCoinTipListener : OnAlertDialogBtnClickListener {

		override fun onLeftClick() {}

		override fun onRightClick() {
			// The left button does nothing; the right reloads the home config.
			DataLoader.loadHomeConfig()
		}
	}

	/** Listen to error dialog buttons to sign in or contact us */
	private class SignInTipListener(private val code: Int) : OnAlertDialogBtnClickListener {

		override fun onLeftClick() {
			// Only code 40003 leads to login, the same code that added the left button in
			// showErrorDialog.
			if (code == 40003) {
				FragmentNavigator.showLogin()
			}
		}

		override fun onRightClick() {
			// The right button always opens the request list.
			FragmentNavigator.showRequestList()
		}
	}

	/** Listen to switch tip button to switch to real */
	private class SwitchTipListener : OnAlertDialogBtnClickListener {

		override fun onLeftClick() {}

		override fun onRightClick() {
			// The right button switches the session to real; the left, "not now", does nothing.
			AppSession.switchToReal()
		}
	}

	/** Show tip to create pin code for fund operation */
	private class SetPinTipListener : OnAlertDialogBtnClickListener {

		override fun onLeftClick() {}

		override fun onRightClick() {
			// Cryptotradepasswdstate 0 goes straight to the fund password reset screen; any other
			// value goes through verification first.
			if (AppSession.getUser().cryptoTradePasswdState == 0) {
				FragmentNavigator.showResetFundPwd("", true)
			} else {
				FragmentNavigator.showVerify(TradeConstants.SecurityAction.RESET_FUND_PWD)
			}
		}
	}

	/** Show bind ga */
	private class BindGaTipListener : OnAlertDialogBtnClickListener {

		override fun onLeftClick() {}

		override fun onRightClick() {
			// The right button opens the security screen.
			FragmentNavigator.showSecurity()
		}
	}

	/** When show tip delayed to run here */
	private class FingerprintGuideRunnable : Runnable {

		override fun run() {
			// Marked as shown before the dialog appears, so it never shows again even if the app
			// closes while it is open.
			Prefs.putBoolean2("key_fp_showed", true)
			val dialog = AlertDialogView()
			dialog.setTitleText(getText(R.string.fp_guide_title))
			dialog.setContent(getText(R.string.fp_guide_content))
			dialog.show()
			// Touching outside does not close the guide; the user must pick a button.
			dialog.setCanceledOnTouchOutside(false)
			dialog.setListener(FingerprintGuideListener())
		}
	}

	/** Setup or show demo tip when clicking dialog button */
	private class FingerprintGuideListener : OnAlertDialogBtnClickListener {

		override fun onLeftClick() {
			// Declining the guide falls back to the demo bonus tip, as checkFingerprintGuide does
			// when the guide is skipped.
			scheduleDemoTip()
		}

		override fun onRightClick() {
			// Accepting opens the fingerprint dialog in verify mode 4.
			showFingerprintDialog(4)
		}
	}

	/** Click to dismiss to popup window */
	private class DismissPopupClickListener(private val window: PopupWindow) :
		View.OnClickListener {

		override fun onClick(v: View) {
			// Attached to the blank area so a tap outside the buttons closes the picker.
			window.dismiss()
		}
	}

	/** Click to cancel */
	private class CancelPopupClickListener(private val window: PopupWindow) :
		View.OnClickListener {

		override fun onClick(v: View) {
			// Closes the picker from its cancel button with no other action.
			window.dismiss()
		}
	}
}
