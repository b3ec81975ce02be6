/*
 * Abstract menu action that carries the target speed-range index; subclasses read targetRange in
 * act().
 */
package nop.gpx.gui;

import nop.gui.MenuAction;

@SuppressWarnings("serial")
public abstract class ReclassifyAction extends MenuAction {
	protected int targetRange;

	public ReclassifyAction(String name, int targetRange) {
		super(name);
		this.targetRange = targetRange;
	}

}
