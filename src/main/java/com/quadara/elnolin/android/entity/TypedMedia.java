/*
 * Byte-array request body that also carries a file name. It passes the MIME type and bytes to
 * TypedByteArray and returns the stored name from fileName().
 */
package com.quadara.elnolin.android.entity;

import retrofit.mime.TypedByteArray;

public class TypedMedia extends TypedByteArray {
	
    private final String filename;
	
    public TypedMedia(String mimeType, byte[] bytes, String fileName) {
		super(mimeType, bytes);
		this.filename = fileName;
	}

	public String fileName()
    {
        return filename;
    }
}
