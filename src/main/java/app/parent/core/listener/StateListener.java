/*
 * Four callbacks: start, stop and change each receive the new state as an int, while reset
 * receives nothing.
 */
package app.parent.core.listener;

/**
 * State callbacks MainActivity implements.
 */
public interface StateListener {
    void onStateStart(int newState);

    void onStateStop(int newState);

    void onStateReset();

    void onStateChanged(int newState);
}
