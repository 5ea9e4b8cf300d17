/*
 * Reduces an add-card response to its form URL, which may be null.
 */
package ru.torletor.tools.backend.entity_mapper

import ru.torletor.tools.backend.pojo.AddCardResponseBody

internal object AddCardResponseFromDto {

	internal fun map(body: AddCardResponseBody): String? {

		return body.formUrl
	}
}
