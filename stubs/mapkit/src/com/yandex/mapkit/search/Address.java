// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.search;

import java.util.List;

/** An address as its parts, from the largest (country) to the smallest (house). */
public class Address {
    public static class Component {
        public enum Kind { COUNTRY, PROVINCE, AREA, LOCALITY, DISTRICT, STREET, HOUSE, ENTRANCE }

        private final String name;
        private final List<Kind> kinds;

        public Component(String name, List<Kind> kinds) {
            this.name = name;
            this.kinds = kinds;
        }

        public String getName() {
            return name;
        }

        public List<Kind> getKinds() {
            return kinds;
        }
    }

    private final List<Component> components;

    public Address(List<Component> components) {
        this.components = components;
    }

    public List<Component> getComponents() {
        return components;
    }
}
