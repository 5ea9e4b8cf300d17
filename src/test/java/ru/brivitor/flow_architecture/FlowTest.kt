/*
 * Robolectric tests of the flow machinery. A flow is registered in FlowStore under a UUID, and a
 * performer with that UUID attaches to it. Events sent through the performer are turned by the
 * flow into actions, which come back to the performer's performAction. Delivery is asynchronous,
 * so each test waits with settle before asserting. The cases cover the event-to-action path,
 * actions held while detached, global events reaching other flows, and a cleared view model
 * keeping its flow until its pending action is done.
 */
package ru.brivitor.flow_architecture

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.brivitor.flow_architecture.mvvm_impl.FlowViewModel
import ru.brivitor.flow_architecture.mvvm_impl.FlowViewModelFactory
import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.base.NetworkRequestFailed
import ru.torletor.for_customers.online_store.base.ShowNetworkRequestErrorMessage
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.vkusvill_loyalty_card_management.NavigateToVkusvillLoyalityCardM
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.vkusvill_loyalty_card_management.VkusvillLoyalityCardManagmentFlow

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlowTest {

    /**
     * Records every action in order instead of acting on it, so tests can assert on what the flow
     * sent and how often.
     */
    class Recorder(override val groupUUID: UUID) : FlowPerformer<Flow, FlowPerformer.Underlay> {
        val performed = mutableListOf<Action>()
        override var disposable: io.reactivex.disposables.Disposable? = null
        override fun performAction(action: Action) {
            performed += action
        }
    }

    class Shout : GlobalEvent()
    class Heard : Action()

    /**
     * Turns every Shout event it observes into a Heard action, which the global-event and view
     * model tests look for.
     */
    class ListeningFlow : BaseFlow() {
        override fun start() {
            super.start()
            onEvents.add { if (it is Shout) performAction(Heard()) }
        }
    }

    class RecordingViewModel : FlowViewModel<Flow>() {
        val performed = mutableListOf<Action>()
        /** Holds its actions back while closed (a view model performs them on its own thread). */
        val gate = java.util.concurrent.CountDownLatch(1)
        override fun performAction(action: Action) {
            gate.await()
            performed += action
        }
    }

    /**
     * Polls every 20 ms, idling the main looper each round, until the condition holds or 2 s pass.
     * With the default condition it always runs the full 2 s, which lets a test check that nothing
     * arrived.
     */
    private fun settle(until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + 2000
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!until() && System.currentTimeMillis() < end)
    }

    @Test
    fun eventBecomesTheFlowsActionAtItsPerformer() {
        val uuid = UUID.randomUUID()
        FlowStore.newEntry(uuid, VkusvillLoyalityCardManagmentFlow::class.java)
        val performer = Recorder(uuid)
        performer.attachToFlow()
        performer.eventOccurred(NetworkRequestFailed("no network"))
        settle { performer.performed.any { it is ShowNetworkRequestErrorMessage } }

        // The flow performs its navigation action first on attach. It then answers the failure
        // event with an error message action carrying the event's text.
        assertTrue(performer.performed.first() is NavigateToVkusvillLoyalityCardM)
        assertEquals("no network", performer.performed.filterIsInstance<ShowNetworkRequestErrorMessage>().single().message)
    }

    @Test
    fun actionsRaisedWhileTemporarilyDetachedArePerformedOnReattachment() {
        val uuid = UUID.randomUUID()
        FlowStore.newEntry(uuid, VkusvillLoyalityCardManagmentFlow::class.java)
        val performer = Recorder(uuid)
        performer.attachToFlow()
        settle { performer.performed.isNotEmpty() }

        // While detached, the event's action is held back and nothing is performed. It is
        // performed exactly once after attachToFlow is called again.
        performer.temporarilyDetachFromFlow()
        performer.eventOccurred(NetworkRequestFailed("while paused"))
        settle()
        assertTrue(performer.performed.none { it is ShowNetworkRequestErrorMessage })

        performer.attachToFlow()
        settle { performer.performed.any { it is ShowNetworkRequestErrorMessage } }
        assertEquals(1, performer.performed.filterIsInstance<ShowNetworkRequestErrorMessage>().size)
        // what was performed before the detachment is not performed again
        assertEquals(1, performer.performed.filterIsInstance<NavigateToVkusvillLoyalityCardM>().size)
    }

    @Test
    fun globalEventReachesEveryLiveFlow() {
        val first = UUID.randomUUID()
        val second = UUID.randomUUID()
        FlowStore.newEntry(first, ListeningFlow::class.java)
        FlowStore.newEntry(second, ListeningFlow::class.java)
        val listener = Recorder(second)
        listener.attachToFlow()

        // The Shout goes through a performer of the first flow that never attaches, yet the second
        // flow's listener receives Heard. This shows a global event reaches flows other than the
        // sender's.
        Recorder(first).eventOccurred(Shout())
        settle { listener.performed.any { it is Heard } }

        assertEquals(1, listener.performed.filterIsInstance<Heard>().size)
    }

    @Test
    fun clearedViewModelDetachesOnlyAfterItsActionsArePerformed() {
        val uuid = UUID.randomUUID()
        val flow = FlowStore.newEntry(uuid, ListeningFlow::class.java)
        val store = ViewModelStore()
        val viewModel = ViewModelProvider(store, FlowViewModelFactory(RuntimeEnvironment.getApplication(), uuid))
            .get(RecordingViewModel::class.java)

        flow.eventOccurred(Shout())
        // cleared while its action is held back
        store.clear()
        // Clearing alone must not remove the flow while Heard is pending. The entry disappears
        // only after the gate opens and the action is performed.
        assertNotNull(FlowStore[uuid])
        viewModel.gate.countDown()
        settle { FlowStore[uuid] == null }
        assertTrue(viewModel.performed.any { it is Heard })
        assertNull(FlowStore[uuid])
    }
}
