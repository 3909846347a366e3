/*
 * Runs the upload of identity images for one of three cases chosen by uploadType: type 1 takes one
 * image, type 2 takes an ID card front and back, and type 3 takes one address-proof image cropped
 * at 4:5. Each pick goes from the photo picker to the camera or gallery, then to a crop step that
 * writes into a fixed temp file in the cache directory, and then to a preview. The preview's
 * visibility decides whether confirm is enabled. Confirm uploads each image to get a server key
 * and then sends the keys in a KycUploadRequest. On success it posts a RefreshEvent.
 */
package com.valderen.mobiletrader.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.request.KycUploadRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.PermissionGrant
import com.valderen.mobiletrader.event.RefreshEvent
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.UploadImageResult
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.AlertDialogView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

import java.io.File

class IDUploadFragment(val uploadType: Int) : BaseFragment(), View.OnClickListener {

    /**
     * Server key returned for the uploaded front image. While it is null or empty, confirm in type
     * 2 still uploads the front first.
     */
    private var frontUrl: String? = null
    private var backUrl: String? = null
    /**
     * Crop output for the first slot; it is set on every crop result, even when the file turns out
     * too small to preview.
     */
    private var photoFile: File? = null
    private var backPhotoFile: File? = null
    /**
     * Tells which slot the current pick fills; getTempFileName and the crop result both read it,
     * so it must be set before the picker opens.
     */
    private var backSide: Boolean = false
    private val backEnabled = true

    /**
     * Request codes that let onActivityResult tell the camera, gallery and crop results apart.
     */
    private val cameraRequestCode = 101
    private val galleryRequestCode = 102
    private val cropRequestCode = 103
    /**
     * Crop and box ratio, width to height; onViewCreated switches type 3 to 4:5 before the layout
     * pass and any crop use it.
     */
    private var aspectWidth = 3
    private var aspectHeight = 2
    private val maxWidth = 1080

