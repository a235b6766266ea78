package com.zallenor.asuswebstorage;

/**
 * Receives the item picked in a menu built by AWSBaseContextMenuDialogCreater: its icon, its
 * label and the list position it was opened for.
 */
public interface AWSBaseContextMenuListener {
	void contextMenuActionPerform(int imgRes, String txtRes, int position);
}
