/*
 * Wraps the output stream of a multipart upload so that every write reports the running total of
 * bytes written to ProgressListener.transferred. The listener is called on whatever thread writes
 * the body.
 */
package com.talrolor.tfws.common.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 会报告已写出字节数的 MultipartEntity，用于上传进度
 */
@SuppressWarnings("deprecation")
public class CustomMultipartEntity extends MultipartEntity {

	public static interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener pListener) {
		super();
		listener = pListener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				// The count covers the whole body, including boundaries and part headers. For
				// example, writes of 8192 and then 100 bytes report 8192 and then 8292.
				// FilterOutputStream's own bulk write would send bytes one at a time through
				// write(int), so overriding both methods counts each byte exactly once.
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
