/*
 * Loads two things for a goods item screen, similar goods and comments, and exposes each through
 * its own LiveData. Each call builds a one-off request with an anonymous listener, and the
 * listener pushes the outcome into the field with postValue, so results may arrive from any
 * thread.
 */
package ru.torletor.lentochka.presentation.good

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ru.torletor.lentochka.api.body.CommentList
import ru.torletor.lentochka.api.body.GoodsItemList
import ru.torletor.lentochka.api.network.UtkonosAnswer
import ru.torletor.lentochka.api.requests.CommentSearchRequest
import ru.torletor.lentochka.api.requests.GoodsItemCarouselRequest

import timber.log.Timber

class GoodItemDetailsViewModel : ViewModel() {

    /**
     * Holds the similar goods list; a failed request posts null here, which observers receive as
     * the failure signal.
     */
    val goodItemSimilarListLd = MutableLiveData<GoodsItemList?>()
    val commentsListLd = MutableLiveData<List<CommentList.Comment>?>()

    fun getGoodItemSimilarGoods(goodItemId: String) {
        val request = GoodsItemCarouselRequest(object : GoodsItemCarouselRequest.GoodsItemCarouselListener {
            override fun onGoodsItemCarouselLoaded(answer: UtkonosAnswer) {
                val similarGoodsList = answer.getBody(GoodsItemList::class.java) as GoodsItemList
                goodItemSimilarListLd.postValue(similarGoodsList)
            }

            override fun onGoodsItemCarouselError(error: String?) {
                Timber.d("onGoodsItemCarouselError")
                goodItemSimilarListLd.postValue(null)
            }
        })

        request.getGoodItemSimilarGoods(goodItemId)
    }

    fun getComments(goodsItemId: String) {
        val searchRequest = CommentSearchRequest(object : CommentSearchRequest.CommentSearchListener {
            // A null list or an error leaves commentsListLd unchanged, so observers keep the
            // comments they last received.
            override fun onCommentSearchComplete(commentList: CommentList?) {
                if (commentList != null) {
                    commentsListLd.postValue(commentList.CommentList)
                }
            }

            override fun onCommentSearchError(error: String?) {

            }
        })
        searchRequest.get(goodsItemId)
    }

}
