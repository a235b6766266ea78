/*
 * Plain holder of one thread's fields. MessageInfoListActivity reads owner, entryId, isFolder,
 * rootFolder and fname from it to label a row and to pick which folder to open.
 */
package net.obmevia.aws.view.message;

/**
 * One message thread of an entry, as listed by the server and kept in message_info_list
 * (key, entry_id, is_folder, type, read, owner, root_folder, fname, user_id).
 */
public class MessageInfoModel {
	private String entryId;
	/**
	 * Folders open by their own id; files may open their root folder instead.
	 */
	private boolean isFolder;
	private double type;
	/**
	 * Chooses the row icon in the message list.
	 */
	private boolean read;
	/**
	 * Compared with the current user id to choose between the user's own browsing and a
	 * collaboration.
	 */
	private String owner;
	/**
	 * Folder opened for a file's thread; when it is null, the entry's own id is opened instead.
	 */
	private String rootFolder;
	private String fname;
	/**
	 * Set but never read here, since there is no getter.
	 */
	private String userId;

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public void setIsFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public double getType() {
		return type;
	}

	public void setType(double type) {
		this.type = type;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getRootFolder() {
		return rootFolder;
	}

	public void setRootFolder(String rootFolder) {
		this.rootFolder = rootFolder;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
