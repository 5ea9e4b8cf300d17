/*
 * This code runs the About screen, which shows the version, an update link, a rating dialog and a
 * legal documents entry, plus a hidden triple tap on the version label that opens a dialog for
 * switching backend environments. onViewCreated wires every control. The touch listener counts
 * quick taps and, on the third, posts showServerSwitcher to run one double-tap timeout later. In
 * that dialog each radio change first calls logout and then switches the server inside its
 * completion callback. Apply stores a custom URL if one is chosen, restarts the app through
 * InitializationActivity and resets the Retrofit services.
 */
package ru.torletor.lentochka.fragment.info

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import ru.torletor.for_customers.online_store.initialization.InitializationActivity
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.ServicesInstanceImpl
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.UserAddressList
import ru.torletor.lentochka.api.network.RestAPIBuilder
import ru.torletor.lentochka.dialog.RateUtkonosAppDialogFragmentNew
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment
import ru.torletor.lentochka.services.ServicesInstance
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.tools.ToolsModule

import timber.log.Timber

class AboutAppFragment : TitledBaseDialogFragment() {
    companion object {
        /**
         * Takes no arguments, so the fragment needs no bundle to restore.
         */
        fun newInstance() = AboutAppFragment()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = attachCustomView(inflater, R.layout.fragment_about_app, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(R.string.title_activity_about_application))
        AnalyticsImpl.logViewAboutAppEvent()

        view.findViewById<View>(R.id.updateApplication).apply {
            setOnClickListener {
                // The market URI is built from this app's own package name. If no installed app
                // handles that scheme, the exception is only logged and the tap does nothing
                // visible.
                val appPackageName: String = requireActivity().packageName
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (e: ActivityNotFoundException) {
                    Timber.e(e)
                }
            }

            // The update row stays hidden (GONE) whenever isNeedToShowUpdate returns false for the
            // running app version.
            visibility = if (AppUtils.isNeedToShowUpdate(UtkonosApplication.getApp().version)) View.VISIBLE else View.GONE
        }


        view.findViewById<View>(R.id.rateApplication).setOnClickListener {
            showRateUtkonosAppDialog()
            // The analytics event is sent even when showRateUtkonosAppDialog skipped the dialog
            // because one is already open.
            AnalyticsImpl.logRateAppDialogShown("about_app")
        }

        view.findViewById<View>(R.id.juristicDocuments).setOnClickListener {
            baseActivity.startFragmentFromRightToLeft(JuristicDocumentsFragment.newInstance())
        }

        // The deprecated getPackageInfo overload and versionCode field are used, and the warnings
        // are suppressed on each statement.
        @Suppress("DEPRECATION")
        val packageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
        @Suppress("DEPRECATION")
        val text = getString(R.string.app_version, packageInfo.versionName, packageInfo.versionCode)
        requireView().findViewById<UtkonosTextView>(R.id.version).text = text

        // onTouchListener is a getter that builds a new object on each read. It is read once here,
        // so the tap counters live in this single listener for as long as the view exists.
        requireView().findViewById<UtkonosTextView>(R.id.version).setOnTouchListener(onTouchListener)
    }

    private fun showRateUtkonosAppDialog() {
        try {
            val fm = childFragmentManager
            // The tag lookup stops a second rating dialog from being added when one is already
            // showing, for example after a double click.
            if (fm.findFragmentByTag("RateUtkonosAppDialogFragmentNew") as RateUtkonosAppDialogFragmentNew? == null) {
                RateUtkonosAppDialogFragmentNew.newInstance("")
                        .show(fm, "RateUtkonosAppDialogFragmentNew")
            }
        } catch (e: IllegalStateException) {
            // show() can throw IllegalStateException when the fragment state is already saved. In
            // that case nothing is shown and the error is only logged.
            Timber.e(e)
        }
    }

