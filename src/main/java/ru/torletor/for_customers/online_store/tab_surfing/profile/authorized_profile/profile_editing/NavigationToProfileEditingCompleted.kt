package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Event

/**
 * Завершение навигации, связанной с редактированием профиля пользователя.
 */
class NavigationToProfileEditingCompleted : Event()
