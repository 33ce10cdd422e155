/*
 * Pairs a container's display name with the id that the server requests use.
 */
package com.test.thedi.contents;

public class ContentsObject {
    public ContentsObject(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String name;
    public String id;
}
