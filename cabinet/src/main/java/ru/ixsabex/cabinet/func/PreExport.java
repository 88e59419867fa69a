/*
 * Support for the export servlet. One method stores the statement title and rows in the session
 * under the names Export reads. The other turns the context's export-format map into an array of
 * its keys, each placed at the Integer index held in element 1 of its value.
 */
package ru.ixsabex.cabinet.func;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import ru.ixsabex.cabinet.data.Tranzaction;

public class PreExport {

    public static void putStatInSession(HttpSession session, String title, List<Tranzaction> stat) {
        
        session.setAttribute("titleExport", title);
        session.setAttribute("statExport", stat);
    }
    public static String[] getExportLink(Object export) {
        
        String[] outputID = null;
        try {
            Map<String, Object[]> exportMap = (Map<String, Object[]>) export;
            if (exportMap != null) {
                outputID = new String[exportMap.size()];
                for (Map.Entry<String, Object[]> entry : exportMap.entrySet()) {

                    // The indices must cover 0..size-1 without repeats; a repeated index leaves a
                    // null slot.
                    outputID[(Integer)entry.getValue()[1]] = entry.getKey();
                }
            }
            
            return outputID;
        }catch(Throwable e) { return outputID; }
    }
}
