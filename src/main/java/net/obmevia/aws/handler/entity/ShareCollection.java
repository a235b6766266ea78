/*
 * Parses a saved share-code key into its four parts, and toString writes them back in the same
 * colon form.
 */
package net.obmevia.aws.handler.entity;

/**
 * A saved share code: an entry of the share collection folder whose display holds
 * "name:area:entryId:entryType". Names cannot contain ':' (see ASUSWebstorage.chkName).
 */
public class ShareCollection {
    private String display;
    private int area = 0;
    private long entryId = -1;
    private FsInfo.EntryType entryType = FsInfo.EntryType.NUll;

    public ShareCollection(String key) {
        String[] fs = key.split(":");
        display = fs[0];
        // A missing or non-numeric part stops parsing and leaves that field and the later ones at
        // their defaults. "Docs" alone gives area 0, entryId -1 and NUll, and toString then yields
        // "Docs:0:-1:-1". "Docs:1:42:1" gives area 1, entry 42 and Folder.
        try {
            area = Integer.parseInt(fs[1]);
            entryId = Long.parseLong(fs[2]);
            entryType = FsInfo.EntryType.getType(Integer.parseInt(fs[3]));
        } catch (RuntimeException e) {
        }
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public int getArea() {
        return area;
    }

    public long getEntryId() {
        return entryId;
    }

    public FsInfo.EntryType getEntryType() {
        return entryType;
    }

    @Override
    public String toString() {
        return display + ":" + area + ":" + entryId + ":" + entryType.value();
    }
}
