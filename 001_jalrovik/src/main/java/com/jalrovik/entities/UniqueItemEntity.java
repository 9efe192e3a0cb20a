/*
 * Records one scanned item code against the reader that saw it, with the scan time and whether it
 * was a container tag; this side owns the link to ReaderEntity.
 */
package com.jalrovik.entities;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class UniqueItemEntity {

    @Id
    @GeneratedValue
    private long id;

    private String idCode;

    /**
     * Owning side of ReaderEntity.uniqueItems, so this field decides the stored foreign key and
     * must be set for the link to be saved.
     */
    @ManyToOne
    private ReaderEntity reader;

    private long scanTimeStamp;

    private boolean containerTag;

    /**
     * JPA needs this no-argument constructor to build loaded rows; objects made with it keep
     * scanTimeStamp at 0 until it is set.
     */
    public UniqueItemEntity(){}

    public UniqueItemEntity(String idCode, ReaderEntity reader, boolean containerTag) {
        this.idCode = idCode;
        this.reader = reader;
        // The scan time is taken at construction, in milliseconds since the epoch, not when the
        // row is persisted.
        this.scanTimeStamp = System.currentTimeMillis();
        this.containerTag = containerTag;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public ReaderEntity getReader() {
        return reader;
    }

    public void setReader(ReaderEntity reader) {
        this.reader = reader;
    }

    public long getScanTimeStamp() {
        return scanTimeStamp;
    }

    public void setScanTimeStamp(long scanTimeStamp) {
        this.scanTimeStamp = scanTimeStamp;
    }

    public boolean isContainerTag() {
        return containerTag;
    }
}
