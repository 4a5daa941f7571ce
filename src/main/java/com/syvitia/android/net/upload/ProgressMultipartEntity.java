/*
 * Wraps the stream the multipart body is written to, so every byte that passes through is counted
 * and the running total goes to a listener after each write. Each writeTo call makes a fresh
 * counter, so the count starts again at zero if the entity is written a second time.
 */
package com.syvitia.android.net.upload;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart body that tells its listener how many bytes have been written so far while it is
 * sent.
 */
public class ProgressMultipartEntity extends MultipartEntity {

	/**
	 * The upload listener under the name NetManager uses.
	 */
	public interface ProgressListener extends com.syvitia.android.utils.uploadprogress.ProgressListener {
	}

	/**
	 * May be null; the counting stream then just passes the bytes through.
	 */
	private final com.syvitia.android.utils.uploadprogress.ProgressListener mListener;

	public ProgressMultipartEntity(com.syvitia.android.utils.uploadprogress.ProgressListener listener) {
		super();
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, mListener));
	}

	static class CountingOutputStream extends FilterOutputStream {

		private final com.syvitia.android.utils.uploadprogress.ProgressListener mListener;
		private long mTransferred;

		CountingOutputStream(OutputStream out,
				com.syvitia.android.utils.uploadprogress.ProgressListener listener) {
			super(out);
			mListener = listener;
			mTransferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// The bytes are written before they are counted, so a write that throws never raises
			// the total.
			out.write(b, off, len);
			mTransferred += len;
			if (mListener != null) {
				// The total is cumulative, e.g. writes of 4096 and then 1000 bytes report 4096 and
				// then 5096.
				mListener.transferred(mTransferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			mTransferred++;
			if (mListener != null) {
				mListener.transferred(mTransferred);
			}
		}
	}
}
