/*
 * Card display helpers. They format a masked card number in groups of four, map a card's payment
 * system name to a CardProvider, and pick an icon for each provider.
 */
package ru.torletor.lentochka.utils

import android.content.Context
import android.graphics.drawable.Drawable

import ru.torletor.lentochka.R
import ru.torletor.lentochka.presentation.payment_methods.CardProvider
import ru.torletor.tools.backend.pojo.CreditCard

/**
 * Each '*' becomes three bullets, then the string is cut into chunks of four, each followed by a
 * space, which leaves a trailing space. Example: "1234**5678" becomes "1234••••••5678" (14 chars),
 * which then becomes "1234 •••• ••56 78 ".
 */
fun formatPan(maskedPan: String): String {
    return maskedPan.replace("*", "•".repeat(3))
        .chunked(4).map { "${it} " }.fold("") { acc, s -> acc + s }
}

/**
 * Compares paymentSystem exactly, case included, with the enum constant names. Any value that
 * matches none of them gives UNKNOWN.
 */
fun CreditCard.detectCardProvider(): CardProvider {
    return CardProvider.values().find { it.name == paymentSystem } ?: CardProvider.UNKNOWN
}

/**
 * Extract icon for current payment system
 */
internal fun CardProvider.cardIcon(context: Context): Drawable? {
    // The when is exhaustive over CardProvider, so a new constant needs a branch here. Providers
    // without their own icon share the no-card drawable.
    return when (this) {
        CardProvider.VISA -> context.getDrawable(R.drawable.ic_card_visa)
        CardProvider.MIR -> context.getDrawable(R.drawable.ic_card_mir)
        CardProvider.MASTERCARD -> context.getDrawable(R.drawable.ic_card_mastercard)
        CardProvider.AMEX,
        CardProvider.UNKNOWN,
        CardProvider.CUP,
        CardProvider.JCB -> context.getDrawable(R.drawable.ic_no_card_item)
    }
}
