/*
 * Takes the first profile body from the response, maps it from its DTO form with
 * ProfileBodyMapperFromDto, and hands the resulting ProfileBody to the callback.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.entity_mapper.ProfileBodyMapperFromDto
import ru.torletor.tools.backend.pojo.GetProfileBodyResponseBody
import ru.torletor.tools.backend.pojo.ProfileBody
import ru.torletor.tools.backend.pojo.Utkoresponse

/**
 * Обработчик успешного ответа на вызов метода
 * [BackendImpl.getProfileBody]
 */
internal class ProfileBodySuccessHandler(private val onSuccess: (ProfileBody) -> Unit) :
    (Utkoresponse<GetProfileBodyResponseBody>) -> Unit {

    override fun invoke(response: Utkoresponse<GetProfileBodyResponseBody>) {
        // A null body or null list throws NullPointerException, and an empty list throws
        // IndexOutOfBoundsException; entries after index 0 are ignored.
        val resultProfileBodyDto = response.body!!.profileBodies!![0]

        val result = ProfileBodyMapperFromDto.map(resultProfileBodyDto)

        onSuccess(result)
    }
}
