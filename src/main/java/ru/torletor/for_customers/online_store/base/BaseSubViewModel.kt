/*
 * Sub-flow performer contract exposing a container for its RxJava subscriptions.
 */
package ru.torletor.for_customers.online_store.base

import io.reactivex.disposables.CompositeDisposable
import ru.brivitor.flow_architecture.SubFlowPerformer

interface BaseSubViewModel: SubFlowPerformer {
    val disposables: CompositeDisposable
}
