package ru.torletor.lentochka.analytics

/**
 * These key names are private to this file. Changing the text changes the key itself, not just its
 * label.
 */
private const val ADVERTISING_ID = "advertising_id"
private const val CUSTOMER_USER_ID = "customer_user_id"
