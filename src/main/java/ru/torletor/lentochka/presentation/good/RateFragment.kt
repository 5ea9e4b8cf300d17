/*
 * Dialog that lets the user rate a goods item and leave a text review. Send first posts the
 * comment through CommentAddRequest; its success callback then posts the star rating through
 * RatingAddRequest, and only the rating's success posts a sticky AddGoodsCommentEvent and closes
 * the dialog. An error from either request is shown as a red snackbar inside the dialog. The item
 * is set by newInstance and kept across recreation through the saved state bundle.
 */
package ru.torletor.lentochka.presentation.good

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import org.greenrobot.eventbus.EventBus

import ru.torletor.lentochka.R
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.CommentList
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.network.UtkonosAnswer
import ru.torletor.lentochka.api.requests.CommentAddRequest
import ru.torletor.lentochka.api.requests.RatingAddRequest
import ru.torletor.lentochka.events.AddGoodsCommentEvent
import ru.torletor.lentochka.view.FontManager
import ru.torletor.lentochka.view.RatingView
import ru.torletor.lentochka.view.UtkonosSnackBar.TSnackbar
import ru.torletor.lentochka.view.UtkonosTextView

import timber.log.Timber

class RateFragment : DialogFragment(),
     CommentAddRequest.CommentAddListener,
     RatingAddRequest.RatingAddListener {

    /**
     * Set by newInstance and restored from saved state; the requests send goodsItem's Id, not this
     * field.
     */
    private var goodItemId: String? = null
    private var goodsItem: GoodsItem? = null

    override fun onStart() {
        super.onStart()
        if (dialog == null) return
        val displayMetrics = context?.resources?.displayMetrics
        // 312 dp converted to pixels by screen density, e.g. 312 × 3.0 = 936 px; the height wraps
        // the content.
        dialog!!.window?.setLayout((312 * displayMetrics!!.density).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(savedInstanceState!=null) {
            goodItemId = savedInstanceState.getString("goodItemId")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("goodItemId", goodItemId)
        outState.putSerializable("goodsItem", goodsItem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return  inflater.inflate(R.layout.fragment_good_rate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FontManager.setFont(view)
        if(savedInstanceState!=null) {
            goodItemId = savedInstanceState.getString("goodItemId")
            // Reads the item back after recreation, since newInstance sets fields directly and a
            // recreated fragment starts with both null.
            val gItem = savedInstanceState.getSerializable("goodsItem") as GoodsItem
            goodsItem = gItem
        }

        val buttonSend = requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonSend)
        buttonSend.setOnClickListener { sendComment() }

        val buttonCancel = requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonCancel)
        buttonCancel.setOnClickListener { dismiss() }

    }

    private fun sendComment() {
        val editComment = requireView().findViewById<EditText>(ru.torletor.R.id.textComments)
        val comment = editComment.text.toString()

        // A non-empty comment goes out first and the rating follows from onCommentAdded; with
        // empty text, sendRating finds the field empty and shows the empty comment alert, so no
        // request is sent.
        if (!TextUtils.isEmpty(comment)) {
            //добавление текстового отзыва
            val commentRequest = CommentAddRequest(this, context)
            commentRequest.rate(goodsItem?.Id, comment)
        }else{
            sendRating()
        }
    }

    private fun sendRating() {
        // Returns quietly if the view is already gone when the comment callback arrives.
        if (view == null) return
        val editComment = requireView().findViewById<EditText>(ru.torletor.R.id.textComments)
        val comment = editComment.text.toString()
        if (!TextUtils.isEmpty(comment)) {
            val ratingView = requireView().findViewById<RatingView>(ru.torletor.R.id.ratingBarSet)
            // A fractional rating is truncated by toInt, e.g. 4.5 is sent as 4.
            val value = ratingView.rating.toInt()
            AnalyticsImpl.logRateEvent(value.toString(), goodsItem)
            val ratingAddRequest = RatingAddRequest(this, context)
            ratingAddRequest.ratingAdd(goodsItem?.Id, value)
        } else {
            showAlertMessage("Комментарий не может быть пустым")
        }
    }

    override fun onCommentAdded(commentList: CommentList) {
        sendRating()
    }

    override fun onCommentAddError(error: String?) {
        showAlertMessage(error)
    }

    override fun onRatingAdded(answer: UtkonosAnswer) {
        // Posted sticky so that a subscriber registering later still receives it.
        EventBus.getDefault().postSticky(AddGoodsCommentEvent())
        dismiss()
    }

    override fun onRatingAddError(error: String?) {
        showAlertMessage(error)
    }

    private fun showAlertMessage(msg: String?) {
        try {
            val container = requireView().findViewById<ConstraintLayout>(ru.torletor.R.id.goodRateLayout)
            // The message is parsed as HTML, so tags in an error text are rendered rather than
            // shown literally.
            val snackbar = TSnackbar.make(container, Html.fromHtml(msg), TSnackbar.LENGTH_LONG)
            val snackbarView = snackbar.view
            snackbarView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.styleLightRed))
            val textView = snackbarView.findViewById<UtkonosTextView>(R.id.snackbar_text)
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.content_background))
            snackbar.show()
        } catch (e: Exception) {
            if (e is IllegalStateException || e is NullPointerException) {
                Timber.e(e)
            }
        }
    }


    companion object {
        fun newInstance(goodItem: GoodsItem?): RateFragment {
            val fragment = RateFragment()

            // A null item throws an Error at once, so the dialog is never created without a
            // product.
            if(goodItem==null){
                throw Error("RateFragment: newInstance Продукт для установки рейтинга не доступен")
            }
            fragment.goodItemId = goodItem.Id
            fragment.goodsItem = goodItem
            return fragment
        }
    }
}
