/*
 * Holds one entry of a list: a name, a numeric quantity and an integer type code, with a compact
 * text form for logging.
 */
package com.test.thedi.contents;

public class ContentsItem {
    public String name;
    public double quantity;
    public int itemtype;
    public ContentsItem(String n, double q, int t) {
        this.name = n;
        this.quantity = q;
        this.itemtype = t;
    }

    @Override
    public String toString() {
        return this.name + "x" + this.quantity + "x" + this.itemtype;
    }
}
