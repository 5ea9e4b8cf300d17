/*
 * Builds a display header from a profile body: the avatar URL is copied as is, and the title joins
 * name and surname with one space.
 */
package ru.torletor.tools.backend.pojo

data class ProfileHeader(
        val avatarUrl: String?,
        val title: String
) {
    companion object {
        fun create(profileBody: ProfileBody): ProfileHeader {
            return ProfileHeader(
                    avatarUrl = profileBody.avatarUrl,
                    title = profileBody.personalInformation.name + " " + profileBody.personalInformation.surname
            )
        }
    }
}
