package com.valderen.mobiletrader.security

import android.view.View
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.security.Steps.answerPermission
import com.valderen.mobiletrader.security.Steps.back
import com.valderen.mobiletrader.security.Steps.cameraTakesPhoto
import com.valderen.mobiletrader.security.Steps.choosePhoto
import com.valderen.mobiletrader.security.Steps.galleryReturnsPhoto
import com.valderen.mobiletrader.security.Steps.kyc
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.string
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.security.Steps.toastShows
import com.valderen.mobiletrader.security.Steps.view
import com.valderen.mobiletrader.ui.fragment.IDPassportFragment
import com.valderen.mobiletrader.ui.fragment.IDProofFragment
import com.valderen.mobiletrader.ui.fragment.IDUploadFragment
import com.valderen.mobiletrader.ui.fragment.VerifyProgressFragment
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The ID card (both sides, from the gallery) and the proof of address (from the camera): picker, permission,
 * crop, upload, each step then under review; the ID step leads on to the address step.
 */
class KycUploadTest : AppTest() {
    @Test
    fun idCardAndAddressProofAreUploaded() {
        Steps.signedInAtSettings()
        Steps.bindPhone()
        Steps.submitProfile()
        tap(R.id.settingsVerify)
        page<VerifyProgressFragment>()
        assertTrue(AppLaunch.runUntil(10_000) { view<View>(R.id.progressPassport).isEnabled })
        tap(R.id.progressPassport)
        page<IDPassportFragment>()
        tap(R.id.passport_upload_id)
        page<IDUploadFragment>()
        // Front: the gallery needs the storage permission first; Confirm waits for the back too.
        choosePhoto(R.id.upload_go, R.id.select_photo)
        answerPermission(true)
        galleryReturnsPhoto()
        assertEquals(View.VISIBLE, view<View>(R.id.upload_img).visibility)
        assertFalse(view<View>(R.id.upload_confirm).isEnabled)
        choosePhoto(R.id.upload_go2, R.id.select_photo)
        galleryReturnsPhoto()
        assertTrue(view<View>(R.id.upload_confirm).isEnabled)
        tap(R.id.upload_confirm)
        assertTrue(toastShows(string(R.string.upload_succ)))
        page<IDProofFragment>()
        assertEquals(1, kyc().ID)

        // Once the ID passes review, the progress page opens the address step.
        AppLaunch.runUntil(6_000)
        while (FragmentUtil.top !is VerifyProgressFragment) back()
        assertTrue(AppLaunch.runUntil(10_000) { view<View>(R.id.progressAddress).isEnabled })
        tap(R.id.progressAddress)
        page<IDProofFragment>()
        tap(R.id.proof_upload)
        page<IDUploadFragment>()
        choosePhoto(R.id.upload_go, R.id.select_camera)
        answerPermission(true)
        cameraTakesPhoto()
        tap(R.id.upload_confirm)
        assertTrue(toastShows(string(R.string.upload_succ)))
        page<IDProofFragment>()
        assertEquals(1, kyc().address)

        // An upload page of no known kind closes at once.
        FragmentNavigator.showIdUpload(4)
        assertTrue(toastShows("Upload parameters wrong!"))
        page<IDProofFragment>()
    }
}
