/*
 * Carries one path string in a public, mutable field set by the constructor.
 */
package ru.torletor.lentochka.events;

public class AvatarCroppedEvent {
    public String path;

    public AvatarCroppedEvent(String path) {
        this.path = path;
    }
}
