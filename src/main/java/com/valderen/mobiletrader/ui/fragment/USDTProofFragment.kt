/*
 * Collects a photo of the payment as proof, then confirms the deposit and uploads the photo. A
 * camera or gallery image goes through a crop step that writes one fixed cache file; only after
 * the crop returns is photo set and the preview shown. The confirm button is enabled only while
 * the preview is visible and photo has a path. Confirming first requests a sub-address from the
 * server; the upload needs it, and a successful upload opens the done screen. Permission results
 * arrive as PermissionGrant events and resume the matching picker.
 */
package com.valderen.mobiletrader.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.PermissionGrant
import com.valderen.mobiletrader.event.ReloadEvent
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener
import com.valderen.mobiletrader.network.result.DepositConfirmResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.UploadProofResult
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.AlertDialogView
import com.valderen.mobiletrader.ui.widget.ProofSampleDialog
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import kotlinx.android.synthetic.main.fragment_usdt_proof.*
import java.io.File

class USDTProofFragment(
    private val tokenId: String,
    private val chainType: String,
    private val address: String,
    private val amount: String
) : BackNavFragment(), View.OnClickListener {

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_usdt_proof, null)
    }

    /**
     * These codes let onActivityResult tell which launched activity has returned.
     */
    private val cameraRequestCode: Int = 101
    private val galleryRequestCode: Int = 102
    private val cropRequestCode: Int = 103

    /**
     * Set only when a crop returns. Deleting the preview does not clear it, which is why
     * updateConfirmButton also checks that the preview is visible.
     */
    private var photo: File? = null
    /**
     * maxWidth is a pixel cap on the upload area; the two ratio values give its 3:2 shape and are
     * also the crop aspect ratio.
     */
    private var maxWidth = 1080
    private var ratioWidth = 3
    private var ratioHeight = 2

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results change nothing, not even the button state.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == cameraRequestCode || requestCode == galleryRequestCode) {//拍照或者相册
            // uri points to the fixed proof file and is always the crop output. From the camera
            // the same uri is also the crop source; from the gallery the source is the Intent's
            // data URI, and a missing one stops here.
            var uri = Uri.fromFile(File(AppUiHelper.getCacheDirectory(), getProofFileName()))
            val tmp = if (requestCode == cameraRequestCode) uri else data?.data
            tmp ?: return
            AppUtils.instance.startCrop(
                this,
                tmp,
                uri,
                ratioWidth,
                ratioHeight,
                cropRequestCode
            )
        } else if (requestCode == cropRequestCode) {
            photo = File(AppUiHelper.getCacheDirectory(), getProofFileName())
            photo?.let {
                if (it.exists()) {
                    // A file of 100 bytes or less is not shown, and the preview stays as it was.
                    if (it.length() > 100) {
                        show(upload_img)
                        show(upload_img_reset)
                        upload_img.setImageURI(Uri.fromFile(it))
                    }
                }
            }
        }
        // Runs after every OK result, including the camera or gallery step before the crop.
        updateConfirmButton()
    }


    private fun pickFromGallery() {
        AppUtils.instance.pickImage(this, galleryRequestCode)
    }

    private fun pickFromCamera() {
        AppUtils.instance.startCameraCapture(
            this@USDTProofFragment,
            getProofFileName(),
            cameraRequestCode
        )
    }


    private fun initViews() {

        upload_go.setOnClick(this)
        deposit_sample.setOnClick(this)
        upload_img_reset.setOnClick(this)
        deposit_confirm.setOnClick(this)
        upload_img.setOnClick(this)
        // post waits until the view is laid out, so its layoutParams exist when they are resized.
        upload_go.post {
            adjustUploadSize(this)
        }
    }

    override fun onClick(v: View?) {
        val key = USDTProofFragment::class.java.simpleName
        if (AppUiHelper.isThrottled(key)) return
        v ?: return
        when (v.id) {
            R.id.upload_go, R.id.upload_go2 -> {
                AppUtils.instance.showPhotoPicker(this)
            }
            R.id.deposit_sample -> {
                ProofSampleDialog().show()
            }
            R.id.upload_img_reset -> {
                AlertDialogView().apply {
                    setContent(AppUiHelper.getText(R.string.del_pic))
                    show()
                    setListener(object : OnAlertDialogBtnClickListener {
                        override fun onLeftClick() {}

                        // Hides the preview without deleting the file or clearing photo; the
                        // hidden preview is what disables confirm.
                        override fun onRightClick() {
                            this@USDTProofFragment.upload_img.setImageURI(null)
                            hide(this@USDTProofFragment.upload_img)
                            hide(this@USDTProofFragment.upload_img_reset)
                            updateConfirmButton()
                        }
                    })
                }
            }
            R.id.deposit_confirm -> {
                submitDeposit()
            }
            R.id.select_camera -> {
                pickFromCamera()
            }
            R.id.select_photo -> {
                pickFromGallery()
            }
        }
    }

    /**
     * The first of two calls in a row: the server returns a sub-address, which uploadProof then
     * needs.
     */
    private fun submitDeposit() {
        AppUiHelper.showLoadingDialog(false)
        DepositConfirmResult.getResponse(
            tokenId,
            amount,
            chainType,
            address,
            object : MexCallBack {
                override fun onFailure(e: Exception) {
                    AppUiHelper.showShortToast(R.string.try_again_later)

                }

                override fun onResponse(response: Response) {
                    // If handleResponse returns false, or the reply is another type, the flow
                    // stops without uploading.
                    if (!AppUiHelper.handleResponse(response, hostActivity())) return
                    if (response !is DepositConfirmResult) return

                    val subAddress = response.data
                    // A reply without a sub-address is handled like a network failure, with the
                    // same retry toast.
                    if (subAddress == null) {
                        onFailure(Exception())
                        return
                    }
                    uploadProof(subAddress)
                }
            })

    }


    private fun updateConfirmButton() {
        // For example, a visible preview with photo set enables the button; a hidden preview
        // disables it even when photo is still set.
        deposit_confirm.isEnabled =
            if (upload_img.visibility == View.VISIBLE) photo?.path != null else false
    }

    private fun uploadProof(subAddress: String) {
        val path = photo?.path
        // With no photo the upload cannot go ahead, so confirm is disabled instead.
        if (path == null) {
            deposit_confirm.isEnabled = false
            return
        }
        AppUiHelper.showLoadingDialog(false)
        // compressImage gets the same path that the upload then reads.
        AppUtils.instance.compressImage(path)
        UploadProofResult.getResponse(
            path,
            subAddress,
            object : MexCallBack {
                override fun onFailure(e: Exception) {
                    AppUiHelper.showShortToast(R.string.try_again_later)
                }

                override fun onResponse(response: Response) {
                    if (!AppUiHelper.handleResponse(response, hostActivity())) return
                    if (response !is UploadProofResult) return

                    // Opens the done screen only after a successful upload, passing the token and
                    // amount.
                    FragmentNavigator.instance.showDwDone(true, tokenId, amount)
                }
            })
    }

    /**
     * Sets the upload area's size from the screen width. Example: a 720px screen at density 3 has
     * 12dp = 36px, so width is 720 - 72 = 648 and height is 648 * 2 / 3 = 432. A 1440px screen
     * exceeds maxWidth, so the area is 1080 by 720 with no margin.
     */
    private fun adjustUploadSize(activity: USDTProofFragment) {
        val tvSampleLl = activity.upload_go
        val lp = tvSampleLl.layoutParams as RelativeLayout.LayoutParams
        var s = AppUiHelper.screenWidth

        // Narrow screens use the full width minus a 12dp margin on each side
        val availableWidth = if (s > maxWidth) maxWidth else AppUiHelper.screenWidth - (AppUiHelper.dpToPxInt(12) * 2)
        lp.width = availableWidth
        lp.height = availableWidth * ratioHeight / ratioWidth

        // 设置调整后的LayoutParams
        tvSampleLl.layoutParams = lp
    }

    fun getAmount() = amount
    fun getTokenId() = tokenId

    /**
     * A fixed name, so each capture or crop overwrites the previous proof file.
     */
    private fun getProofFileName() = "tmp_proof.jpg"

    override fun onEvent(any: Any?) {
        when (any) {
            is ReloadEvent -> {
                loadWhenVisible()
            }
            is PermissionGrant -> {
                // A camera grant resumes capture and a storage grant resumes the gallery pick;
                // either denial shows the same explanatory dialog.
                if (any.permission == Manifest.permission.CAMERA) {
                    if (any.isGranted) {
                        pickFromCamera()
                    } else {
                        showPermissionDialog(AppUiHelper.permissionDeniedTip())
                    }
                } else if (any.permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    if (any.isGranted) {
                        pickFromGallery()
                    } else {
                        showPermissionDialog(AppUiHelper.permissionDeniedTip())
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.deposit))
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
