/*
 * Groups image items under a bucket name; count is a separate public field and is not derived from
 * imageList's size.
 */
package com.evnevo.parent.model;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
