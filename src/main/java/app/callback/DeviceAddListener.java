package app.callback;

/** The add-device screen: a device id arrived. */
public interface DeviceAddListener {
    void addDevice(String did);
}
