/*
 * Bundles five login-related strings in public mutable fields, filled either from the
 * five-argument constructor or set to empty by the no-argument one.
 */
package ru.torletor.lentochka.events;

public class LoginCompleteEvent {

    public String login;
    public String password;
    public String username;
    public String email;
    public String avatar;

    /**
     * Empty strings rather than null, so readers get non-null values.
     */
    public LoginCompleteEvent() {
        login = "";
        password = "";
        username = "";
        email = "";
        avatar = "";
    }
    public LoginCompleteEvent(String login, String password, String username, String email, String avatar) {
        this.login = login;
        this.password = password;
        this.username = username;
        this.email = email;
        this.avatar = avatar;
    }

}
