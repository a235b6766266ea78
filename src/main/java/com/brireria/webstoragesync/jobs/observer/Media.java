package com.brireria.webstoragesync.jobs.observer;

import java.io.File;

/**
 * One MediaStore row seen by the auto-upload code: its id, file and MIME type.
 */
public class Media {
	public long id;
	public File file;
	public String mime;

	public Media(long id, File file, String mime) {
		this.id = id;
		this.file = file;
		this.mime = mime;
	}
}
