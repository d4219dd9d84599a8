/*
 * One selectable option with an id, display name, value and selected flag; Type groups a list of
 * these under an attribute name.
 */
package com.orange.flower.model;

public class Item {
    private String id;
    private String name;
    private String value;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }
}
