/*
 * Holds one media entry's id, paths, size text, modification date and selection flag.
 */
package com.elrazo.multiselectalbum;

import java.io.Serializable;

public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public String imageSize;

	public boolean isSelected=false;
	public String modifyDate;
	
}
