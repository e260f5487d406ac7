/*
 * A public-field image entry holding a path, a thumbnail path, an ID and a selection flag that
 * starts false.
 */
package com.evnevo.parent.model;

import java.io.Serializable;

public class ImageItem implements Serializable{
	public String imagePath;
	public String thumbnailPath;
	public String imageId;
	public boolean isSelected = false;
}
