/*
 * Holds one int, fixed by the constructor, and returns it unchanged.
 */
package com.solvifen.aflycn.bvi.model;

/**
 * int value wrapper
 */

public class IntBox {

    int value;

    public IntBox(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
