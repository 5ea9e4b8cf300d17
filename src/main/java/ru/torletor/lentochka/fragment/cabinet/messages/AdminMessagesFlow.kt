package ru.torletor.lentochka.fragment.cabinet.messages

import ru.torletor.for_customers.online_store.base.BaseFlow

class AdminMessagesFlow : BaseFlow() {

    override fun start() {
        performAction(NavigateToMessages())

        super.start()

        onEvents.add {
            when (it) {
                is GetMessagesRequested -> performAction(GetMessages())
            }
        }

        onEvents.add {
            when (it) {
                is MessagesRetrieved -> {
                    performAction(ShowMessages(it.messages))
                    performAction(MarkAsRead(it.messages))
                }
            }
        }
    }

}
