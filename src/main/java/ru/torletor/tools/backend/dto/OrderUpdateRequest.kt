/*
 * A LentaRequest with the fixed action orderUpdateItems and no params argument.
 */
package ru.torletor.tools.backend.dto

import ru.torletor.tools.backend.LentaRequest

class OrderUpdateRequest : LentaRequest(
    action = "orderUpdateItems"
)
