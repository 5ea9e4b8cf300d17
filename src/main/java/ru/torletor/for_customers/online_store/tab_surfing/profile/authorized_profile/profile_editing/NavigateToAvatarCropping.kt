package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import com.nguyenhoanglam.imagepicker.model.Image
import ru.brivitor.flow_architecture.Action

/**
 * Переход на экран обрезки аватара.
 *
 * Переданные параметры:
 * - новый аватар для редактирования.
 *
 * @property avatar Аватар пользователя.
 */
class NavigateToAvatarCropping(
    val avatar: Image
) : Action()
