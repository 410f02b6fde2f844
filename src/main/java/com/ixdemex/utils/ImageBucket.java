/*
 * Holds a named group of ImageItem entries, with a count stored apart from the list.
 */
package com.ixdemex.utils;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList; 
}
