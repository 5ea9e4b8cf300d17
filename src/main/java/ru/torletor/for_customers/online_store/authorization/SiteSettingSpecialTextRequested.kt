/*
 * Event with no data, sent when the site special text is requested.
 */
package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_architecture.Event

class SiteSettingSpecialTextRequested : Event()
