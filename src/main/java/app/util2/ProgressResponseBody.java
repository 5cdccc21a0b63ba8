package app.util2;

import java.io.IOException;

import l.a0;
import l.h0;
import m.m0;
import m.m_2;
import m.o;
import m.r;
import m.z;

/**
 * Wraps body so listener gets running byte totals as the body is read.
 */
public class ProgressResponseBody extends h0 {

    public o cachedSource;
    public final h0 body;
    public final ProgressCallback listener;


    public ProgressResponseBody(h0 responseBody, ProgressCallback listener) {
        this.body = responseBody;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public a0 contentType() {
        return body.contentType();
    }

    @Override
    public o source() {
        // Wrapped once and cached, so repeated source() calls share one counter and no byte is
        // counted twice.
        if (cachedSource == null) {
            cachedSource = z.a(wrapSource(body.source()));
        }
        return cachedSource;
    }

    private m0 wrapSource(m0 source) {
        return new r(source) {
            public long totalBytesRead = 0L;

            @Override
            public long read(m_2 sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // -1 marks the end and adds nothing. Example: reads of 8192, 8192 and 3000, then
                // -1, report 8192, 16384, 19384, then 19384 with done true.
                totalBytesRead += (bytesRead != -1) ? bytesRead : 0;
                // Called on every read with no null check, so listener must not be null.
                listener.onProgress(totalBytesRead, body.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
