/*
 * Drives the Guardant dongle API through guardant.Api. init starts the API, creates a
 * multithreaded handle, stores the public and read codes and sets a remote search by program
 * number. login then takes a license zone on that handle and reads the dongle ID, and close frees
 * the handle and shuts the API down. The handle and the last result code are shared fields, so
 * init must run before login. Any non-OK result is logged and triggers close.
 */
package ru.ixsabex.guardant.server;

import guardant.Api;
import guardant.GrdCHM;
import guardant.GrdDT;
import guardant.GrdE;
import guardant.GrdFM;
import guardant.GrdFMI;
import guardant.GrdFMM;
import guardant.GrdFMR;
import guardant.GrdGIL;
import guardant.GrdLM;
import guardant.Handle;

import org.apache.log4j.Logger;

/**
 * Gdls класс для проверки наличия лицензий и взаимодействию с netII ключом защиты "Guardant".
 */

public class Gdls {

    private static final Logger log = Logger.getLogger(Gdls.class);
    private static final String DLL_PATH = "lib/JNI";
    private static final String DLL_NAME = "GrdApiJni";
    private Handle grdHandle = new Handle();
    private GrdE retCode;

    Gdls(){};

    /**
     * Appends the data-model width to the library name, so "64" gives lib/JNI/GrdApiJni64.dll.
     */
    static String getDllPath(String arch) {
        return  DLL_PATH + "/" + DLL_NAME + arch +".dll";
    }

    public boolean isLoad() {
        return !(grdHandle == null);
    }

    void init(int PublicCode, int ReadCode, byte prog) {

        //Initialize this copy of the GrdApiJava automation component
        retCode = Api.GrdStartup(GrdFMR.ALL);
        log.debug("Initialize this copy of GDLS...");
        ErrorHandling(retCode);

        //Create Guardant protected container for further communication with the dongle
        if (log.isTraceEnabled()) {
            log.trace("Create Guardant protected container...");
        }
        grdHandle = Api.GrdCreateHandle(GrdCHM.MultiThread);
        // A zero address means no handle was created, and returning here skips setting the access
        // codes and the search mode.
        if (grdHandle.getAddress() == 0) {
            return;
        }
        ErrorHandling(GrdE.OK);

        //Store access codes in the Guardant protected container
        if (log.isTraceEnabled()) {
            log.trace("Storing dongle codes in Guardant protected container...");
        }
        retCode = Api.GrdSetAccessCodes(grdHandle, PublicCode, ReadCode);
        ErrorHandling(retCode);

        //set the conditions for searching for the specified dongle
        if (log.isTraceEnabled()) {
            log.trace("Setting dongle search conditions...");
        }
        // GrdFM.Type is the only find flag, so dongles are matched by program number prog, while
        // serial number, version and bit mask are passed as zero.
        GrdFM[] gfmFlags = new GrdFM[1];
        gfmFlags[0] = GrdFM.Type;
        byte version = 0;
        short serialNumber = 0;
        short bitMask = 0;
        retCode = Api.GrdSetFindMode(grdHandle, GrdFMR.Remote, new GrdFM(gfmFlags), prog, 0, serialNumber,
                version, bitMask, GrdDT.ALL, GrdFMM.ALL, GrdFMI.ALL);
        ErrorHandling(retCode);
    }

    public boolean login(int bonusLms) {
        boolean result = false;
        long[] idArr = new long[1];
        log.debug("Searching for the specified local or remote dongle and log in...");
        retCode = Api.GrdLogin(grdHandle, bonusLms, GrdLM.PerStation);
        if (retCode.equals(GrdE.OK)) {

            retCode = Api.GrdGetInfo(grdHandle, GrdGIL.ID, idArr);
            // result is assigned inside the condition, so it is true only when both login and the
            // ID query return OK. The one-element array receives the ID, which is logged in
            // upper-case hex, such as 1A2B.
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
        // The handle is closed only if it has a native address, but cleanup runs in every case.
        if (grdHandle.getAddress() != 0) {
            retCode = Api.GrdCloseHandle(grdHandle);
            log.debug("Closing handle: " + Api.PrintResult(retCode.getValue()));
        }

        //Deinitialize this copy of the Guardant Api component
        retCode = Api.GrdCleanup();
        log.debug("Deinitializing this copy of GrdApiJava: " + Api.PrintResult(retCode.getValue()));
    }

    /**
     * Logs the API text for a non-OK code and closes everything. The code is returned unchanged.
     */
    private GrdE ErrorHandling(GrdE nRet) {
        if (!nRet.equals(GrdE.OK)){
            log.warn(Api.PrintResult(nRet.getValue()));
            close();
        }
        return nRet;
    }
}
