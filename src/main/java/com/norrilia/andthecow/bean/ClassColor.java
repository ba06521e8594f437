/*
 * An RGB triple, set once in the constructor and only read after that.
 */
package com.norrilia.andthecow.bean;

/** A category's colour. */
public class ClassColor {
    private int r;
    private int g;
    private int b;

    public ClassColor(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }
}
