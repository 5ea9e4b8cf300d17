// Stand-in for the map SDK's com.yandex.mapkit.search.Address (not served): a geocoded address as
// a list of named components, each tagged with the kinds it is (locality, street, house...).
package com.yandex.mapkit.search;

import java.util.ArrayList;
import java.util.List;

public class Address {
    private List<Component> components;

    public Address() {
        this(new ArrayList<>());
    }

    public Address(List<Component> components) {
        this.components = components;
    }

    public List<Component> getComponents() {
        return components;
    }

    public static class Component {
        private String name;
        private List<Kind> kinds;

        public Component() {
            this("", new ArrayList<>());
        }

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

        public enum Kind {
            PROVINCE,
            AREA,
            LOCALITY,
            DISTRICT,
            STREET,
            HOUSE,
            ENTRANCE
        }
    }
}
