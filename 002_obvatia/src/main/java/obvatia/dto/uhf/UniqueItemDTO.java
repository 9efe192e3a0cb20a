package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * One scanned tag: its code, when it was scanned and whether it is a container's tag.
 * Equality stays Object identity: the code is rewritten (tag filter prefix) while the item sits in a HashSet.
 */
public class UniqueItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idCode;

	private long scanTimestamp;

	private boolean containerTag;

	public UniqueItemDTO(String idCode, long scanTimestamp, boolean containerTag) {
		this.idCode = idCode;
		this.scanTimestamp = scanTimestamp;
		this.containerTag = containerTag;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getScanTimestamp() {
		return scanTimestamp;
	}

	public boolean isContainerTag() {
		return containerTag;
	}

	public void setContainerTag(boolean containerTag) {
		this.containerTag = containerTag;
	}
}
