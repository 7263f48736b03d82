/*
 * Holds an image's metadata together with its full, large and small thumbnails, all read through
 * getters. The inner classes are Serializable like the outer one, so a whole Image can be
 * serialized.
 */
package com.syneren.bboxapp.objects;

import java.io.Serializable;

public class Image implements Serializable {

	private String filename = "";
	private String id = "";
	private int size = 0;
	private ThumbnailContainer thumbnails;
	private String type = "";
	private String [] url;

	public String getFilename() {
		return this.filename;
	}

	public String getId() {
		return this.id;
	}

	public int getSize() {
		return this.size;
	}

	public ThumbnailContainer getThumbnails() {
		return this.thumbnails;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * Exposes only the first entry of the url array, and returns null when the array is absent or
	 * empty.
	 */
	public String getUrl() {
		if (this.url!=null && this.url.length>0) {
			return this.url [0];
		}
		return null;
	}

	/**
	 * Non-static inner classes, so each instance holds a reference to its enclosing Image.
	 */
	public class Thumbnail implements Serializable {

		private int height = 0;
		private String url = "";
		private int width = 0;

		public int getHeight() {
			return this.height;
		}

		public String getUrl() {
			return this.url;
		}

		public int getWidth() {
			return this.width;
		}
	}

	public class ThumbnailContainer implements Serializable {

		private Thumbnail full;
		private Thumbnail large;
		private Thumbnail small;

		public Thumbnail getFull() {
			return this.full;
		}

		public Thumbnail getLarge() {
			return this.large;
		}

		public Thumbnail getSmall() {
			return this.small;
		}
	}
}
