/*
 * Plain holder pairing a label string with an integer count.
 */
package net.bravidor.module.assistant.bean;

public class LabelValue {

	public int count;
	
	public String label;
}
