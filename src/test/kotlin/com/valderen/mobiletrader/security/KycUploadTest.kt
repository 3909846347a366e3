package com.valderen.mobiletrader.security

import android.content.Intent
import android.view.View
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.security.Steps.answerPermission
import com.valderen.mobiletrader.security.Steps.back
import com.valderen.mobiletrader.security.Steps.choosePhoto
import com.valderen.mobiletrader.security.Steps.kyc
import com.valderen.mobiletrader.security.Steps.outsideApp
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.security.Steps.toastShows
import com.valderen.mobiletrader.security.Steps.view
import com.valderen.mobiletrader.ui.fragment.IDProofFragment
import com.valderen.mobiletrader.ui.fragment.IDUploadFragment
import com.valderen.mobiletrader.ui.fragment.VerifyProgressFragment
import com.valderen.mobiletrader.util.FragmentUtil
import com.valderen.mobiletrader.wallet.ShadowPickedImageDecoder
import com.valderen.mobiletrader.wallet.WalletSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * The ID and proof-of-address pages: the rows open them in turn; the photo picker asks for the storage permission,
 * then the gallery. The ID goes through the page's requests; the proof of address through its page (the picked
 * photo's preview reads the file with WalletSteps' image decoder). On the project's 360 dp screen: on Robolectric's
 * default 320x470 dp one the address page's Confirm falls below the screen, which does not scroll.
 */
@Config(shadows = [ShadowPickedImageDecoder::class], qualifiers = "w360dp-h640dp")
class KycUploadTest : AppTest() {
    @Test
    fun idThenAddressPagesAskForAPhoto() {
        val email = Steps.signedInAtSettings()
        Steps.bindPhone()
        Steps.submitProfile()
        Steps.idPage()
        tap(R.id.passport_upload_id)
        page<IDUploadFragment>()
        assertFalse(view<View>(R.id.upload_confirm).isEnabled)
        choosePhoto(R.id.upload_go, R.id.select_photo)
        answerPermission(true)
        outsideApp(Intent.ACTION_PICK)
        // The ID card's sides go out together. After a submission that fails, a new front goes out in place of the
        // one sent before.
        WalletSteps.pickPhoto(R.id.upload_go)
        WalletSteps.pickPhoto(R.id.upload_go2)
        AppLaunch.failing("/rest/v1/kycUpload") {
            tap(R.id.upload_confirm)
            assertTrue(toastShows(Steps.string(R.string.try_again_later)))
        }
        val user = AppLaunch.server!!.store.userByEmail(email)!!
        val tried = synchronized(AppLaunch.server!!.store) { user.uploads.keys.toSet() }
        WalletSteps.pickPhoto(R.id.upload_go)
        tap(R.id.upload_confirm)
        assertTrue(toastShows(Steps.string(R.string.upload_succ)))
        assertFalse(synchronized(AppLaunch.server!!.store) { user.kycDocs["ID"]!![0] } in tried)

        // Once the ID passes review, the progress page opens the address step.
        Steps.uploadId()
        assertEquals(1, kyc().ID)
        AppLaunch.runUntil(6_000)
        while (FragmentUtil.top !is VerifyProgressFragment) back()
        assertTrue(AppLaunch.runUntil(10_000) { view<View>(R.id.progressAddress).isEnabled })
        tap(R.id.progressAddress)
        page<IDProofFragment>()
        tap(R.id.proof_upload)
        page<IDUploadFragment>()
        // The proof of address picked from the gallery and sent: its pages close, and the progress page shows the
        // address step under review.
        WalletSteps.pickPhoto(R.id.upload_go)
        assertTrue(AppLaunch.runUntil(5_000) { view<View>(R.id.upload_confirm).isEnabled })
        // A photo or a submission that fails says so.
        for (path in listOf("/rest/v1/uploadImage", "/rest/v1/kycUpload")) AppLaunch.failing(path) {
            tap(R.id.upload_confirm)
            assertTrue(path, toastShows(Steps.string(R.string.try_again_later)))
        }
        tap(R.id.upload_confirm)
        assertTrue(toastShows(Steps.string(R.string.upload_succ)))
        page<VerifyProgressFragment>()
        assertTrue(AppLaunch.runUntil(10_000) { !view<View>(R.id.progressAddress).isEnabled })
        assertEquals(1, kyc().address)
    }
}
