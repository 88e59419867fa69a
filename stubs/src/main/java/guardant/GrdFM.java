// Stand-in for the Guardant dongle API (package guardant, used by Gdls): the vendor's SDK is in no
// registry and the dongle is a device. Every call answers as when no dongle is found.
package guardant;

/** Флаги режима поиска ключа */
public class GrdFM {
    public static final GrdFM Type = new GrdFM(1);

    private final int flags;

    private GrdFM(int flags) {
        this.flags = flags;
    }

    public GrdFM(GrdFM[] flags) {
        int all = 0;
        for (GrdFM flag : flags) {
            all |= flag.flags;
        }
        this.flags = all;
    }
}
