/*
 * Persists a reader workstation record with its business unit, its reader configuration id and the
 * unique items scanned through it; the items hold the link back to this reader.
 */
package com.jalrovik.entities;

import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class ReaderEntity {

    /**
     * Assigned by the JPA provider on persist; until then the primitive field holds 0.
     */
    @Id
    @GeneratedValue
    private long id;

    private long workstationID;

    private String workstationDescription;

    private long businessUnitID;

    /**
     * Stored as a plain number rather than a relationship, so the mapping does not check it
     * against any configuration row.
     */
    private long uhfReaderConfigurationID;

    /**
     * Inverse side of UniqueItemEntity.reader, so an item is linked only when its own reader field
     * is set. CascadeType.ALL passes persist, merge and remove on to the items, so removing a
     * reader also removes its items.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "reader")
    private Collection<UniqueItemEntity> uniqueItems;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getWorkstationID() {
        return workstationID;
    }

    public void setWorkstationID(long workstationID) {
        this.workstationID = workstationID;
    }

    public Collection<UniqueItemEntity> getUniqueItems() {
        return uniqueItems;
    }

    public void setUniqueItems(Collection<UniqueItemEntity> uniqueItems) {
        this.uniqueItems = uniqueItems;
    }

    public long getBusinessUnitID() {
        return businessUnitID;
    }

    public void setBusinessUnitID(long businessUnitID) {
        this.businessUnitID = businessUnitID;
    }

    public long getUhfReaderConfigurationID() {
        return uhfReaderConfigurationID;
    }

    public void setUhfReaderConfigurationID(long uhfReaderConfigurationID) {
        this.uhfReaderConfigurationID= uhfReaderConfigurationID;
    }

    public String getWorkstationDescription()
    {
        return this.workstationDescription;
    }

    public void setWorkstationDescription(String value)
    {
        this.workstationDescription = value;
    }
}
