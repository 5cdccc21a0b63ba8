package standin;

/** A refused request: code -1 = token invalid (the app goes back to login), any other code = message shown. */
public class Fail extends RuntimeException {
    public final int code;

    public Fail(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
