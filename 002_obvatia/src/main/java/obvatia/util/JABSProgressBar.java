package obvatia.util;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * A progress dialog over a window: a bar of a number of units (setNoOfUnitsBar), advanced one unit at a time.
 */
public class JABSProgressBar extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JProgressBar bar = new JProgressBar();

	public JABSProgressBar(JFrame parent) {
		super(parent);
		add(bar);
	}

	public void setNoOfUnitsBar(int units) {
		bar.setMaximum(units);
	}

	public void increment() {
		bar.setValue(bar.getValue() + 1);
	}
}
