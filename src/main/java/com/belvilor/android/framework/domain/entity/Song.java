/*
 * Serializable set of public fields describing an audio file's name, tags, path, duration and
 * size; it has no behaviour of its own.
 */
package com.belvilor.android.framework.domain.entity;

import java.io.Serializable;

public class Song implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	public String fileType;

	public String fileName;

	public String fileTitle;

	public String singer;

	public String album;

	public String year;

	public float duration;

	public String filePath;

	public String fileSize;

}
