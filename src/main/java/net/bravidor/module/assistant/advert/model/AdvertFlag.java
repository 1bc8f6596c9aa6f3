/*
 * Holds one integer value that can only be read through its getter.
 */
package net.bravidor.module.assistant.advert.model;

public class AdvertFlag {
    private int value;

    public int getValue() {
        return value;
    }
}
