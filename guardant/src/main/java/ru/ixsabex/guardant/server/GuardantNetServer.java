package ru.ixsabex.guardant.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

import ru.ixsabex.guardant.office.LMS;
import ru.ixsabex.guardant.office.NetII;
import ru.ixsabex.guardant.util.Utils;

/**Данный класс проверяет наличие лицензий в Run-time net ключе «Guardant».
 * Для работы класса необходимо наличие файлов gnclient.ini в папке "lib" в текущей директории класса
 * и GrdApiJNI.dll и GrdApiJni32.dll/GrdApiJni64.dll в ресурсах в папке "lib/JNI".
 */

public class GuardantNetServer {

    private static final String TEMP_DIR = "lib";
    private static final Logger log = Logger.getLogger(GuardantNetServer.class);
    private GrdSrv grdsrv;
    private Gdls gdls;

    /**
     * Основной метод класса
     * @param topazKey - объект класса NetII, содержащий коды ключа защиты .
     */

    public GuardantNetServer(NetII topazKey) {
        // The two drivers are set up independently. Either one stays null if its library fails to
        // load.
        if(log.isTraceEnabled()) {
            log.trace("Initialize driver for GrdSrv...");
        }
        // sun.arch.data.model reports "32" or "64" for the running JVM, which selects the matching
        // DLL.
        if (loadDLL(GrdSrv.getDllPath(System.getProperty("sun.arch.data.model")))) {
            grdsrv = new GrdSrv();
            grdsrv.init(topazKey.getPublicCode(), topazKey.getReadCode(), topazKey.getProgram());
        } else {
            log.warn("Driver for GrdSrv not created!");
        }

        if(log.isTraceEnabled()) {
            log.trace("Initialize driver for GDLS...");
        }
        if (loadDLL(Gdls.getDllPath(System.getProperty("sun.arch.data.model")))) {
            gdls = new Gdls();
            // Gdls takes the program number as a byte, hence the cast.
            gdls.init(topazKey.getPublicCode(), topazKey.getReadCode(), (byte) topazKey.getProgram());
        } else {
            log.warn("Driver for GDLS not created!");
        }
    }

    /**
     * Метод проверяющий наличие лицензий ключа защиты.
     * @param license - объект класса LMS, со значением зоны ключа.
     * @return boolean
     */
    public boolean hasLicence(LMS license) {
        try {
            // GrdSrv is tried first, and Gdls is consulted only when that login fails. A null
            // driver throws NullPointerException, which is turned into false.
            return (grdsrv.login(license.getTable()))||(gdls.login(license.getTable()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Метод закрывающий открытые handle ключа защиты.
     */

    public void close() {
        // драйвер может быть не создан, если библиотека не загрузилась
        if (grdsrv != null) {
            grdsrv.close();
        }
        if (gdls != null) {
            gdls.close();
        }
    }

    /**
     * Copies the DLL from the resources into lib and loads it by absolute path. A thrown
     * Exception, including a missing resource, gives false.
     */
    private boolean loadDLL(String pathDLL) {
        try {
            System.load(Utils.unboxDLL(TEMP_DIR, pathDLL));
            log.debug("Library '" + pathDLL + "' is loaded.");
            return true;
        }catch (Exception e) {
            log.warn("Library '"+pathDLL+"' is not loaded: " + e);
            return false;
        }
    }

    /**
     * Метод для установки места расположения файла gnclient.ini
     * @param gnClientPath - путь к файлу gnclient.ini, копируемому в папку "lib".
     */

    public void setGnClient(String gnClientPath) {
        // The canonical path is used only for logging. If it cannot be resolved, nothing is
        // copied. The copy always lands at lib/gnclient.ini, whatever the source name is.
        File gnClient = new File(gnClientPath);
        String gnClientFullPath;
        try {
            gnClientFullPath = gnClient.getCanonicalPath();
        } catch (IOException e) {
            log.error("Error resolving path for '"+gnClient.getAbsolutePath()+"': " + e);
            return;
        }
        try {
            FileInputStream is = new FileInputStream(gnClient);
            Utils.serializeResource(is, TEMP_DIR +"/gnclient.ini");
            log.info("gnclient = " + gnClientFullPath);
        } catch (IOException e){
            log.warn("File '"+ gnClientFullPath + "' not loaded: " + e);
        }
    }
}
