package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import com.nguyenhoanglam.imagepicker.model.Image
import ru.brivitor.flow_architecture.Event

/**
 * Выбор нового аватара.
 *
 * @property avatar Аватар.
 */
class NewAvatarSelected(val avatar: Image) : Event()
