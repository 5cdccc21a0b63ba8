package standin;

/** One area's routes (LoginHandlers, HomeHandlers, ...): adds them with {@code standIn.on(path, route)}.
 *  Listed by name in BackendStandIn.HANDLERS; needs a public no-argument constructor. */
public interface Handlers {
    void register(BackendStandIn standIn);
}
