/*
 * Pairs a name with a number, fixed at construction, and compares keys by both values.
 */
package com.qualanix.caller.name.announcer.model;

public class NameNumberKey {
    private String name;
    private String number;

    public NameNumberKey(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    // The enabled state is not stored for this key.
    public void setEnabled(boolean enabled) {
    }

    public String getNumber() {
        return number;
    }

    /**
     * Matches on number, then name. The argument must be a NameNumberKey, and this key's fields
     * must be non-null; otherwise the cast or call throws.
     */
    @Override
    public boolean equals(Object obj) {
        return number.equals(((NameNumberKey) obj).getNumber()) && name.equals(((NameNumberKey) obj).getName());
    }
}
