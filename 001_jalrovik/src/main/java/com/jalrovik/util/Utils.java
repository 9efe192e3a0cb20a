/*
 * Static helpers: a scan batch stamped with the current time and the workstation's business unit,
 * a MultiReader wrapper, tag-code rewriting by the server manager's filters, and key=value lookup
 * in text.
 */
package com.jalrovik.util;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.uhf.UHFTagFilter;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dto.uhf.UniqueItemDTO;

import com.jalrovik.uhf.MultiReader;
import com.jalrovik.uhf.UhfServerManager;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Set;

public final class Utils {

    private Utils() {

    }


    public static MultiReadScanBatch createMultiReadScanBatch(Workstation worksation) {
        MultiReadScanBatch newBatch = new MultiReadScanBatch();
        newBatch.setTimestamp(new Timestamp(System.currentTimeMillis()));
        newBatch.setWorkstation(worksation);
        newBatch.setBusinessUnit(worksation.getBusinessUnit());
        return newBatch;
    }

    public static MultiReader createMultiReader(WorkstationUHFReader workstationUHFReader) {
        if(workstationUHFReader == null)
            throw new IllegalArgumentException("WorkstationUHFReader cannot be null!");

        return new MultiReader(workstationUHFReader);
    }


    public static void replaceUHFTagFilterPrefix(Set<UniqueItemDTO> barcodes) {
        // With no filters configured, the barcodes are left untouched.
        if (UhfServerManager.getInstance().getTagFilterList() == null || UhfServerManager.getInstance().getTagFilterList().isEmpty())
            return;

        Iterator<UniqueItemDTO> it = barcodes.iterator();
        while (it.hasNext()) {
            UniqueItemDTO newIdCode = it.next();
            // Matching filters apply in list order, so a later filter sees the already rewritten
            // code and its container flag wins.
            for (UHFTagFilter filter : UhfServerManager.getInstance().getTagFilterList()) {
                if (newIdCode.getIdCode().startsWith(filter.getScanPrefixFilter())) {
                    if (filter.getReplacePrefix() != null && filter.getReplaceWith() != null) {
                        // replaceFirst treats the prefix as a regex and replaces the first match,
                        // e.g. "30" with "E0" turns "3012" into "E012".
                        newIdCode.setIdCode(newIdCode.getIdCode().replaceFirst(filter.getReplacePrefix(), filter.getReplaceWith()));
                    }
                    newIdCode.setContainerTag(filter.isContainerTag());
                }
            }
        }
    }

    public static String extractPropertyValue(String content, String propertyName){
        if(propertyName == null) return null;

        // Splitting CR and LF separately turns CRLF into an extra empty line, which is skipped.
        String contentLines[] = content.split("[\r\n]");
        for(String contentLine: contentLines){
            String[] pair = contentLine.split("[=]");
            // Lines without exactly one '=' are ignored, including "key=", which splits to one
            // element; the first exact key match wins.
            if(pair.length == 2){
                if (propertyName.equals(pair[0])) {
                    return pair[1];
                }
            }
        }
        return null;
    }

}
