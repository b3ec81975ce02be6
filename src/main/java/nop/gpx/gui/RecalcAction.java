/*
 * Abstract menu action built from a label and a maximum duration; subclasses supply act().
 */
package nop.gpx.gui;

import nop.gui.MenuAction;

@SuppressWarnings("serial")
public abstract class RecalcAction extends MenuAction {
	private int maxDuration;

	public RecalcAction(String name, int maxDuration) {
		super(name);
		this.maxDuration = maxDuration;
	}

}
