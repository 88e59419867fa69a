package ru.ixsabex.cabinet.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class Connect {
	// Подключение своего потока запросов: close() закрывает то, что открыл этот же поток
	static final ThreadLocal<Connection> FBconnection = new ThreadLocal<Connection>();
    /**
     * Looks up the TopazOffice data source on every call. If the JNDI lookup fails, SQLException
     * is thrown.
     */
    public static Connection getConnect() throws SQLException 
	{
		FBconnection.set(null);
		try {
			Context ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup("java:comp/env/jdbc/TopazOffice");
			FBconnection.set(ds.getConnection());
		} catch (NamingException e1) {
			throw new SQLException(e1);
		}
		return FBconnection.get();
    }
    public static void close()
	{
		if (FBconnection.get() != null) 
		{
			try 
			{
				FBconnection.get().close();
			} 
			catch (SQLException e) 
			{
				System.err
						.println("Невозможно закрыть подключение: " + e);
			}
		}
	}
}
