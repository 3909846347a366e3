/*
 * Builds a share card for a trading position, showing profit percent, side, leverage, prices,
 * referral code and a QR code, then turns it into an image and opens the system share chooser.
 * Callers fill the card with bindPosition or bindValues after construction. When the dialog is
 * shown, it captures the card into shareUri and schedules sendShareIntent three seconds later.
 * Dismissing the dialog removes that pending runnable, and tapping the card sends the intent at
 * once. Because the capture happens on show, binding must come before show() for the data to
 * appear in the image.
 */
package com.valderen.mobiletrader.ui.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.formatStripped
import com.valderen.mobiletrader.common.formatWithSymbol
import com.valderen.mobiletrader.common.AppUiHelper.fromHtml2
import com.valderen.mobiletrader.common.AppUiHelper.getColor
import com.valderen.mobiletrader.common.AppUiHelper.getColorByDirection
import com.valderen.mobiletrader.common.AppUiHelper.getCurrencySymbol
import com.valderen.mobiletrader.common.AppUiHelper.getText
import com.valderen.mobiletrader.common.AppUiHelper.leverageUnit
import com.valderen.mobiletrader.common.AppUiHelper.mainActivity
import com.valderen.mobiletrader.common.AppUiHelper.postDelayed2 as postOnMain
import com.valderen.mobiletrader.common.AppUiHelper.removeCallback as removeOnMain
import com.valderen.mobiletrader.common.AppUiHelper.screenWidth
import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.util.AppUtils

