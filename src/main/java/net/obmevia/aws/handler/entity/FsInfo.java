/*
 * Holds one listing row in the form the browse screens use. The BaseEntry constructor copies a
 * server entry, turns the folder flag into an EntryType and the starred, privacy-risk and
 * group-aware flags into booleans or 0/1, and picks the row icon last. The other constructors
 * build placeholder rows that carry only a type and perhaps a label. EntryType maps each kind of
 * row to a fixed int and back, with NUll for an int that matches no kind.
 */
package net.obmevia.aws.handler.entity;

import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.handler.RecentUploadFilesHandler;

/**
 * One row of a cloud listing: a file or folder, or a placeholder row (search bar, separator,
 * "loading", "browse more"). Flags keep the server's "0"/"1" text form.
 */
public class FsInfo {
    /**
     * Placeholder rows keep this empty id, and keep the empty display unless a constructor sets
     * one.
     */
    public String id = "";
    public String display = "";
    public String parent;
    public EntryType entryType = EntryType.NUll;
    public int area = 0;
    public long fsize = 0;
    public long fileUploadTime = 0;
    public Attribute attribute;
    public int icon;
    /**
     * These defaults describe an ordinary row owned by the user: not backed up, not public, not
     * deleted at source, not infected and not encrypted.
     */
    public String isbackup = "0";
    public String ispublic = "0";
    public int isgroupaware = 0;
    public String isorigdeleted = "0";
    public String isowner = "1";
    public String isinfected = "0";
    public String isencrypted = "0";
    public boolean isprivacyrisk = false;
    public boolean isStarred = false;
    public boolean isMarkProcessing = false;
    public boolean isReadOnly = false;
    public boolean isUploadQItem = false;
    public String contributor;
    public String collOwnerId;
    public String version;
    public String localFilePath;

    public FsInfo() {
    }

    public FsInfo(EntryType entryType) {
        this.entryType = entryType;
    }

    public FsInfo(EntryType entryType, String display) {
        this.entryType = entryType;
        this.display = display;
    }

    public FsInfo(BaseEntry entry) {
        this.id = entry.getId();
        this.display = entry.getDisplay();
        this.parent = entry.getParent();
        // Only an isfolder value of exactly "1" makes a folder; "0", any other text or null gives
        // File.
        this.entryType = "1".equals(entry.getIsfolder()) ? EntryType.Folder : EntryType.File;
        this.fsize = entry.getFsize();
        this.fileUploadTime = entry.getFileuploadtime();
        this.attribute = entry.getAttribute();
        this.isbackup = entry.getIsbackup();
        this.ispublic = entry.getIspublic();
        // Kept as an int: "1" gives 1, and anything else, null included, gives 0.
        this.isgroupaware = "1".equals(entry.getIsgroupaware()) ? 1 : 0;
        this.isorigdeleted = entry.getIsorigdeleted();
        this.isowner = entry.getIsowner();
        this.isinfected = entry.getIsinfected();
        this.isprivacyrisk = "1".equals(entry.getIsprivacyrisk());
        this.isStarred = "1".equals(entry.getIsstarred());
        this.contributor = entry.getContributor();
        this.version = entry.getVersion();
        // This must come after display and entryType are set above, because the icon is derived
        // from both.
        this.icon = getBrowseRawIcon(this.display, this.entryType);
    }

    public boolean isEntryTypeFolder() {
        return entryType == EntryType.Folder;
    }

    public boolean isEntryTypeProcess() {
        return entryType == EntryType.Process;
    }

    public boolean isEntryTypeSavedSearch() {
        return entryType == EntryType.SavedSearch;
    }

    public boolean isEntryTypeSearchBar() {
        return entryType == EntryType.SearchBar;
    }

    public boolean isEntryTypeSeparate() {
        return entryType == EntryType.Separate;
    }

    public boolean isEntryTypeShareCollection() {
        return entryType == EntryType.ShareCollection;
    }

    /**
     * Folders and share-collection rows always get the folder icon. Every other type is matched on
     * the type string parsed from the name, and a null name is parsed as an empty one. The prefix
     * tests for audio, video and image come before the exact matches, and any type that matches
     * nothing falls to the generic icon.
     */
    public int getBrowseRawIcon(String disp, EntryType type) {
        if (type == EntryType.Folder || type == EntryType.ShareCollection) {
            return Res.drawable.icon_list_folder;
        }
        String tp = new RecentUploadFilesHandler().parseFileType(disp == null ? "" : disp);
        if (tp.startsWith("audio/")) {
            return Res.drawable.icon_list_music;
        } else if (tp.startsWith("video/")) {
            return Res.drawable.icon_list_video;
        } else if (tp.startsWith("image/")) {
            return Res.drawable.icon_list_photo;
        } else if ("application/pdf".equals(tp)) {
            return Res.drawable.icon_list_pdf;
        } else if ("application/msword".equals(tp)) {
            return Res.drawable.icon_list_doc;
        } else if ("application/vnd.ms-excel".equals(tp)) {
            return Res.drawable.icon_list_excel;
        } else if ("application/vnd.ms-powerpoint".equals(tp)) {
            return Res.drawable.icon_list_ppt;
        } else if ("text/*".equals(tp)) {
            return Res.drawable.icon_list_txt;
        } else if ("application/zip".equals(tp)) {
            return Res.drawable.icon_list_zip;
        } else if ("application/epub+zip".equals(tp)) {
            return Res.drawable.icon_list_epub;
        } else if ("code".equals(tp)) {
            return Res.drawable.icon_list_code;
        }
        return Res.drawable.icon_list_other;
    }

    /**
     * The int value is what travels in intents ("fi.entryType": 0 file, 1 folder) and in the
     * offline_file_list type column.
     */
    public static enum EntryType {
        NUll(-1), File(0), Folder(1), BrowseMore(2), Separate(3), Process(4), SearchBar(5), SavedSearch(6), ShareCollection(7);

        private final int key_id;

        private EntryType(int keyId) {
            this.key_id = keyId;
        }

        public int value() {
            return this.key_id;
        }

        /**
         * For example, Folder gives "1" and NUll gives "-1".
         */
        public String getString() {
            return String.valueOf(this.key_id);
        }

        /**
         * This is a linear search over all constants. An id with no constant, such as 9, gives
         * NUll, the same as -1.
         */
        public static EntryType getType(int id) {
            for (EntryType t : values()) {
                if (t.key_id == id) {
                    return t;
                }
            }
            return NUll;
        }
    }
}