    /**
     * Permission results coming back as events reopen the source that needed them: camera for
     * CAMERA, gallery for WRITE_EXTERNAL_STORAGE, and a tip dialog when either is denied.
     */
    override fun onEvent(model: Any?) {
        when (model) {
            is PermissionGrant -> {
                if (model.permission == Manifest.permission.CAMERA) {
                    if (model.isGranted()) {
                        openCamera()
                    } else {
                        showPermissionDialog(AppUiHelper.permissionDeniedTip())
                    }
                } else if (model.permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    if (model.isGranted()) {
                        openGallery()
                    } else {
                        showPermissionDialog(AppUiHelper.permissionDeniedTip())
                    }
                }
            }

            is RefreshEvent -> loadWhenVisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A type outside 1..3 has no temp file name or request type, so the page is left through
        // requestPage, the same call the back button makes.
        if (uploadType !in 1..3) {
            AppUiHelper.showToast("Upload parameters wrong!")
            requestPage()
            return
        }
        // Only type 2 reveals the second picker box, for the back of the card.
        if (uploadType == 2) {
            findViewById<TextView>(ViewIds.uploadTitle).text = AppUiHelper.getString(R.string.upload_id_card)
            findViewById<TextView>(ViewIds.uploadLabel).text = AppUiHelper.getString(R.string.front_id_card)
            show(findViewById<RelativeLayout>(ViewIds.uploadGo2))
        } else if (uploadType == 3) {
            aspectWidth = 4
            aspectHeight = 5
            findViewById<TextView>(ViewIds.uploadTitle).text = AppUiHelper.getString(R.string.upload_proof)
            findViewById<TextView>(ViewIds.uploadLabel).text = AppUiHelper.getString(R.string.addr_proof_doc)
        }
        val fragmentUploadBack = findViewById<ImageView>(ViewIds.uploadBack)
        applyTopMargin(fragmentUploadBack)
        fragmentUploadBack.setOnClick(this)
        val fragmentUploadGo = findViewById<RelativeLayout>(ViewIds.uploadGo)
        fragmentUploadGo.setOnClick(this)
        val fragmentUploadImgReset = findViewById<ImageView>(ViewIds.uploadImgReset)
        fragmentUploadImgReset.setOnClick(this)
        val fragmentUploadGo2 = findViewById<RelativeLayout>(ViewIds.uploadGo2)
        fragmentUploadGo2.setOnClick(this)
        val fragmentUploadImg2Reset = findViewById<ImageView>(ViewIds.uploadImg2Reset)
        fragmentUploadImg2Reset.setOnClick(this)
        val fragmentUploadConfirm = findViewById<TextView>(ViewIds.uploadConfirm)
        fragmentUploadConfirm.setOnClick(this)
        val fragmentUploadImg = findViewById<ImageView>(ViewIds.uploadImg)
        fragmentUploadImg.setOnClick(this)
        val fragmentUploadImg2 = findViewById<ImageView>(ViewIds.uploadImg2)
        fragmentUploadImg2.setOnClick(this)

        // Posted to the view's queue so the sizing runs after onViewCreated returns and the aspect
        // ratio set above is already in place.
        fragmentUploadGo.post { adjustImageLayout() }
    }

    //<editor-fold desc="onClick">
    override fun onClick(view: View?) {
        // Taps that come too close together are dropped, using the class name as the throttle key.
        if (AppUiHelper.isThrottled(IDUploadFragment::class.java.simpleName)) {
            return
        }
        when (view?.id) {
            R.id.upload_back -> requestPage()
            R.id.upload_go, R.id.upload_go2 -> {
                // The picker's choice arrives later as select_photo or select_camera, so the slot
                // is remembered here.
                backSide = (view?.id == R.id.upload_go2)
                AppUtils.instance.showPhotoPicker(this@IDUploadFragment)
            }
            R.id.select_photo -> openGallery()
            R.id.select_camera -> openCamera()
            R.id.upload_img_reset -> {
                val dialog = AlertDialogView()
                dialog.setContent(AppUiHelper.getString(R.string.del_pic))
                dialog.show()
                dialog.setListener(object : OnAlertDialogBtnClickListener {

                    override fun onLeftClick() {}

                    // Hiding the preview is what marks the slot empty; updateConfirmEnabled reads
                    // visibility, not the stored file.
                    override fun onRightClick() {
                        findViewById<ImageView>(ViewIds.uploadImg).setImageURI(null)
                        hide(findViewById<ImageView>(ViewIds.uploadImg))
                        hide(findViewById<ImageView>(ViewIds.uploadImgReset))
                        updateConfirmEnabled()
                    }
                })
            }
            R.id.upload_img2_reset -> {
                val dialog = AlertDialogView()
                dialog.setContent(AppUiHelper.getString(R.string.del_pic))
                dialog.show()
                dialog.setListener(object : OnAlertDialogBtnClickListener {

                    override fun onLeftClick() {}

                    override fun onRightClick() {
                        findViewById<ImageView>(ViewIds.uploadImg2).setImageURI(null)
                        hide(findViewById<ImageView>(ViewIds.uploadImg2))
                        hide(findViewById<ImageView>(ViewIds.uploadImg2Reset))
                        updateConfirmEnabled()
                    }
                })
            }
            R.id.upload_confirm -> {
                uploadSelectedImage()
            }
        }
    }
    //</editor-fold>

    private fun getTempFileName() = when (uploadType) {
        1 -> "tmp_passport.jpg"
        2 -> if (backSide) {
            "tmp_id_back.jpg"
        } else {
            "tmp_id_front.jpg"
        }
        3 -> "tmp_address.jpg"
        else -> ""
    }

    private fun openGallery() {
        AppUtils.instance.pickImage(this, galleryRequestCode)
    }

    private fun openCamera() {
        AppUtils.instance.startCameraCapture(this, getTempFileName(), cameraRequestCode)
    }

    /**
     * Sizes both picker boxes to the screen: the width is 1080 px, or the screen width minus 12dp
     * on each side when the screen is no wider than 1080, and the height follows the aspect ratio.
     */
    private fun adjustImageLayout() {
        val fragmentUploadGo = findViewById<RelativeLayout>(ViewIds.uploadGo)
        val layoutParams = fragmentUploadGo.layoutParams as RelativeLayout.LayoutParams

        // Example: screenWidth = 1000 and 12dp = 36px gives width 1000 - 72 = 928. At 3:2
        // that gives height 928 * 2 / 3 = 618.
        var width = maxWidth
        if (AppUiHelper.screenWidth <= maxWidth) {
            width = AppUiHelper.screenWidth - AppUiHelper.dpToPxInt(12) * 2
        }
        layoutParams.width = width
        val height = width * aspectHeight / aspectWidth
        layoutParams.height = height
        // Type 2 stacks two boxes. For example, height 618 on a 1400 px screen gives 1236 / 1400 =
        // 0.88 > 0.63, so the height becomes 420 and the width 420 * 3 / 2 = 630.
        if (uploadType == 2) {
            if (height * 2f / AppUiHelper.getScreenHeight() > 0.63) {
                layoutParams.height = (AppUiHelper.getScreenHeight() * 0.3).toInt()
                layoutParams.width = layoutParams.height * aspectWidth / aspectHeight
            }
        } else if (uploadType == 3) {
            // Example: width 928 at 4:5 gives height 1160. On a 1600 px screen, 1160 / 1600 =
            // 0.725 > 0.65, so the height becomes 1040 and the width 1040 * 4 / 5 = 832.
            if (height.toFloat() / AppUiHelper.getScreenHeight() > 0.65) {
                layoutParams.height = (AppUiHelper.getScreenHeight() * 0.65).toInt()
                layoutParams.width = layoutParams.height * aspectWidth / aspectHeight
            }
        }
        fragmentUploadGo.layoutParams = layoutParams

        val fragmentUploadGo2 = findViewById<RelativeLayout>(ViewIds.uploadGo2)
        val layoutParams1 = fragmentUploadGo2.layoutParams as RelativeLayout.LayoutParams
        // The second box copies the first one's final size, so front and back previews match.
        layoutParams1.width = layoutParams.width
        layoutParams1.height = layoutParams.height
        fragmentUploadGo2.layoutParams = layoutParams1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed step returns before updateConfirmEnabled, which leaves the current
        // previews and confirm state as they were.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == cameraRequestCode || requestCode == galleryRequestCode) {
            val tempFile = File(AppUiHelper.getCacheDirectory(), getTempFileName())
            val localUri = Uri.fromFile(tempFile)
            // A camera shot is cropped from localUri, the file named by getTempFileName, which is
            // also the name handed to startCameraCapture. A gallery pick is cropped from the
            // returned content URI. Both crops write to localUri, and a missing gallery URI stops
            // here.
            val uri = (if (requestCode == cameraRequestCode) localUri else data?.data) ?: return
            AppUtils.instance.startCrop(this@IDUploadFragment, uri, localUri, aspectWidth, aspectHeight, cropRequestCode)

        } else if (requestCode == cropRequestCode) {
            if (!backSide) {
                val file = File(AppUiHelper.getCacheDirectory(), getTempFileName())
                photoFile = file
                // A new front is uploaded again, not replaced by the key of an earlier try.
                frontUrl = null
                // A file of 100 bytes or less is treated as a failed crop, so no preview is shown
                // and confirm stays off for that slot.
                if (file.exists() && file.length() > 100) {
                    show(findViewById<ImageView>(ViewIds.uploadImg))
                    show(findViewById<ImageView>(ViewIds.uploadImgReset))
                    findViewById<ImageView>(ViewIds.uploadImg).setImageURI(Uri.fromFile(file))
                }
            } else {
                val file = File(AppUiHelper.getCacheDirectory(), getTempFileName())
                backPhotoFile = file
                if (file.exists() && file.length() > 100) {
                    show(findViewById<ImageView>(ViewIds.uploadImg2))
                    show(findViewById<ImageView>(ViewIds.uploadImg2Reset))
                    findViewById<ImageView>(ViewIds.uploadImg2).setImageURI(Uri.fromFile(file))
                }
            }
        }
        updateConfirmEnabled()
    }

