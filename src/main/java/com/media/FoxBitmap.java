/*
 * Adds two Gson-exposed strings to FoxMedia; type has no setter, so only deserialization or the
 * class itself can fill it.
 */
package com.media;

import com.google.gson.annotations.Expose;

/**
 * A picture; thumbSuffix is the suffix of its transcoded thumbnails on the CDN, type the kind of
 * attachment the server gives it ("image" for a picture).
 */
public class FoxBitmap extends FoxMedia {

	private static final long serialVersionUID = 1L;

	@Expose
	private String thumbSuffix;
	@Expose
	private String type;

	public String getThumbSuffix() {
		return thumbSuffix;
	}

	public void setThumbSuffix(String thumbSuffix) {
		this.thumbSuffix = thumbSuffix;
	}

	public String getType() {
		return type;
	}
}
