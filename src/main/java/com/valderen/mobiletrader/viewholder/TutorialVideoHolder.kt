/*
 * Binds a tutorial video card, with its title and a cover image. The cover's height is set from
 * its width after layout, and only then is the image loaded. A tap opens the video player with the
 * video and its cover picture.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.loadImage
import com.valderen.mobiletrader.network.model.Videos
import com.valderen.mobiletrader.util.FragmentNavigator

class TutorialVideoHolder(itemView: View) : BaseHolder<Videos>(itemView) {
    private lateinit var titleView: TextView
    private lateinit var coverView: ImageView

    override fun initViews() {
        titleView = findViewById(R.id.item_video_title)
        coverView = findViewById(R.id.item_video_cover)
    }

    override fun bindData(entity: Videos, position: Int) {
        val holder = this
        // Size the cover once it is measured, then load the picture
        coverView.post {
            val params = holder.coverView.layoutParams
            // A width of 1080 px gives a height of 1080 / 1.787 = 604 px after truncation.
            params.height = (holder.coverView.measuredWidth / 1.787f).toInt()
            holder.coverView.layoutParams = params
            holder.coverView.loadImage(entity.pic, false, true)
        }
        titleView.text = entity.title
        // A new listener is made on each bind, so the tap uses the entity shown now.
        itemView.setOnClickListener(VideoClickListener(entity))
    }

    /**
     * Holds the bound Videos and passes its video and pic to the player screen.
     */
    class VideoClickListener(private val videos: Videos) : View.OnClickListener {
        override fun onClick(v: View) {
            FragmentNavigator.showVideoPlayer(videos.video, videos.pic)
        }
    }
}
