/*
 * Wraps the JSON list under key UserSessionList. Each UserSession carries an AuthToken and a
 * Created string, mapped through SerializedName.
 */
package ru.torletor.lentochka.api.body;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserSessionList {
    @SerializedName("UserSessionList")
    public ArrayList<UserSession> userSessions = new ArrayList<>();

    public class UserSession {
        @SerializedName("AuthToken")
        public String authToken;
        @SerializedName("Created")
        public String created;
    }
}
