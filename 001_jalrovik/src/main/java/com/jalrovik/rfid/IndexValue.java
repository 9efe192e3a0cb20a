package com.jalrovik.rfid;

/**
 * One entry of a reader's capability table (transmit power or receive sensitivity):
 * the reader's index and the value it stands for. Entries order by value.
 */
public class IndexValue implements Comparable<IndexValue> {

	private int index;
	private int value;

	public IndexValue(int index, int value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public int getValue() {
		return value;
	}

	@Override
	public int compareTo(IndexValue other) {
		int byValue = Integer.compare(value, other.value);
		return byValue != 0 ? byValue : Integer.compare(index, other.index);
	}
}
