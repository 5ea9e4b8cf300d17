/*
 * Holds an address identifier string in a public field set at construction.
 */
package ru.torletor.lentochka.events;

public class UserAddressAddEvent {
    public String addressId;

    public UserAddressAddEvent(String addressId) {
        this.addressId = addressId;
    }
}
