package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The progress of an invoice run as the client's progress dialog shows it: the units of the bar, the units done
 * and the messages written for the user. The remote manager hands it back when the run ends.
 */
public class ProxyPL implements Serializable {

	private static final long serialVersionUID = 1L;

	private int noOfUnitsBar;

	private int barValue;

	private final ArrayList<String> messages = new ArrayList<String>();

	public int getNoOfUnitsBar() {
		return noOfUnitsBar;
	}

	public void setNoOfUnitsBar(int noOfUnitsBar) {
		this.noOfUnitsBar = noOfUnitsBar;
	}

	public int getBarValue() {
		return barValue;
	}

	public void incrementBar() {
		barValue++;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void addMessage(String message) {
		messages.add(message);
	}
}
