/*
 * Holds one tag filter rule as a JPA row, filled from the library's UHFTagFilter by the static
 * converter. The rule's id, prefixes, replacement text, RSSI offset and container flag are copied
 * unchanged.
 */
package com.jalrovik.entities;

import obvatia.bl.uhf.UHFTagFilter;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class TagFilterEntity {

    /**
     * Not generated; the value comes from UHFTagFilter.getID(), so filters with equal ids share
     * one row.
     */
    @Id
    private long tagFilterId;
    private String scanPrefixFilter;
    private String replacePrefixFilter;
    private String replaceWith;
    private double rssiOffset;
    private boolean containerTag;

    public long getTagFilterId()
    {
        return this.tagFilterId;
    }

    public void setTagFilterId(long value)
    {
        this.tagFilterId = value;
    }

    public String getScanPrefixFilter()
    {
        return this.scanPrefixFilter;
    }

    public void setScanPrefixFilter(String value)
    {
        this.scanPrefixFilter = value;
    }

    public String getReplacePrefixFilter()
    {
        return this.replacePrefixFilter;
    }

    public void setReplacePrefixFilter(String value)
    {
        this.replacePrefixFilter = value;
    }

    public String getReplaceWith()
    {
        return this.replaceWith;
    }

    public void setReplaceWith(String value)
    {
        this.replaceWith = value;
    }

    public double getRssiOffset()
    {
        return this.rssiOffset;
    }

    public void setRssiOffset(double value)
    {
        this.rssiOffset = value;
    }

    public boolean isContainerTag()
    {
        return this.containerTag;
    }

    public void setContainerTag(boolean value)
    {
        this.containerTag = value;
    }

    /**
     * Builds a fresh entity by copying each of the six fields. The library's getReplacePrefix()
     * lands in replacePrefixFilter, so a search by one name will not find the other. Whatever the
     * getters return, null included, is stored as is.
     */
    public static TagFilterEntity convertTagFilterToTagFilterEntity(UHFTagFilter uhfTagFilter)
    {
        TagFilterEntity tagFilter = new TagFilterEntity();
        tagFilter.setTagFilterId(uhfTagFilter.getID());
        tagFilter.setContainerTag(uhfTagFilter.isContainerTag());
        tagFilter.setReplacePrefixFilter(uhfTagFilter.getReplacePrefix());
        tagFilter.setReplaceWith(uhfTagFilter.getReplaceWith());
        tagFilter.setRssiOffset(uhfTagFilter.getRSSIOffset());
        tagFilter.setScanPrefixFilter(uhfTagFilter.getScanPrefixFilter());
        return tagFilter;
    }
}
