/*
 * Wraps one Swing button of the control panel. The button gets its component name when the model
 * is made, and action listeners are passed straight to it.
 */
package com.dorlera.mediaplayer;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/**
 * A named button of the media player control panel.
 * 
 */
public class ControlPanelButtonModel {

	private final AbstractButton button;

	/**
	 * The constructor is package-private, so only this package makes button models.
	 */
	ControlPanelButtonModel(AbstractButton button, String name) {
		this.button = button;
		button.setName(name);
	}

	public void addActionListener(ActionListener listener) {
		button.addActionListener(listener);
	}

	public AbstractButton getComponent() {
		return button;
	}
}
