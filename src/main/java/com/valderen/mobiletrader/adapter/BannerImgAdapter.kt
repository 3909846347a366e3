/*
 * Shows banner slides that are each described by a string. A string that resolves to a resource id
 * is drawn from the app's resources, and any other string is loaded as an image source. Every
 * slide reports its string and position to the given banner listener when tapped.
 */
package com.valderen.mobiletrader.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.getResourceId
import com.valderen.mobiletrader.common.loadImage
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.listener.OnBannerListener

class BannerImgAdapter(imageUrls: List<String>, val listener: OnBannerListener<String>) : BannerAdapter<String, BannerImgAdapter.ImageHolder>(imageUrls) {

    override fun onCreateHolder(group: ViewGroup, viewType: Int): ImageHolder {
        // The view is built on the main activity's context, not on the parent's.
        val imageView = ImageView(AppUiHelper.getMainActivity())
        // -1 is MATCH_PARENT in both directions, so each slide fills the banner.
        imageView.layoutParams = ViewGroup.LayoutParams(-1, -1)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.adjustViewBounds = true
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: String, position: Int, size: Int) {
        // A resource id above zero means the string names a bundled drawable, and anything else
        // goes to loadImage with placeholder 0.
        if(data.getResourceId() > 0){
            holder.imageView.setImageResource(data.getResourceId())
        }else{
            holder.imageView.loadImage(data, placeholder = 0)
        }
        holder.imageView.setOnClickListener { listener.OnBannerClick(data, position) }
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view as ImageView
    }

}
