// Stand-in for the Guardant dongle API (package Guardant, used by GrdSrv): the vendor's SDK is in no
// registry and the dongle is a device. Every call answers as when no dongle is found.
package Guardant;

public enum GrdGIL { ID }
