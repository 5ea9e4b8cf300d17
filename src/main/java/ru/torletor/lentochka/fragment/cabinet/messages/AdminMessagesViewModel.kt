package ru.torletor.lentochka.fragment.cabinet.messages

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.lentochka.api.body.AdminMessageList
import ru.torletor.lentochka.api.requests.AdminMessageSearchRequest
import timber.log.Timber

class AdminMessagesViewModel : BaseViewModel<AdminMessagesFlow>() {

    override fun performAction(action: Action) {
        super.performAction(action)
        when (action) {
            is GetMessages -> AdminMessageSearchRequest(object : AdminMessageSearchRequest.AdminMessageSearchListener {
                override fun onAdminMessageListLoaded(adminMessageList: AdminMessageList?) {
                    eventOccurred(MessagesRetrieved(adminMessageList!!.topMessages))
                }
                override fun onAdminMessageSearchError(error: String?) {
                    Timber.e(error?:" onAdminMessageSearchError() unknown error")
                }
            }).get()
            is MarkAsRead -> {
                val unreadMessages = action.messages.filterNot { it.isRead() }
                if (unreadMessages.isNotEmpty()) {
                    viewModelScope.launch {
                        val response = backendApi.markAsRead(unreadMessages.map { it.id })
                        if (response.result?.isSuccess == true) {
                            eventOccurred(UpdateMessageCountRequested(0))
                        } else {
                            Timber.e(response.error?.message?:"")
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "AdminMessagesViewModel"
    }

}
