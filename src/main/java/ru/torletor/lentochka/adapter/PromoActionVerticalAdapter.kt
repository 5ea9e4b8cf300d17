/*
 * Shows promotions as a vertical list of rounded banners with remaining-time and period captions,
 * and passes a tapped banner to an optional listener. Each bind sizes the image container, loads
 * the promo image through the injected Picasso instance, and fills the captions only from the load
 * callback, on success or on error. When setBannerSize has been given a positive width, new rows
 * take the banner width and the banner height plus 33 dp for the captions, so it must be called
 * before rows are created to affect them. Density scaling falls back to 1 when display metrics are
 * unavailable.
 */
package ru.torletor.lentochka.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.PromoactionList
import ru.torletor.lentochka.view.RoundedCornersTransformation
import timber.log.Timber

class PromoActionVerticalAdapter(private val mContext: Context,
                                 private val items: List<PromoactionList.Promoaction>?,
                                 private val listener: OnActionClickListener?,
                                 private val imageLoader: Picasso = Picasso.get(),
                                 val displayMetrics: DisplayMetrics? = mContext.resources?.displayMetrics) :
    RecyclerView.Adapter<PromoActionVerticalAdapter.ActionViewHolder>() {
    /**
     * A zero width leaves the inflated row at its layout size; binding also needs a positive
     * height before it resizes the image container.
     */
    private var bannerWidth: Int = 0
    private var bannerHeight: Int = 0

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PromoActionVerticalAdapter.ActionViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_promo_action_vertical, viewGroup, false)
        if (bannerWidth > 0) {
            val params = view.layoutParams
            params.width = bannerWidth
            // Density is applied before rounding: at 2.75 the extra height is 33 * 2.75 = 90 px.
            params.height = bannerHeight + (33 * (displayMetrics?.density
                ?: 1f)).toInt()
            view.layoutParams = params
        }
        return ActionViewHolder(view)
    }

    fun setBannerSize(width: Int, height: Int) {
        bannerHeight = height
        bannerWidth = width
    }

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        items?.let {
            // Width and height both need to be positive; otherwise the container keeps whatever
            // params the layout or an earlier bind left.
            if (bannerWidth > 0 && bannerHeight > 0) {
                val params = holder.imageContainer.layoutParams
                params.width = bannerWidth
                params.height = bannerHeight
                holder.imageContainer.layoutParams = params
            }

            val promoAction = items[position]
            // The corner radius is 8 dp converted to pixels, for example 16 px at density 2.
            val transformation = RoundedCornersTransformation((8 * (displayMetrics?.density ?: 1f)).toInt(), 0)
            imageLoader
                .load(if (TextUtils.isEmpty(promoAction.Image)) promoAction.BannerImage else promoAction.Image)
                .transform(transformation)
                .into(holder.imageActionBanner, object : Callback {
                    override fun onSuccess() {
                        // Texts are set after every load; the background is cleared only after a
                        // successful load.
                        setTexts(holder, promoAction)
                        holder.imageContainer.background = null
                    }

                    override fun onError(ex: Exception) {
                        Timber.e(ex)
                        setTexts(holder, promoAction)
                    }
                })

            // With no listener set, a tap only logs an error.
            holder.imageContainer.setOnClickListener {
                listener?.onActionClick(promoAction)
                    ?: Timber.e("Listener not found (imageContainer)")
            }
        }
    }

    private fun setTexts(holder: ActionViewHolder, promoAction: PromoactionList.Promoaction) {
        // remainingTime must be non-null by the time an image load finishes, or this throws.
        val timeEnd = promoAction.remainingTime!!
        // The prefix before the value is 10 characters long, so the first span covers the prefix
        // and the second covers the value, for example 10 to 15 for a 5-character value.
        val spannableTimeEnd: Spannable = SpannableString("Осталось: $timeEnd")
        spannableTimeEnd.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext,
            R.color.styleLightGrayBlue)), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableTimeEnd.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext,
            R.color.styleLightGrayBlue)), 10, 10 + timeEnd.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.textActionTimeEnd.text = spannableTimeEnd

        val timeStart = promoAction.periodTime
        // Here the prefix is 7 characters, so the label colour spans 0 to 7 and the value colour
        // spans the rest, for example 7 to 17 for a 10-character period.
        val spannableTimePeriod: Spannable = SpannableString("Период $timeStart")
        spannableTimePeriod.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext,
            R.color.color_light_gray)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableTimePeriod.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext,
            R.color.color_dark_gray)), 7, 7 + timeStart.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.textActionTimeStart.text = spannableTimePeriod
    }


    override fun getItemCount(): Int {
        // A null list yields zero rows, so the view shows nothing.
        return items?.size ?: 0
    }

    class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var textActionTimeEnd: TextView = view.findViewById(R.id.textActionTimeEnd)
        var textActionTimeStart: TextView = view.findViewById(R.id.textActionTimeStart)

        var imageActionBanner: ImageView = view.findViewById(R.id.imageActionBanner)
        var imageContainer: View = view.findViewById(R.id.imageContainer)
    }

    interface OnActionClickListener {
        fun onActionClick(promoAction: PromoactionList.Promoaction?)
    }
}
