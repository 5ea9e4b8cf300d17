package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_architecture.Action

/** Действие, с помощью которого шлем запрос на получение специального текста из настроек сайта */
class GetSiteSettingSpecialText : Action()
