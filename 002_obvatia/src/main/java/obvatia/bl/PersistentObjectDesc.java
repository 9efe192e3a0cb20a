/*
 * Adds to a persistent object its list of DescriptionObject entries; the setter keeps the given
 * list as it is, without copying it.
 */
package obvatia.bl;

import java.util.List;

/** A persistent object with descriptions in several languages. */
public class PersistentObjectDesc extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private List<DescriptionObject> allDescriptions;

	public List<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(List<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}
}
