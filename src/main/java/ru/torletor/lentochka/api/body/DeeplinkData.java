/*
 * Carries a deep link's action and its value, both as plain strings.
 */
package ru.torletor.lentochka.api.body;

public class DeeplinkData {

    public String action;
    public String value;

}
