/*
 * Keeps the user settings for the notifications screen in a LiveData that observers watch.
 * setUserSettings replaces the current value.
 */
package ru.torletor.lentochka.presentation.usersettings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ru.torletor.lentochka.api.body.UserSettingsList

class SettingsNotificationsViewModel : ViewModel() {
    var userSettings: MutableLiveData<UserSettingsList.UserSettings> = MutableLiveData()


    fun setUserSettings(userSettings: UserSettingsList.UserSettings) {
        // Assigning value is LiveData's main-thread setter, so calls from a background thread
        // would need postValue instead.
        this.userSettings.value = userSettings
    }


}
