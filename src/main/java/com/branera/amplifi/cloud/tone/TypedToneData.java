/*
 * Wraps a tone file's bytes as a Retrofit body usable for both request and response, with a fixed
 * file name and a binary MIME type. The array is kept as given, not copied.
 */
package com.branera.amplifi.cloud.tone;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Request/response body holding the raw bytes of a tone file.
 */
public class TypedToneData implements TypedInput, TypedOutput {
	private final byte[] rawBytes;

	public TypedToneData(byte[] toneData) throws UnsupportedEncodingException {
		this.rawBytes = toneData;
	}

	@Override
	public String fileName() {
		return "L6Preset.l6t";
	}

	@Override
	public String mimeType() {
		return "application/octet-stream";
	}

	@Override
	public long length() {
		return rawBytes.length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(rawBytes);
	}

	@Override
	public InputStream in() throws IOException {
		return new ByteArrayInputStream(rawBytes);
	}
}
