/*
 * Holds a nullable user list, with the errors handed to BaseBody; Serializable.
 */
package ru.torletor.tools.backend.pojo

import java.io.Serializable

class UserLookup(list: ArrayList<User>?, errors: Array<Utkerror>?) : Utkoresponse.BaseBody(errors), Serializable {
    @JvmField var UserList: ArrayList<User>? = list
}
