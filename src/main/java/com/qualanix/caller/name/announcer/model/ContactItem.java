package com.qualanix.caller.name.announcer.model;

import android.graphics.drawable.Drawable;

/**
 * Holds one contact's icon, name, number and enabled flag. toPair turns it into a NameNumberKey
 * with the same name and number.
 */
public class ContactItem {
    private Drawable icon;
    private String name;
    private String number;
    private boolean enabled;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The enabled flag is passed to the key, but NameNumberKey's setEnabled keeps nothing, so the
     * key carries only name and number.
     */
    public NameNumberKey toPair() {
        NameNumberKey pair = new NameNumberKey(name, number);
        pair.setEnabled(isEnabled());
        return pair;
    }

    /**
     * Equal when both number and name match. obj must be a ContactItem, and this item's number and
     * name must be non-null; otherwise the cast or call throws.
     */
    @Override
    public boolean equals(Object obj) {
        return number.equals(((ContactItem) obj).getNumber()) && name.equals(((ContactItem) obj).getName());
    }
}
