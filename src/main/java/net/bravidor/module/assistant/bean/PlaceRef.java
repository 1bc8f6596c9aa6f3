/*
 * Mutable holder for a single int value.
 */
package net.bravidor.module.assistant.bean;

public class PlaceRef {
	public int value;
}
