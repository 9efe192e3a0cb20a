package obvatia.dal.uhf;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Persistence of the links between workstations, their UHF readers and the concentrators that drive them.
 */
public interface IPDWorkstationUHFReader {

	/** The links of the readers the concentrator with this code drives. */
	List<WorkstationUHFReader> findWorkstationUHFReaderForConcentratorCode(String concentratorCode)
			throws ServerArchipelException;

	/** Fills the link from its row: its workstation and reader configuration (IDs only). */
	void loadInfo(WorkstationUHFReader workstationUHFReader) throws ServerArchipelException;
}
