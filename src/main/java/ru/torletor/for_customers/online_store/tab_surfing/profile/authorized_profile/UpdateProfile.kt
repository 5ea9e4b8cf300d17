/*
 * A ShowProfile subclass that hands its ProfileBody straight to the parent constructor.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.torletor.tools.backend.pojo.ProfileBody

class UpdateProfile(profileHeader: ProfileBody) : ShowProfile(profileHeader)
