package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel

/**
 * Переход на экран редактирования профиля.
 */
class NavigateToProfileEditing : NavigateForwardAtFragmentLevel(
    ProfileEditingFragment::class.java,
    ProfileEditingFlow::class.java
)
