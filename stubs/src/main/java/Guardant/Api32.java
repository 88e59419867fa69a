// Stand-in for the Guardant dongle API (package Guardant, used by GrdSrv): the vendor's SDK is in no
// registry and the dongle is a device. Every call answers as when no dongle is found.
package Guardant;

public class Api32 {
    public static GrdE GrdStartup(GrdFMR remoteMode) {
        return GrdE.OK;
    }

    public static Handle GrdCreateHandle(GrdCHM mode) {
        return new Handle();
    }

    public static GrdE GrdSetAccessCodes(Handle handle, long publicCode, long readCode) {
        return GrdE.OK;
    }

    public static GrdE GrdSetFindMode(Handle handle, GrdFMR remoteMode, GrdFM flags, long prog, long id,
            long serialNumber, long version, long bitMask, GrdDT type, GrdFMM model, GrdFMI interfaces) {
        return GrdE.OK;
    }

    public static GrdE GrdLogin(Handle handle, long lms, GrdLM mode) {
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
