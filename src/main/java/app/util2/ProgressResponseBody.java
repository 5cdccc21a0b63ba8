/*
 * A ResponseBody that delegates to another body and reports download progress while it is read.
 * Its source is the wrapped body's source passed through a counting ForwardingSource, buffered
 * once and cached so all reads go through the same counter.
 */
package app.util2;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    public BufferedSource cachedSource;
    public final ResponseBody body;
    public final ProgressCallback listener;


    public ProgressResponseBody(ResponseBody responseBody, ProgressCallback listener) {
        this.body = responseBody;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public BufferedSource source() {
        // Cached so that repeated source() calls share one counter and one buffer; a new wrapper
        // each time would restart the count and lose buffered bytes.
        if (cachedSource == null) {
            cachedSource = Okio.buffer(wrapSource(body.source()));
        }
        return cachedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            public long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // -1 means the end of the stream.
                long bytesRead = super.read(sink, byteCount);
                totalBytesRead += (bytesRead != -1) ? bytesRead : 0;
                // Called after every read, including the final -1, which reports done true;
                // contentLength is -1 when the length is unknown. For example, a 1000-byte body
                // read as 400 then 600 bytes gives (400, 1000, false), (1000, 1000, false), then
                // (1000, 1000, true).
                listener.onProgress(totalBytesRead, body.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
