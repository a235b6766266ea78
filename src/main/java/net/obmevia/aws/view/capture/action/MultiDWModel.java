package net.obmevia.aws.view.capture.action;

import net.obmevia.aws.handler.entity.FsInfo;

/**
 * What MultiDownloadAction downloads: the chosen files and folders of one area, the local target
 * folder, and the collaboration owner and privilege they were listed under.
 */
public class MultiDWModel {
    public FsInfo[] fileInfos;
    public FsInfo[] folderInfos;
    public int area;
    public String path;
    public String ownerId;
    public String privilege;
}
