/*
 * Wraps a ResponseBody so that every read from its source reports the running byte count, the
 * total length and whether the end was reached to a listener; content type and length pass through
 * unchanged.
 */
package com.sytero.upg.core;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Response body that tells its listener how many bytes have been read so far.
 */
public class ProgressResponse extends ResponseBody {

    private final ResponseBody body;
    private final ProgressResponseListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponse(ResponseBody body, ProgressResponseListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() throws IOException {
        // Built once and reused, so every caller reads the same stream and shares one running
        // total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(body.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // -1 marks the end and is not added, so the last report repeats the final total
                // with done set to true.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Called on every read, on whichever thread consumes the body; contentLength is -1
                // when the server sent no length.
                listener.onResponseProgress(totalBytesRead, body.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }

    public interface ProgressResponseListener {
        void onResponseProgress(long bytesRead, long contentLength, boolean done);
    }
}
