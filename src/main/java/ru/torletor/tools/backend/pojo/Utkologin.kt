package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

/**
 * Body of AccessRequestAdd: the login the password is sent to.
 */
class Utkologin(@SerializedName("Login") val login: String)
