package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

/**
 * One UserList entry of the UserAvatarModify answer: the address of the new avatar.
 */
class UtkavatarUrl(@SerializedName("Avatar") val avatar: String?)
