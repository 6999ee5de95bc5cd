package com.elbetra.app.util.area;

/**
 * One region of the three-level picker: the server's area id and its display name.
 */
public class AreaItem {
    /**
     * The fields are set only in the constructor, and the class has no setters.
     */
    private int id;
    private String name;

    public AreaItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
