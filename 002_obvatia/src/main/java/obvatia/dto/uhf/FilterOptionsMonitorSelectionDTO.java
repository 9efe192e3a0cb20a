package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * What the UHF monitor selects its production process buffers by: the number of hours back it shows.
 */
public class FilterOptionsMonitorSelectionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int numberOfHours;

	public int getNumberOfHours() {
		return numberOfHours;
	}

	public void setNumberOfHours(int numberOfHours) {
		this.numberOfHours = numberOfHours;
	}
}
