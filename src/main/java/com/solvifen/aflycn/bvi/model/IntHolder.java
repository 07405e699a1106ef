/*
 * Wraps one int that the constructor fixes and getValue reads back.
 */
package com.solvifen.aflycn.bvi.model;

public class IntHolder {

    int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
