package com.mironor.quinielacaliente.custom;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart upload body that tells its listener how many bytes have been sent so far.
 */
public class CustomMultiPartEntity extends MultipartEntity {

    private final ProgressListener mListener;

    public CustomMultiPartEntity(ProgressListener listener) {
        super();
        mListener = listener;
    }

    /**
     * Writes the parts through a stream that counts the bytes and reports the running total after
     * every write.
     */
    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        super.writeTo(new FilterOutputStream(outStream) {
            private long mTransferred;

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                out.write(buffer, offset, length);
                mTransferred += length;
                mListener.transferred(mTransferred);
            }

            @Override
            public void write(int oneByte) throws IOException {
                out.write(oneByte);
                mTransferred++;
                mListener.transferred(mTransferred);
            }
        });
    }

    public interface ProgressListener {
        public void transferred(long num);
    }
}
