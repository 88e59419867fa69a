/*
 * Drives the Guardant dongle API through Guardant.Api32, with codes and program number passed as
 * long. init starts the API, creates a multithreaded handle, stores the access codes and sets a
 * remote search by program number. login takes a license zone and reads the dongle ID, and close
 * frees the handle and cleans up. The handle and the last result code are shared fields, so init
 * must precede login. A non-OK result is logged and triggers close.
 */
package ru.ixsabex.guardant.server;

import Guardant.Api32;
import Guardant.GrdCHM;
import Guardant.GrdDT;
import Guardant.GrdE;
import Guardant.GrdFM;
import Guardant.GrdFMI;
import Guardant.GrdFMM;
import Guardant.GrdFMR;
import Guardant.GrdGIL;
import Guardant.GrdLM;
import Guardant.Handle;

import org.apache.log4j.Logger;

/**
 * GrdSrv класс для проверки наличия лицензий и взаимодействию с netII ключом защиты "Guardant".
 */
public class GrdSrv {


    private static final Logger log = Logger.getLogger(GrdSrv.class);
    private static final String DLL_PATH = "lib/JNI";
    private static final String DLL_NAME = "GrdApiJNI";
    private Handle grdHandle = new Handle();
    private GrdE retCode;

    GrdSrv(){};

    /**
     * Puts the library in a subfolder named by the data-model width, so "32" gives
     * lib/JNI/32/GrdApiJNI.dll.
     */
    static String getDllPath(String arch) {
        return  DLL_PATH + "/" + arch + "/" + DLL_NAME + ".dll";
    }

    public boolean isLoad() {
        return !(grdHandle == null);
    }

    void init(long PublicCode, long ReadCode, long prog) {

        //Initialize this copy of the GrdApiJava automation component
        retCode = Api32.GrdStartup(GrdFMR.ALL);
        log.debug("Initialize this copy of GrdSrv...");
        ErrorHandling(retCode);

        //Create Guardant protected container for further communication with the dongle
        if (log.isTraceEnabled()) {
            log.trace("Create Guardant protected container...");
        }
        grdHandle = Api32.GrdCreateHandle(GrdCHM.MultiThread);
        // A zero address means no handle was created, and returning skips setting the access codes
        // and the search mode.
        if (grdHandle.getAddress() == 0) {
            return;
        }
        ErrorHandling(GrdE.OK);

        //Store access codes in the Guardant protected container
        if (log.isTraceEnabled()) {
            log.trace("Storing dongle codes in Guardant protected container...");
        }
        retCode = Api32.GrdSetAccessCodes(grdHandle, PublicCode, ReadCode);
        ErrorHandling(retCode);

        //set the conditions for searching for the specified dongle
        if (log.isTraceEnabled()) {
            log.trace("Setting dongle search conditions...");
        }
        // GrdFM.Type is the only find flag, so the search matches program number prog, with the
        // remaining numeric conditions passed as zero.
        GrdFM[] gfmFlags = new GrdFM[1];
        gfmFlags[0] = GrdFM.Type;
        retCode = Api32.GrdSetFindMode(grdHandle, GrdFMR.Remote, new GrdFM(gfmFlags), prog, 0, 0, 0, 0,
                GrdDT.ALL, GrdFMM.ALL, GrdFMI.ALL);
        ErrorHandling(retCode);
    }

    public boolean login(long bonusLms) {
        boolean result = false;
        long[] idArr = new long[1];
        log.debug("Searching for the specified local or remote dongle and log in...");
        retCode = Api32.GrdLogin(grdHandle, bonusLms, GrdLM.PerStation);
        if (retCode.equals(GrdE.OK)) {

            retCode = Api32.GrdGetInfo(grdHandle, GrdGIL.ID, idArr);
            // The assignment inside the condition makes result true only if both login and the ID
            // query return OK. The ID is logged as upper-case hex.
            if (result = retCode.equals(GrdE.OK)) {
                log.info("ID value of the dongle: " + Long.toHexString(idArr[0]).toUpperCase());
            } else {
                ErrorHandling(retCode);
            }
        } else {
            ErrorHandling(retCode);
        }
        return result;
    }

    void close() {
        //Close handle
        System.out.print("Closing handle: ");
        // The handle is closed only when its address is nonzero, and cleanup runs regardless.
        if (grdHandle.getAddress() != 0) {
            retCode = Api32.GrdCloseHandle(grdHandle);
            // PrintResult takes an int, so the result value is cast.
            log.debug("Closing handle: " + Api32.PrintResult((int) retCode.getValue()));
        }

        //Deinitialize this copy of the GrdApiJava automation component
        retCode = Api32.GrdCleanup();
        log.debug("Deinitializing this copy of GrdApiJava: " + Api32.PrintResult((int) retCode.getValue()));
    }

    /**
     * Logs a non-OK code and closes the handle and the API. The argument is returned as is.
     */
    private GrdE ErrorHandling(GrdE nRet) {
        if (!nRet.equals(GrdE.OK)){
            log.warn(Api32.PrintResult((int) nRet.getValue()));
            close();
        }
        return nRet;
    }
}
