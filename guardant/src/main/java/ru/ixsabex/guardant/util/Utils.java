/*
 * Writes classpath resources to disk. unboxDLL copies a bundled library into a directory through
 * serializeResource and returns the file's canonical path for loading.
 */
package ru.ixsabex.guardant.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Класс содержит методы для создания файлов из ресурсов.
 * Методы используются в основном классе.
 */
public class Utils {

    public static String unboxDLL(String tempDir, String pathDLL) throws IOException {
        File dir = new File(tempDir);
        dir.mkdirs();
        // The copy keeps the resource's file name. A missing resource makes getResource return
        // null, so this throws NullPointerException.
        File dllFile = new File(Utils.class.getResource("/" + pathDLL).getFile());
        String pathToCopy = dir.getPath() + "/" + dllFile.getName();
        InputStream dll = Utils.class.getResourceAsStream("/" + pathDLL);
        return serializeResource(dll, pathToCopy);
    }

    public static String serializeResource(InputStream resource, String targetPath) throws IOException {
        File tempFile = new File(targetPath);
        OutputStream out = new FileOutputStream(tempFile);

        int bufSize = 4096;
        byte [] buffer = new byte[bufSize];
        // bufSize is reused as the count read. The loop ends when read returns -1.
        while ((bufSize=resource.read(buffer))>0){
            out.write(buffer,0,bufSize);
        }

        resource.close();
        out.flush();
        out.close();

        return tempFile.getCanonicalPath();
    }
}
