/*
 * Shows a carousel of banner images, each loaded with Picasso and rounded, and reports taps on a
 * banner to the listener given at construction. The carousel base class holds the items list that
 * binding reads by position. A caller may fix the banner size with setBannerSize before rows bind;
 * until then each image keeps the size from its layout.
 */
package ru.torletor.lentochka.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.BannerMain
import ru.torletor.lentochka.view.CarouselAdapter
import ru.torletor.lentochka.view.RoundedCornersTransformation

class BannerAdapter(
    private val onBannerClickListener: OnBannerClickListener
) : CarouselAdapter<BannerMain>() {
    val picasso = Picasso.get()
    /**
     * Zero means no size is set; both width and height must be positive for binding to override
     * the image's layout params.
     */
    private var bannerWidth: Int = 0
    private var bannerHeight: Int = 0


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false)
        return BannerViewHolder(v)
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bannerImage: AppCompatImageView = itemView.findViewById(R.id.ivBanner)

    }

    fun setBannerSize(width: Int, height: Int) {
        bannerHeight = height
        bannerWidth = width
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates BannerViewHolder.
        val bannerViewHolder = viewHolder as BannerViewHolder
        if (bannerWidth > 0 && bannerHeight > 0) {
            val params = bannerViewHolder.bannerImage.layoutParams
            params?.width = bannerWidth
            params?.height = bannerHeight
            bannerViewHolder.bannerImage.layoutParams = params
        }
        val item = items[position]
        // The listener captures this row's item, so a recycled view gets a fresh listener for its
        // new banner on every bind.
        bannerViewHolder.itemView.setOnClickListener { onBannerClickListener.onBannerClick(item) }
        picasso
            .load(item.image)
            .transform(RoundedCornersTransformation(8, 0))
            .placeholder(R.drawable.placeholder_good_photo)
            .into(bannerViewHolder.bannerImage)
    }

    interface OnBannerClickListener {
        fun onBannerClick(bannerMain: BannerMain)
    }
}
