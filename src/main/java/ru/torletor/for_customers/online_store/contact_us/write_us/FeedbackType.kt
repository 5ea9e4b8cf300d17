/*
 * Maps each feedback category to the string id it carries.
 */
package ru.torletor.for_customers.online_store.contact_us.write_us

enum class FeedbackType(val id: String) {
    // 1 - Предложение, 2 - Спасибо, 3 - Отзыв
    SUGGESTION("1"),
    GRATITUDE("2"),
    COMPLAINT("3")
}
