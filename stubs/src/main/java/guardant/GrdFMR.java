// Stand-in for the Guardant dongle API (package guardant, used by Gdls): the vendor's SDK is in no
// registry and the dongle is a device. Every call answers as when no dongle is found.
package guardant;

public enum GrdFMR { ALL, Remote }
