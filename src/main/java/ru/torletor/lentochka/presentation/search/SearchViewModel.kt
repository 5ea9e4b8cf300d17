/*
 * Turns search-hint queries into debounced hint requests and publishes their results and errors as
 * LiveData. Callers push criteria through searchHint into a subject, and a subscription made
 * during construction waits for 500 ms of quiet before starting a request. The request's listener
 * then posts either the hints or the error text. Each result carries the caller's uuid, so a
 * screen can tell which query it answers. The subscription lives until onCleared.
 */
package ru.torletor.lentochka.presentation.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.concurrent.TimeUnit

import ru.torletor.lentochka.api.body.SearchHintList
import ru.torletor.lentochka.api.requests.SearchHintSearchRequest

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

class SearchViewModel : ViewModel() {
    val errors = MutableLiveData<String>()
    val hintResult = MutableLiveData<SearchHintResult>()
    var wishList = ArrayList<String>()

    private val searchHintSupplier: PublishSubject<SearchHintCriteria> = PublishSubject.create()

    private var searchHintSubscription: Subscription? = null

    init {
        initSearchHintSupplier()
    }

    /**
     * This callback is declared after the init block, but it is only read inside the switchMap
     * lambda when a debounced item arrives, so it is already set by then.
     */
    private val searchHintCallback =
        object : SearchHintSearchRequest.SearchHintSearchListener {
            override fun onSearchHintError(error: String?) {
                // postValue lets the request report from any thread.
                errors.postValue(error)
            }

            override fun onSearchHintComplete(searchHintList: SearchHintList?, uuid: String?) {
                searchHintList?.let {
                    // A null list posts nothing; with a list, the uuid is forced non-null and
                    // paired with it.
                    hintResult.postValue(SearchHintResult(uuid!!, it))
                }

            }
        }

    fun searchHint(query: String, uuid: String) {
        searchHintSupplier.onNext(SearchHintCriteria(query, uuid))
    }

    // Only the latest query within the debounce window triggers a hint request
    private fun initSearchHintSupplier() {
        searchHintSubscription = searchHintSupplier
            .debounce(500L, TimeUnit.MILLISECONDS)
            .switchMap { criteria ->
                SearchHintSearchRequest(searchHintCallback).get(criteria.query, criteria.uuid)
                // Results come back through searchHintCallback, so the inner observable only emits
                // Unit to satisfy switchMap.
                Observable.just(Unit)
            }
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    override fun onCleared() {
        searchHintSubscription?.unsubscribe()
        super.onCleared()
    }
}
