package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_architecture.Event

/**
 * Эвент запроса способов оплаты
 */
class PaymentMethodsRequested : Event()
