package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * A filter on scanned EPC codes by prefix: the prefix to replace and its replacement, the RSSI offset and whether such tags are containers.
 */
public class UHFTagFilter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String scanPrefixFilter;

	private String replacePrefix;

	private String replaceWith;

	private double RSSIOffset;

	private boolean containerTag;

	public String getScanPrefixFilter() {
		return scanPrefixFilter;
	}

	public String getReplacePrefix() {
		return replacePrefix;
	}

	public String getReplaceWith() {
		return replaceWith;
	}

	public double getRSSIOffset() {
		return RSSIOffset;
	}

	public boolean isContainerTag() {
		return containerTag;
	}

	public void setScanPrefixFilter(String scanPrefixFilter) {
		this.scanPrefixFilter = scanPrefixFilter;
	}

	public void setReplacePrefix(String replacePrefix) {
		this.replacePrefix = replacePrefix;
	}

	public void setReplaceWith(String replaceWith) {
		this.replaceWith = replaceWith;
	}

	public void setRSSIOffset(double RSSIOffset) {
		this.RSSIOffset = RSSIOffset;
	}

	public void setContainerTag(boolean containerTag) {
		this.containerTag = containerTag;
	}
}
