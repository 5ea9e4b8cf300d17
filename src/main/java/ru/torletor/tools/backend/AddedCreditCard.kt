package ru.torletor.tools.backend

/**
 * What adding a credit card yields: the address of the card form to open
 * (see [ru.torletor.tools.backend.entity_mapper.AddCardResponseFromDto]).
 */
internal typealias AddedCreditCard = String