    /**
     * Uploads one image per call. Type 2 calls it twice: first with the front, then again from the
     * upload callback with the back once frontUrl holds the front key.
     */
    private fun uploadSelectedImage() {
        val path = when (uploadType) {
            1, 3 -> photoFile?.path
            2 -> if (frontUrl.isNullOrEmpty()) {
                photoFile?.path
            } else {
                backPhotoFile?.path
            }
            else -> null
        }
        // Nothing to send for this step, so confirm is switched off. In type 2 with the back
        // missing, frontUrl is kept, so a later confirm uploads only the back.
        if (path.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.uploadConfirm).isEnabled = false
            return
        }
        AppUiHelper.showLoadingDialog(false)
        // The same path is compressed and then uploaded.
        AppUtils.instance.compressImage(path)
        UploadImageResult.getResponse(path, object : MexCallBack {

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }

            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, getHostContext())) {
                    return
                }
                if (response !is UploadImageResult) {
                    return
                }
                // A response without a key ends the flow silently, with no request sent.
                val key = response.data ?: return

                when (uploadType) {
                    1 -> submitUploadRequest(1, key, "")
                    2 -> if (frontUrl.isNullOrEmpty()) {
                        // front side stored, continue with the back side
                        frontUrl = key
                        uploadSelectedImage()
                    } else {
                        backUrl = key
                        // Both keys are set at this point, so the non-null assertions hold.
                        submitUploadRequest(1, frontUrl!!, backUrl!!)
                    }
                    3 -> submitUploadRequest(2, key, "")
                }
            }
        })
    }

    /**
     * Sends the image keys as a KycUploadRequest of the given type: 1 for types 1 and 2, 2 for the
     * address proof. An empty imgBack is used for single-image cases.
     */
    private fun submitUploadRequest(type: Int, imgFront: String, imgBack: String) {
        AppUiHelper.showLoading()
        KycUploadRequest(type, imgFront, imgBack).fetch(object : MexCallBack {

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }

            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, getHostContext())) {
                    return
                }
                AppUiHelper.showShortToast(R.string.upload_succ)
                if (uploadType != 3) {
                    // After an identity upload, the ID-proof page from FragmentNavigator opens
                    // next unless the session's address progress is 1 or 2. A null progress also
                    // leads to that page.
                    val canUpload = AppSession.instance.verifyProgress?.address in 1..2
                    if (!canUpload) {
                        FragmentNavigator.instance.showIdProof()
                    }
                }
                AppUiHelper.postEvent(RefreshEvent())
            }
        })
    }
    /**
     * Enables confirm when every slot that the type needs has a visible preview: one slot for
     * types 1 and 3, and both for type 2.
     */
    private fun updateConfirmEnabled() {
        val view = findViewById<TextView>(ViewIds.uploadConfirm)
        val front = findViewById<ImageView>(ViewIds.uploadImg).visibility == View.VISIBLE
        when (uploadType) {
            1, 3 -> view.isEnabled = front
            2 -> view.isEnabled = front && findViewById<ImageView>(ViewIds.uploadImg2).visibility == View.VISIBLE
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflater = inflater.inflate(R.layout.fragment_id_upload, container, false)
        return inflater
    }

    override fun isImmersive(): Boolean {
        return backEnabled
    }
}
