// Stand-in for the Guardant dongle API (package guardant, used by Gdls): the vendor's SDK is in no
// registry and the dongle is a device. Every call answers as when no dongle is found.
package guardant;

public class Api {
    public static GrdE GrdStartup(GrdFMR remoteMode) {
        return GrdE.OK;
    }

    public static Handle GrdCreateHandle(GrdCHM mode) {
        return new Handle();
    }

    public static GrdE GrdSetAccessCodes(Handle handle, int publicCode, int readCode) {
        return GrdE.OK;
    }

    public static GrdE GrdSetFindMode(Handle handle, GrdFMR remoteMode, GrdFM flags, int prog, int id,
            int serialNumber, int version, int bitMask, GrdDT type, GrdFMM model, GrdFMI interfaces) {
        return GrdE.OK;
    }

    public static GrdE GrdLogin(Handle handle, int lms, GrdLM mode) {
        return GrdE.DongleNotFound;
    }

    public static GrdE GrdGetInfo(Handle handle, GrdGIL info, long[] value) {
        return GrdE.DongleNotFound;
    }

    public static GrdE GrdCloseHandle(Handle handle) {
        return GrdE.OK;
    }

    public static GrdE GrdCleanup() {
        return GrdE.OK;
    }

    public static String PrintResult(int code) {
        return GrdE.values()[code].name();
    }
}
