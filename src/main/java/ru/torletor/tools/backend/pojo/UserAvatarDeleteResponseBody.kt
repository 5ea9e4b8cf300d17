/*
 * Declares a class with no properties, so an instance carries no response data.
 */
package ru.torletor.tools.backend.pojo

class UserAvatarDeleteResponseBody
