/*
 * Receives progress as bytes read so far against a total, plus a completion flag.
 */
package app.util2;

public interface ProgressCallback {
    void onProgress(long read, long total, boolean done);
}
