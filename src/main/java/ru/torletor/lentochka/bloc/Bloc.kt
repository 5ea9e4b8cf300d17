/*
 * Turns dispatched events into states one at a time and publishes them on a shared flow. dispatch
 * launches a coroutine that processes the event at once, or queues it while another event is in
 * progress. processEvent sets isProcessing and asks the subclass's mapEventToState for the next
 * state under a five-minute timeout. After success or failure it takes the next queued event and
 * recurses on it. BlocSupervisor is told when each event starts and finishes, and the default
 * onError forwards error messages to it.
 */
package ru.torletor.lentochka.bloc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.monitoring.Monitoring
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.BackendApi
import timber.log.Timber
import java.util.concurrent.ConcurrentLinkedQueue

abstract class Bloc<E : Any, S : Any>(protected val scope: CoroutineScope) {
    companion object {
        private const val TAG = "BaseBloc"
        private const val EVENT_TIMEOUT = 5 * 60 * 1000L //5 minutes
    }

    private var isProcessing = false

    var currentState: S = initialState
    protected val backendApi: BackendApi = ToolsModule.provideBackendApi()

    protected val monitoring: Monitoring = ToolsModule.provideMonitoring()
    protected val application: UtkonosApplication = UtkonosApplication.getApp()
    private val eventQueue = ConcurrentLinkedQueue<E>()
    /**
     * Has no replay, so a collector that subscribes late misses earlier states, including the
     * initial one, while currentState keeps the latest.
     */
    private val stateStream = MutableSharedFlow<S>()
    val state: SharedFlow<S> = stateStream.asSharedFlow()
    init {
        scope.launch {
            stateStream.emit(initialState)
        }
    }

    fun dispatch(event: E) {
        Timber.d("added $event")
        scope.launch {
            if (!isProcessing) {
                Timber.d("event's procession started $event")
                processEvent(event)
            } else {
                eventQueue.add(event)
                Timber.d("event is added to queue $event, queue size: ${eventQueue.size}")
            }
        }
    }

    protected fun emit(state: S) {
        scope.launch {
            stateStream.emit(state)
            currentState = state
        }
    }

    abstract val initialState: S
    abstract suspend fun mapEventToState(event: E): S // function that must be implemented

    private suspend fun processEvent(event: E) {
        isProcessing = true
        BlocSupervisor.onEventStarted.emit(event)
        try {
            withTimeout(EVENT_TIMEOUT) {
                currentState = mapEventToState(event)
                emit(currentState)
            }
        } catch (e: Exception) {
            onError(event, e)
        } finally {
            isProcessing = false
            BlocSupervisor.onEventProcessed.emit(event)
            // Queued events run in arrival order, each only after the previous one has finished.
            val eventFromQueue = eventQueue.poll()
            eventFromQueue?.let {
                Timber.d("event is taken from queue $eventFromQueue")
                processEvent(it)
            }
        }
    }

    open fun onError(event: E, error: Exception) {
        scope.launch {
            BlocSupervisor.onError.emit(error.message ?: error::class.simpleName!!)
        }
        Timber.e(error.message ?: error::class.simpleName ?: "")
    }
}
