/*
 * Builds the encrypted SharedPreferences used for tokens, stored in their own file named by
 * PREFS_NAME, separate from the plain preferences file.
 */
package ru.torletor.tools.preferences

import android.app.Application
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

private const val PREFS_NAME = "lentochka_prefs"

internal const val KEY_AUTH_TOKEN = "KEY_AUTH_TOKEN"
internal const val KEY_SESSION_TOKEN = "KEY_SESSION_TOKEN"

internal fun initializeEncryptedSharedPreferences(application: Application): SharedPreferences {
    val masterKey = MasterKey.Builder(application)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    // Key names are encrypted deterministically with AES256_SIV so that a lookup by name still
    // finds them. Values use AES256_GCM under the master key built above.
    return EncryptedSharedPreferences.create(
        application,
        PREFS_NAME,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
}
