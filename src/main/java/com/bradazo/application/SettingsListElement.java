/*
 * One settings option: its label, stored lowercased, and whether it is selected.
 */
package com.bradazo.application;

public class SettingsListElement {

	String text;
	boolean selected;

	
	public SettingsListElement(String text, boolean selected) {
		
		// Lowercased with the default locale.
		this.text = text.toLowerCase();
		this.selected = selected;
		
	}

	public String getText() {
		return this.text;
	}

	public void Select() {
		this.selected = true;
	}

	public void UnSelect() {
		this.selected = false;
	}
	
	public boolean IfSelected() {
		return this.selected;
	}
	
	
}
