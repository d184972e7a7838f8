/*
 * An OkHttp interceptor that makes downloads report progress: every response that passes through
 * gets its body replaced by one whose source counts bytes as they are read. The listener is
 * fetched again on each read, so it can be set or cleared while a download runs. With no listener
 * set, counting still happens, but no reports are made.
 */
package com.branonor.gzdj.app.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps each response body so that reading it reports the bytes read so far, the body's length
 * (-1 when unknown) and, at the end, done. The listener is called on the thread that reads.
 */
public class DownloadProgressInterceptor implements Interceptor {

    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * volatile, so a listener set on one thread is seen by the thread that reads the body.
     */
    private volatile ProgressListener mProgressListener;

    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Only the body is swapped; newBuilder keeps the status, headers and request of the
        // original response.
        return response.newBuilder().body(new ProgressResponseBody(response.body())).build();
    }

    private class ProgressResponseBody extends ResponseBody {
        private final ResponseBody mBody;
        private BufferedSource mSource;

        ProgressResponseBody(ResponseBody body) {
            mBody = body;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so repeated source() calls share one counter; building a new
            // wrapper on each call would restart total at 0.
            if (mSource == null) {
                mSource = Okio.buffer(count(mBody.source()));
            }
            return mSource;
        }

        private Source count(Source source) {
            return new ForwardingSource(source) {
                long total = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // A read of -1 marks the end of the stream and adds nothing. For example,
                    // reads of 8192, 8192 and 100 bytes and then -1 report totals 8192, 16384,
                    // 16484, and then 16484 again with done true.
                    total += read != -1 ? read : 0;
                    // Copied to a local variable, so a listener cleared between the null check and
                    // the call cannot be called as null.
                    ProgressListener listener = mProgressListener;
                    if (listener != null) {
                        listener.update(total, mBody.contentLength(), read == -1);
                    }
                    return read;
                }
            };
        }
    }
}
