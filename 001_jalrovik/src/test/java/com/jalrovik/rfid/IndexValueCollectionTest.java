/*
 * Checks how IndexValueCollection derives a step, extremes and per-index values from LLRP table
 * entries. Two helpers build transmit-power and receive-sensitivity entries from plain ints, and
 * each test compares the collection's answers with numbers worked out by hand. The last test
 * checks the two distinct error messages when no single step exists.
 */
package com.jalrovik.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.llrp.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.llrp.ltk.generated.parameters.TransmitPowerLevelTableEntry;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedShort;

class IndexValueCollectionTest {

	/**
	 * The index is wrapped as an UnsignedShort and the value as a SignedShort, so the arguments
	 * must fit those ranges.
	 */
	private static TransmitPowerLevelTableEntry power(int index, int value) {
		TransmitPowerLevelTableEntry entry = new TransmitPowerLevelTableEntry();
		entry.setIndex(new UnsignedShort(index));
		entry.setTransmitPowerValue(new SignedShort(value));
		return entry;
	}

	private static ReceiveSensitivityTableEntry sensitivity(int index, int value) {
		ReceiveSensitivityTableEntry entry = new ReceiveSensitivityTableEntry();
		entry.setIndex(new UnsignedShort(index));
		entry.setReceiveSensitivityValue(new SignedShort(value));
		return entry;
	}

	@Test
	void computesStepMinAndMaxOfPowerTable() throws Exception {
		// The entries are passed out of index order. Sorted, the values are 1000, 1025 and 1050,
		// which differ by 25 each, giving the asserted step.
		IndexValueCollection c = new IndexValueCollection(List.of(power(3, 1050), power(1, 1000), power(2, 1025)));

		assertEquals(25, c.getStep());
		assertEquals(1000, c.getMinValue());
		assertEquals(1, c.getIndexForMinValue());
		assertEquals(1050, c.getMaxValue());
		assertEquals(3, c.getIndexForMaxValue());
		assertEquals(1025, c.getValueForIndex(2));
		// Index 9 is not in the table, so the lookup yields 0 and does not throw.
		assertEquals(0, c.getValueForIndex(9));
	}

	@Test
	void sensitivityIsOffsetAndItsBaseEntryLeftOut() throws Exception {
		// The asserted numbers show two rules. The entry with index 1 and value 0 is dropped, so
		// its lookup gives 0. Values 10 and 12 come out as -70 and -68, an offset of -80, so the
		// step is 2.
		IndexValueCollection c = new IndexValueCollection(List.of(sensitivity(1, 0), sensitivity(2, 10), sensitivity(3, 12)));

		assertEquals(-70, c.getMinValue());
		assertEquals(2, c.getIndexForMinValue());
		assertEquals(-68, c.getMaxValue());
		assertEquals(2, c.getStep());
		assertEquals(0, c.getValueForIndex(1));
	}

	@Test
	void stepIsRefusedWhenItCannotBeTold() {
		// For 1000, 1025 and 1100 the gaps are 25 and 75, so there is more than one step. A single
		// entry has no gap at all. Each lambda covers both construction and getStep, so either
		// call may be the one that throws.
		assertEquals("Multiple steps found!", assertThrows(Exception.class,
				() -> new IndexValueCollection(List.of(power(1, 1000), power(2, 1025), power(3, 1100))).getStep()).getMessage());
		assertEquals("Step cannot be determined!", assertThrows(Exception.class,
				() -> new IndexValueCollection(List.of(power(1, 1000))).getStep()).getMessage());
	}
}
