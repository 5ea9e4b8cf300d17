package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel
import ru.torletor.for_customers.online_store.entities.SocialLoginService

/**
 * [Action] означает, что требуется перейти к интерфейсу авторизации через выбранный сервис
 * социальной авторизации.
 */
class NavigateToSocialLogin(
        /** Сервис социальной авторизации. */
        val socialLoginService: SocialLoginService
) : NavigateForwardAtFragmentLevel(
        fragmentClass = SocialLoginFragment::class.java,
        flowClass = SocialLoginFlow::class.java)
