// Stand-in for a Crashlytics internal (device identifier kinds), as the orphan SessionEventEncoder uses it.
package unnamed;

final class DeviceIdentifiers {
    static final class CustomAttributeKey {
        final int id;

        CustomAttributeKey(int id) {
            this.id = id;
        }
    }
}
