package com.dorlera.mediaplayer;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalSliderUI;

/**
 * The look of a ProgressSlider, which maps a mouse position straight to a slider value.
 * 
 */
public class ProgressSliderUI extends MetalSliderUI {

	public static ComponentUI createUI(JComponent c) {
		return new ProgressSliderUI();
	}

	/**
	 * Puts the thumb where the mouse was pressed.
	 */
	public void moveThumb(MouseEvent e) {
		setThumbLocation(e.getX() - thumbRect.width / 2, thumbRect.y);
	}

	/**
	 * Returns the slider value at the mouse x position.
	 */
	public int valueAt(int x) {
		return valueForXPosition(x);
	}
}
