// Stand-in for the Guardant dongle API (package guardant, used by Gdls): the vendor's SDK is in no
// registry and the dongle is a device. Every call answers as when no dongle is found.
package guardant;

/** Коды ответа API ключа */
public enum GrdE {
    OK, DongleNotFound;

    public int getValue() {
        return ordinal();
    }
}
