/*
 * A LentaRequest with the fixed action orderUpdateGetLimit and no params argument.
 */
package ru.torletor.tools.backend.dto

import ru.torletor.tools.backend.LentaRequest

class OrderUpdateGetLimitRequest : LentaRequest(
    action = "orderUpdateGetLimit"
)
