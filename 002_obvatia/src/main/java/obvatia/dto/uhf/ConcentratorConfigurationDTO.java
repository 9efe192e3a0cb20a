/*
 * Carries a concentrator's start-up configuration from the server as one serializable bean: plain
 * fields for the plant, description and console port, plus collections of tag filters, regions and
 * reader links. Each setter stores the reference it is given, and each getter returns that same
 * reference, so caller and DTO share one collection. Every field is null or zero until it is set.
 */
package obvatia.dto.uhf;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.bl.uhf.UhfRegion;
import obvatia.bl.uhf.WorkstationUHFReader;

/**
 * What a concentrator gets from the server at start: its plant, description and console HTTP port, the tag filters, the regions and its readers.
 */
public class ConcentratorConfigurationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plantCode;

	private String plantName;

	private int port;

	private String concentratorDescription;

	/**
	 * Serialized with the DTO, so a non-null collection and its elements must be Serializable, or
	 * writing the DTO fails with NotSerializableException.
	 */
	private Collection<UHFTagFilter> uhfTagFilters;

	private Collection<UhfRegion> uhfRegions;

	/**
	 * A List rather than a Collection, so the readers reach the concentrator in the order the
	 * setter's list holds them.
	 */
	private List<WorkstationUHFReader> uhfReaders;

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getPlantName() {
		return plantName;
	}

	public void setPlantName(String plantName) {
		this.plantName = plantName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getConcentratorDescription() {
		return concentratorDescription;
	}

	public void setConcentratorDescription(String concentratorDescription) {
		this.concentratorDescription = concentratorDescription;
	}

	public Collection<UHFTagFilter> getUhfTagFilters() {
		return uhfTagFilters;
	}

	public void setUhfTagFilters(Collection<UHFTagFilter> uhfTagFilters) {
		this.uhfTagFilters = uhfTagFilters;
	}

	public Collection<UhfRegion> getUhfRegions() {
		return uhfRegions;
	}

	public void setUhfRegions(Collection<UhfRegion> uhfRegions) {
		this.uhfRegions = uhfRegions;
	}

	public List<WorkstationUHFReader> getUhfReaders() {
		return uhfReaders;
	}

	public void setUhfReaders(List<WorkstationUHFReader> uhfReaders) {
		this.uhfReaders = uhfReaders;
	}
}
