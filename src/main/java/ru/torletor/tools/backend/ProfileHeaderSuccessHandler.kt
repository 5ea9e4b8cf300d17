/*
 * Unlike the response handlers, this one receives an already mapped ProfileBody instead of a
 * response, builds a ProfileHeader from it with ProfileHeader.create and passes that on.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.ProfileBody
import ru.torletor.tools.backend.pojo.ProfileHeader

/**
 * Обработчик успешного ответа на вызов метода
 * [BackendImpl.getProfileHeader]
 */
internal class ProfileHeaderSuccessHandler(private val onSuccess: (ProfileHeader) -> Unit) :
    (ProfileBody) -> Unit {

    override fun invoke(response: ProfileBody) {
        val result = ProfileHeader.create(response)

        onSuccess(result)
    }
}
