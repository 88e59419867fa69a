package ru.ixsabex.cabinet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import ru.ixsabex.cabinet.data.AttempAccess;
import ru.ixsabex.cabinet.func.Date;
import ru.ixsabex.cabinet.func.Secure;
import ru.ixsabex.guardant.office.LMS;
import ru.ixsabex.guardant.office.NetII;
import ru.ixsabex.guardant.office.ProgramNumber;
import ru.ixsabex.guardant.server.GuardantNetServer;

/**
 * Класс контекста
 * 
 */
public class Init implements ServletContextListener {

	// Объект для протоколирования
	private static final Logger log = Logger.getLogger(Init.class.getName());

	private static final String VERSION_FILE_PATH = "/WEB-INF/version.txt";

	private GuardantNetServer gnServer;

	/**
	 * Остановка сервиса
	 * 
	 * @param sce
	 *            Событие контекста
	 */
	public void contextDestroyed(ServletContextEvent sce) {
		log.info("Stopping service...");
		// gnServer is assigned only in contextInitialized; if startup failed before that, this
		// throws NullPointerException.
		gnServer.close();
	}

	/**
	 * Инициализация сервиса
	 * 
	 * @param sce
	 *            Событие для инициализации
	 */
	public void contextInitialized(ServletContextEvent sce) {

		// Создаем список аккаунтов, которые находятся в состоянии блокировки
		// Request threads read and write this map concurrently through Authorization, hence the
		// synchronized wrapper.
		Map<String, AttempAccess> blockedAccounts = Collections
				.synchronizedMap(new HashMap<>());

		ServletContext ctx = sce.getServletContext();
		ctx.setAttribute("blockedAccounts", blockedAccounts);

		log.info("Starting TopazCabinet service...");
		String ver = "Info";

		// Инициализация ключа guardant
		int keyPrivateRD = 0x00000000;

		int publicCode = 0x00000000;

		int readCode = keyPrivateRD ^ 0x00000000;
		NetII topazKey = new NetII(ProgramNumber.OFFICE, publicCode, readCode);

		// Запускаем сервер
		gnServer = new GuardantNetServer(topazKey);
		// The client settings file is looked up one directory above the application root.
		gnServer.setGnClient(sce.getServletContext().getRealPath("/")
				+ "/../gnclient.ini");

		// Если запущена полная версия
		// то сохраняем в контексте
		// список ссылок для действий над счетами
		// список ссылок для формирования файла
		if (gnServer.hasLicence(LMS.TOPAZ_CABINET)) {
			// "actions" and "export" are stored only with the licence. Code reading them must
			// expect null otherwise.
			ver = "Ext";

			ctx = sce.getServletContext();

			HashMap<String, Object[]> actionsMap = new HashMap<>();
			Map<String, Object[]> actions = Collections
					.synchronizedMap(actionsMap);
			// convertArrayToMap fills and returns the same map it receives.
			actions = convertArrayToMap(new String[] { "enableAmount",
					"editAmount", "disableAmount", "editCard" }, actions);
			ctx.setAttribute("actions", actions);

			HashMap<String, Object[]> exportMap = new HashMap<>();
			Map<String, Object[]> export = Collections.synchronizedMap(exportMap);
			export = convertArrayToMap(new String[] { "PDF", "CSV", "printer"}, export);
			ctx.setAttribute("export", export);

		}

		// Формируем номер версии приложения
		String versionNumber = "(version number unknown)";

		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(sce.getServletContext()
					.getRealPath("/") + VERSION_FILE_PATH));

			List<String> lines = new ArrayList<String>();
			String line;

			try {
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
				reader.close();

				// Takes the first line from index 9 and the second from index 5. A file with fewer
				// than two lines, or shorter lines, lands in the catch and keeps the default text.
				versionNumber = lines.get(0).substring(9) + ".r"
						+ lines.get(1).substring(5);

			} catch (Exception e) {
				log.severe("Cannot read file "+VERSION_FILE_PATH+": " + e.getMessage());
			}

		} catch (FileNotFoundException e) {
			log.severe("Cannot open file: " + e.getMessage());
		}

		log.info("Version: TopazCabinet " + versionNumber + " " + ver);

	}

	/**
	 * Создание хэш-коллекции для сохранения в общем контексте
	 * 
	 * @param itemList
	 *            Список названий последовательно
	 * @param map
	 *            коллекция для заполнения
	 * @return Сформированная коллекция
	 */
	private Map<String, Object[]> convertArrayToMap(String[] itemList,
			Map<String, Object[]> map) {
		try {
			for (int itemNum = 0; itemNum < itemList.length; itemNum++) {

				// Keys hash a fixed prefix, the item name and Date.current() at startup, so they
				// change with each start. Each value holds the name and its position; for example,
				// "CSV" maps to {"CSV", 1}.
				map.put(Secure.getHash("TopazCabinet" + itemList[itemNum]
						+ Date.current()), new Object[] { itemList[itemNum],
						itemNum });
			}
		} catch (Exception e) {
			// Filling stops at the first failure, and the partly filled map is still returned.
			log.severe("Cannot create links");
		}
		return map;
	}

}
