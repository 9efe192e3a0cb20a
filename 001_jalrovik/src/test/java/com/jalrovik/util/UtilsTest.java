/*
 * Tests Utils.replaceUHFTagFilterPrefix with filter lists put straight into the UhfServerManager
 * singleton by reflection, and Utils.extractPropertyValue on console text. The filter list set
 * last stays on the shared singleton for anything that runs afterwards in the same JVM.
 */
package com.jalrovik.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.dto.uhf.UniqueItemDTO;

import com.jalrovik.uhf.UhfServerManager;

import org.junit.jupiter.api.Test;

class UtilsTest {

	/**
	 * The scan prefix selects which items a filter applies to. The replace pair rewrites the start
	 * of the id, and the container flag marks matching items as container tags.
	 */
	private static UHFTagFilter filter(String scanPrefix, String replacePrefix, String replaceWith, boolean container) {
		UHFTagFilter filter = new UHFTagFilter();
		filter.setScanPrefixFilter(scanPrefix);
		filter.setReplacePrefix(replacePrefix);
		filter.setReplaceWith(replaceWith);
		filter.setContainerTag(container);
		return filter;
	}

	// the list the server hands over when the concentrator connects
	private static void serverTagFilters(List<UHFTagFilter> filters) throws Exception {
		// Reflection writes the private tagFilterList field. Renaming that field makes this throw
		// NoSuchFieldException.
		Field field = UhfServerManager.class.getDeclaredField("tagFilterList");
		field.setAccessible(true);
		field.set(UhfServerManager.getInstance(), filters);
	}

	@Test
	void replacesPrefixAndMarksContainersAsTheFiltersSay() throws Exception {
		// "3000123" matches the first filter, and "3000" is replaced by "AB" to give "AB123".
		// "E2003000" matches the second filter, keeps its id and is marked as a container. "1111"
		// matches neither.
		serverTagFilters(List.of(filter("3000", "3000", "AB", false), filter("E2", null, null, true)));
		UniqueItemDTO replaced = new UniqueItemDTO("3000123", 1L, false);
		UniqueItemDTO container = new UniqueItemDTO("E2003000", 1L, false);
		UniqueItemDTO other = new UniqueItemDTO("1111", 1L, false);
		// The method changes the items themselves, so the test checks the original objects
		// afterwards.
		Set<UniqueItemDTO> items = new LinkedHashSet<>(List.of(replaced, container, other));

		Utils.replaceUHFTagFilterPrefix(items);

		assertEquals("AB123", replaced.getIdCode());
		assertFalse(replaced.isContainerTag());
		assertEquals("E2003000", container.getIdCode());
		assertTrue(container.isContainerTag());
		assertEquals("1111", other.getIdCode());
		assertFalse(other.isContainerTag());
	}

	@Test
	void leavesItemsAloneWithoutFilters() throws Exception {
		// A null filter list must leave ids unchanged rather than fail. An immutable Set.of works
		// because only the items change.
		serverTagFilters(null);
		UniqueItemDTO item = new UniqueItemDTO("3000123", 1L, false);

		Utils.replaceUHFTagFilterPrefix(Set.of(item));

		assertEquals("3000123", item.getIdCode());
	}

	@Test
	void extractsPropertyValueFromConsoleOutput() {
		// The lines end in both CRLF and LF. The value comes back with its quotes as '1234'. A
		// line with a second '=' gives null, as do a missing key and a null key.
		String output = "Status='0,Success'\r\nUptimeSeconds='1234'\nBadLine=a=b\n";

		assertEquals("'1234'", Utils.extractPropertyValue(output, "UptimeSeconds"));
		assertNull(Utils.extractPropertyValue(output, "BadLine"));
		assertNull(Utils.extractPropertyValue(output, "Missing"));
		assertNull(Utils.extractPropertyValue(output, null));
	}
}
