package net.obmevia.aws.handler.entity;

import java.util.List;

/**
 * Result of one listing call of FolderBrowseHandler (or RecentUploadFilesHandler). Status 0 means
 * the server answered OK; otherwise it holds the server status and the list is empty.
 */
public class FolderBrowseReturn {
    public List<FsInfo> fsInfos;
    private String parentId;
    private String folderName;
    private int total;
    private int status = 0;

    public FolderBrowseReturn(List<FsInfo> fsInfos, String parentId, String folderName, int total) {
        this.fsInfos = fsInfos;
        this.parentId = parentId;
        this.folderName = folderName;
        this.total = total;
    }

    public List<FsInfo> getFsInfos() {
        return fsInfos;
    }

    public String getParentId() {
        return parentId;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getTotal() {
        return total;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
