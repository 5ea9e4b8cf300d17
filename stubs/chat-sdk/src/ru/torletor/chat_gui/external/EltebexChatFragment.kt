// Stand-in for the chat GUI's ru.torletor.chat_gui.external.EltebexChatFragment (the chat SDK is not
// served): a plain screen that names the configured client, with no chat service behind it.
package ru.torletor.chat_gui.external

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.eltebex.chat_sdk.external.EltebexChatSdk
import ru.torletor.tools.ToolsModule

class EltebexChatFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            val configuration = EltebexChatSdk.configuration
            text = if (configuration == null) "Chat" else "Chat: ${configuration.clientName ?: configuration.clientId}"
        }

    // Saved as the last screen shown, through the preferences that the app reads: it drops a chat push while this screen shows.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolsModule.providePreferencesApi().setLastScreen(requireActivity().application, javaClass.simpleName)
    }

    companion object {
        @JvmStatic
        fun newInstance() = EltebexChatFragment()
    }
}