    // a triple tap opens the server switcher
    private val onTouchListener: View.OnTouchListener
        get() = object : View.OnTouchListener {
            // Time of the last counted tap, used to judge whether the next tap is quick enough to
            // continue the sequence.
            var lastTapTimeMs: Long = 0
            // Time of the most recent ACTION_DOWN. Press length is measured from it at ACTION_UP.
            var touchDownMs: Long = 0
            // Length of the current quick-tap run. Only the value 3 triggers anything.
            var numberOfTaps: Int = 0
            // Main-thread handler that holds the delayed opening of the switcher.
            var handler: android.os.Handler = android.os.Handler(Looper.getMainLooper())

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDownMs = System.currentTimeMillis()
                    }
                    MotionEvent.ACTION_UP -> {
                        // Because onTouch consumes every event, performClick is called by hand so
                        // click handling and accessibility still see the tap.
                        v.performClick()

                        // numberOfTaps here still holds the count before this tap. Pending
                        // callbacks are cleared only while fewer than three taps are counted, so a
                        // switcher opening already posted survives later taps.
                        if (numberOfTaps < 3) {
                            handler.removeCallbacksAndMessages(null)
                        }

                        // A press held longer than the tap timeout is not a tap and restarts the
                        // sequence from zero.
                        if (System.currentTimeMillis() - touchDownMs > ViewConfiguration.getTapTimeout()) {
                            //it was not a tap

                            numberOfTaps = 0
                            lastTapTimeMs = 0
                        } else {
                            // For example, with a double-tap timeout of 300 ms, taps at 0, 200 and
                            // 400 ms give counts 1, 2 and 3. A gap of 300 ms or more starts again
                            // at 1.
                            if (numberOfTaps > 0 &&
                                    System.currentTimeMillis() - lastTapTimeMs < ViewConfiguration.getDoubleTapTimeout()) {
                                numberOfTaps += 1
                            } else {
                                numberOfTaps = 1
                            }

                            lastTapTimeMs = System.currentTimeMillis()

                            // Only a count of exactly 3 posts the opening. A fourth quick tap
                            // makes 4 and posts nothing new.
                            when (numberOfTaps) {
                                3 -> {
                                    handler.postDelayed({
                                        // When the delay ends, activity is null if the fragment
                                        // has been detached, and then the switcher is skipped.
                                        activity?.let { it1 -> showServerSwitcher(it1) }
                                    }, ViewConfiguration.getDoubleTapTimeout().toLong())
                                }
                            }
                        }
                    }
                }
                // Returning true consumes every touch event on the version label.
                return true
            }
        }

    // показ диалога с настройками окружений
    @SuppressLint("CheckResult", "SetTextI18n")
    fun showServerSwitcher(activity: FragmentActivity) {
        val mDialog = Dialog(activity)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.layout_server_switch)
        val tvPushToken: TextView = mDialog.findViewById(R.id.tvPushToken)
        val tvDeviceID: TextView = mDialog.findViewById(R.id.tvDeviceID)
        val tvSessionToken: TextView = mDialog.findViewById(R.id.tvSessionToken)

        val rgServers: RadioGroup = mDialog.findViewById(R.id.rgServers)
        val rbProduction: RadioButton = mDialog.findViewById(R.id.rbProduction)
        val rbNewTest: RadioButton = mDialog.findViewById(R.id.rbNewTest)
        val rbStage: RadioButton = mDialog.findViewById(R.id.rbStage)
        val rbCustom: RadioButton = mDialog.findViewById(R.id.rbCustom)
        val rbDev: RadioButton = mDialog.findViewById(R.id.rbDev)

        val etCustomBackendUrl: EditText = mDialog.findViewById(R.id.etCustomBackendUrl)
        val btnServerApply: Button = mDialog.findViewById(R.id.btnServerApply)

        tvDeviceID.text = AppUtils.getDeviceId()
        // The session token is read from the "session_id" setting and falls back to the given
        // default.
        tvSessionToken.text = SettingsManager.getInstance(UtkonosApplication.getApp().applicationContext).getString("session_id", "")
        // The push token arrives asynchronously. The result is set through runOnUiThread because
        // the listener may be called off the main thread. On error only a log line is written.
        ServicesInstanceImpl.getInstanceId(requireContext(), object : ServicesInstance.InstanceIdListener {
            override fun onSuccess(token: String) {
                requireActivity().runOnUiThread { tvPushToken.text = token }
            }

            override fun onError(message: String) {
                Timber.e("getInstanceId failed % $message")
            }
        })
        // Each of the three labels copies its current text to the clipboard under its own label
        // and confirms with a toast.
        tvPushToken.setOnClickListener {
            val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("PushToken", tvPushToken.text.toString()) // установка содержимое буфера обмена
            clipboardManager.setPrimaryClip(clipData)
            Toast.makeText(context, "PushToken скопирован в буфер обмена", Toast.LENGTH_SHORT).show()
        }
        tvDeviceID.setOnClickListener {
            val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("DeviceID", tvDeviceID.text.toString()) // установка содержимое буфера обмена
            clipboardManager.setPrimaryClip(clipData)
            Toast.makeText(context, "DeviceID скопирован в буфер обмена", Toast.LENGTH_SHORT).show()
        }
        tvSessionToken.setOnClickListener {
            val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("SessionToken", tvSessionToken.text.toString()) // установка содержимое буфера обмена
            clipboardManager.setPrimaryClip(clipData)
            Toast.makeText(context, "SessionToken скопирован в буфер обмена", Toast.LENGTH_SHORT).show()
        }

        // The field is pre-filled with the stored custom URL so it can be edited before Apply.
        etCustomBackendUrl.setText(ToolsModule.provideBackendApi().serverManager.customServerURL)
        btnServerApply.setOnClickListener {
            // Only the Custom choice is applied here. The other environments were already switched
            // in the radio listener below.
            if (rbCustom.isChecked) {
                ToolsModule.provideBackendApi().serverManager.switchToCustomServer(requireContext(), etCustomBackendUrl.text.toString())
            }
            // The app is restarted through InitializationActivity, the current activity is
            // finished and the Retrofit services are reset, so later requests are built for the
            // new server.
            val intent = Intent(activity, InitializationActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
            RestAPIBuilder.resetRetrofitServices()

            mDialog.dismiss()

        }

        // The current environment is checked before the change listener is attached, so this
        // initial selection does not trigger logout.
        when (ToolsModule.provideBackendApi().serverManager.serverName) {
            ru.torletor.tools.backend.ServerManager.ServerEnvironment.Production -> rbProduction.toggle()
            ru.torletor.tools.backend.ServerManager.ServerEnvironment.NewTest -> rbNewTest.toggle()
            ru.torletor.tools.backend.ServerManager.ServerEnvironment.Stage -> rbStage.toggle()
            ru.torletor.tools.backend.ServerManager.ServerEnvironment.Dev -> rbDev.toggle()
            ru.torletor.tools.backend.ServerManager.ServerEnvironment.Custom -> {
                rbCustom.toggle()
                // The URL field is editable only when Custom is the active environment.
                etCustomBackendUrl.isEnabled = true
            }
        }

        // Each selection first logs out. The field is disabled and the server is switched only
        // inside the completion callback, and Custom only re-enables the field.
        rgServers.setOnCheckedChangeListener { radioGroup, i ->
            logout {
                etCustomBackendUrl.isEnabled = false
                try {
                    when (i) {
                        R.id.rbCustom -> {
                            etCustomBackendUrl.isEnabled = true
                        }
                        R.id.rbProduction -> {
                            ToolsModule.provideBackendApi().serverManager.switchServer(requireContext(), ru.torletor.tools.backend.ServerManager.ServerEnvironment.Production)
                        }
                        R.id.rbNewTest -> {
                            ToolsModule.provideBackendApi().serverManager.switchServer(requireContext(), ru.torletor.tools.backend.ServerManager.ServerEnvironment.NewTest)
                        }
                        R.id.rbStage -> {
                            ToolsModule.provideBackendApi().serverManager.switchServer(requireContext(), ru.torletor.tools.backend.ServerManager.ServerEnvironment.Stage)
                        }
                        R.id.rbDev -> {
                            ToolsModule.provideBackendApi().serverManager.switchServer(requireContext(), ru.torletor.tools.backend.ServerManager.ServerEnvironment.Dev)
                        }
                    }

                } catch (ex: Exception) {
                    // Any failure while switching is logged at debug level, and the dialog stays
                    // open.
                    Log.d("WriteUsFragment", "Error while switching the environment")
                }
            }
        }
        mDialog.show()
    }

    /**
     * onComplete is passed as both the success and the failure callback, so the environment switch
     * goes ahead even if logout fails.
     */
    fun logout(onComplete: () -> Unit) {
        ToolsModule.provideBackendApi().logout(
                {
                    onComplete()
                },
                {
                    onComplete()
                })
        // The address list is replaced and the settings are cleared right after the logout call
        // returns, whichever callback later runs.
        UtkonosApplication.getApp().MainUserAddressList = UserAddressList()

        val settingsManager = SettingsManager()
        settingsManager.clear()
    }
}
