package ru.ixsabex.cabinet.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class Connect {
	static Connection FBconnection;
    /**
     * Looks up the TopazOffice data source on every call. If the JNDI lookup fails, the error is
     * only printed and null is returned.
     */
    public static Connection getConnect() throws SQLException 
	{
		FBconnection = null;
		try {
			Context ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup("java:comp/env/jdbc/TopazOffice");
			FBconnection = ds.getConnection() ;
		} catch (NamingException e1) {
			e1.printStackTrace();
		}
		return FBconnection;
    }
    public static void close()
	{
		if (FBconnection != null) 
		{
			try 
			{
				FBconnection.close();
			} 
			catch (SQLException e) 
			{
				System.err
						.println("Невозможно закрыть подключение: " + e);
			}
		}
	}
}