class ShareDialog(
    context: Context = mainActivity,
    theme: Int = R.style.DialogStyle
) : Dialog(context, theme) {
    private lateinit var shareText: TextView
    private lateinit var shareImage: ImageView
    private lateinit var qrCodeView: ImageView
    private lateinit var percentView: TextView
    private lateinit var sideView: RTextView
    private lateinit var leverageView: RTextView
    private lateinit var assetView: TextView
    private lateinit var openView: TextView
    private lateinit var presentView: TextView
    private lateinit var codeView: TextView
    private lateinit var bonusView: TextView

    private var shareUri: Uri? = null
    /**
     * A single Runnable instance is kept so that the exact object that was posted can later be
     * removed.
     */
    private val shareRunnable = Runnable { sendShareIntent() }

    /**
     * Six thresholds split the percent into seven bands, so the index runs from 0 to 6 and matches
     * the seven tip texts and seven images. Any percent below -50 gives 0, and any percent of 200
     * or more gives 6.
     */
    private val profitThresholds: List<Float> = listOf(-50f, 0f, 30f, 80f, 130f, 200f)
    private val tipTexts: List<String> = listOf(
        getText(R.string.share_tip_1),
        getText(R.string.share_tip_2),
        getText(R.string.share_tip_3),
        getText(R.string.share_tip_4),
        getText(R.string.share_tip_5),
        getText(R.string.share_tip_6),
        getText(R.string.share_tip_7)
    )
    private val profitImages: List<Int> = listOf(
        R.drawable.share_profit_m2,
        R.drawable.share_profit_m1,
        R.drawable.share_profit_1,
        R.drawable.share_profit_2,
        R.drawable.share_profit_3,
        R.drawable.share_profit_4,
        R.drawable.share_profit_5
    )

    init {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.view_share, null)

        setContentView(contentView)

        contentView.setOnClickListener {
            sendShareIntent()
        }
        shareText = contentView.findViewById(R.id.share_txt)
        shareImage = contentView.findViewById(R.id.share_img)
        qrCodeView = contentView.findViewById(R.id.share_qr_code)
        percentView = contentView.findViewById(R.id.share_percent)
        sideView = contentView.findViewById(R.id.share_side)
        leverageView = contentView.findViewById(R.id.share_lvg)
        assetView = contentView.findViewById(R.id.share_asset)
        openView = contentView.findViewById(R.id.share_open)
        presentView = contentView.findViewById(R.id.share_present)
        codeView = contentView.findViewById(R.id.share_code)
        // This appends the referral code after the label text that the layout already holds.
        codeView.append(": ${AppSession.startUpConfig?.referralCode}")
        bonusView = contentView.findViewById(R.id.share_bonus)
        bonusView.text = fromHtml2(getText(R.string.share_join))

        // The QR code encodes the share URL and is drawn 44 dp square, converted to pixels.
        qrCodeView.setImageBitmap(AppUtils.createQrCode(AppSession.startUpConfig?.shareUrl, dpToPxInt(44)))

        val dialogParams = window?.attributes
        // The dialog is 85% of the screen width, so a 1080 px screen gives 918 px.
        dialogParams?.width = screenWidth * 85 / 100
        dialogParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = dialogParams

        // capture the dialog as an image and open the share sheet automatically after 3 seconds
        setOnShowListener {
            // The share is posted before the capture, but shareUri is set in this same listener
            // call, so it is ready before the runnable fires.
            postOnMain(shareRunnable, 3000L)
            // The card is captured as it looks at show time, so any bind made after show is not in
            // the shared image.
            val bitmap = AppUtils.captureView(contentView)
            shareUri = AppUtils.saveBitmap(bitmap, "/share/share.jpg")
        }
        setOnDismissListener {
            // Removing the runnable stops the chooser from opening after the user has closed the
            // dialog.
            removeOnMain(shareRunnable)
        }
    }

    private fun sendShareIntent() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        // The image saved on show is attached as the stream, and the chooser lets the user pick a
        // target app.
        intent.putExtra(Intent.EXTRA_STREAM, shareUri)
        context.startActivity(Intent.createChooser(intent, getText(R.string.share)))
    }

    fun bindPosition(position: Position) {
        val symbol = getCurrencySymbol(position.base, position.settle, position.assetName)
        val openPrice = formatWithSymbol(position.executionPrice, position.scale, symbol)
        // A side of 1 shows the current bid as the present price, and any other side shows the
        // ask.
        val presentPrice = formatWithSymbol(
            if (position.tradeSide == 1) position.currBid else position.currAsk,
            position.scale,
            symbol
        )
        // A tradeSide of 1 is passed on as a buy, and every other value as a sell.
        bindValues(position.tradeSide == 1, position.assetFullName, position.grossPercent, openPrice, presentPrice, position.leverage)
    }

    @SuppressLint("SetTextI18n")
    fun bindValues(isBuy: Boolean, name: String, percent: Float, open: String, present: String, leverage: Float) {
        // the first threshold above the percent picks the tip text and image
        var index = 0
        // The count goes up for each threshold the percent reaches and stops at the first one
        // above it. For example, 45 passes -50, 0 and 30, then stops at 80, giving index 3.
        // Exactly 0 is not below 0, so it gives index 2.
        for (threshold in profitThresholds) {
            if (percent < threshold) {
                break
            }
            index++
        }
        shareText.text = tipTexts[index]
        shareImage.setImageResource(profitImages[index])
        // Only a positive percent gets a "+" prefix, and zero is shown unsigned with the
        // non-positive color.
        percentView.text = (if (percent > 0) "+" else "") + percent.formatFloat()
        percentView.setTextColor(getColorByDirection(percent > 0))
        sideView.text = getText(if (isBuy) R.string.share_buy else R.string.share_sell)
        leverageView.text = leverage.formatStripped() + leverageUnit
        // Both fill colors follow the sign of the percent, not whether the trade is a buy or a
        // sell.
        sideView.setFillColor(getColor(if (percent > 0) R.color.greenAlpha else R.color.redAlpha))
        leverageView.setFillColor(getColor(if (percent > 0) R.color.greenAlpha else R.color.redAlpha))
        assetView.text = name
        openView.text = open
        presentView.text = present
    }
}
