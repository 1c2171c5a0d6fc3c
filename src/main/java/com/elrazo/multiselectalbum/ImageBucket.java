/*
 * Groups one album's image list with its total and selected counts.
 */
package com.elrazo.multiselectalbum;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public int selectedCount = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
