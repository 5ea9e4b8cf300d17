package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.vkusvill_loyalty_card_management.VkusvillLoyaltyCardChanged

/**
 * Флоу профиля редактирования профиля
 */

class ProfileEditingFlow : BaseFlow() {

    /**
     * Each handler added to onEvents reacts to exactly one event type and performs one action. An
     * event of any other type passes through it with no effect.
     */
    override fun start() {
        super.start()
        performAction(action = NavigateToProfileEditing())

        // При входе на фрагмент загружаем тело профиля
        onEvents += { event ->
            if (event is NavigationToProfileEditingCompleted) {
                performAction(action = LoadProfileBody())
            }
        }

        // После загрузки тела профиля отображаем его
        onEvents += { event ->
            if (event is ProfileBodyLoaded) {
                // The loaded body is shown exactly as received, with no filtering here.
                performAction(action = ShowProfileBody(profileBody = event.profileBody))
            }
        }

        // При нажатии на кнопку редактирования аватара переходим на экран редактирования аватара
        onEvents += { event ->
            if (event is AvatarEditingRequested) {
                performAction(action = NavigateToAvatarEditing())
            }
        }

        // При нажатии на кнопку "Выбрать новый аватар" переходим на экран выбора аватара
        onEvents += { event ->
            if (event is NewAvatarSelectionRequested) {
                performAction(action = NavigateToNewAvatarSelection())
            }
        }

        // Переходим на экран обрезки выбранного аватара
        onEvents += { event ->
            if (event is NewAvatarSelected) {
                // The selected avatar path is used only for cropping. What gets saved is the path
                // carried by AvatarCropped.
                performAction(action = NavigateToAvatarCropping(avatar = event.avatar))
            }
        }

        // После обрезки аватара отправляем его на бэк
        onEvents += { event ->
            if (event is AvatarCropped) {
                performAction(action = SaveAvatar(avatarPath = event.avatarPath))
            }
        }

        // При запросе удаления аватара удаляем его
        onEvents += { event ->
            if (event is AvatarDeletionRequested) {
                performAction(action = DeleteAvatar())
            }
        }

        // При нажатии на кнопку редактирования даты рождения переходим на экран редактирования даты рождения
        onEvents += { event ->
            if (event is BirthdayEditingRequested) {
                performAction(action = NavigateToBirthdayEditing())
            }
        }

        // После выбора новой даты рождения отправляем её на бэк
        onEvents += { event ->
            if (event is NewBirthdaySelected) {
                performAction(action = SaveNewBirthday(birthday = event.birthday))
            }
        }

        // При нажатии на кнопку редактирования email переходим на экран редактирования email
        onEvents += { event ->
            if (event is EmailChangeRequested) {
                performAction(action = NavigateToEmailChanging())
            }
        }

        // При нажатии на кнопку изменения email отправляем его на бэк
        onEvents += { event ->
            if (event is EmailSaveRequested) {
                // SaveEmail takes the email first and personal information second, while
                // SavePersonalInformation takes them the other way round. Named arguments keep the
                // two from being swapped.
                performAction(action = SaveEmail(email = event.email, personalInformation = event.personalInformation))
            }
        }

        // Показываем сообщение об успешном сохранении email
        onEvents += { event ->
            if (event is EmailSaved) {
                // EmailSaved and EmailChanged are separate events that lead to different messages,
                // so both handlers are needed.
                performAction(action = ShowSuccessfulEmailSave(email = event.email))
            }
        }

        // Показываем сообщение об успешном изменении email
        onEvents += { event ->
            if (event is EmailChanged) {
                performAction(action = ShowSuccessfulEmailChangeMessage(email = event.email))
            }
        }

        // При нажатии на кнопку перехода на экран "Карта Лояльности ВкусВилл" переходим на этот экран
        onEvents += { event ->
            if (event is VkusvillLoyaltyCardManagementRequested) {
                performAction(action = NavigateToVkusvillLoyaltyCardManagement())
            }
        }

        // После работы с "Картой Лояльности ВкусВилл" заносим изменения в карту
        onEvents += { event ->
            if (event is VkusvillLoyaltyCardChanged) {
                // The card number is forwarded unchanged. The action's parameter is nullable, so a
                // null number reaches it as null.
                performAction(action = UpdateVkusvillLoyaltyCard(loyaltyCardNumber = event.newLoyaltyCardNumber))
            }
        }

        // При изменении личных данных вызываем метод для их изменения
        onEvents += { event ->
            if (event is PersonalInformationSaveRequested) {
                // This is the same pair of values as the email save, passed by name because the
                // parameter order differs.
                performAction(
                    action = SavePersonalInformation(
                        personalInformation = event.personalInformation,
                        email = event.email
                    )
                )
            }
        }
    }
}
