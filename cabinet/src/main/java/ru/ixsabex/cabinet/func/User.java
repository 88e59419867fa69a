/*
 * Checks whether a card belongs to a given partner. It selects the card's partner ID by card ID
 * and compares it with the user string. Any connection, query or lookup failure is printed, and
 * the method returns false.
 */
package ru.ixsabex.cabinet.func;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.ixsabex.cabinet.db.Connect;
import ru.ixsabex.cabinet.db.Query;

public class User{
    
    
    static public Boolean hasCard( String user, String card){
        Boolean isOwner = false;
        ResultSet res = null;
        Connection DBcon = null;
        
        try{
            DBcon = Connect.getConnect();
            // The partner ID is aliased "PartnerName", so the user argument must be a partner ID.
            // A card with no partner gives null through the left join; equals then throws
            // NullPointerException, which the middle catch reports, leaving false.
            String query = "select  \"dcCards\".\"Code\", "
                                + "\"dcPartners\".\"PartnerID\" as \"PartnerName\"  "
                            + "from \"dcCards\" "
                            + "left join \"dcPartners\" on \"dcPartners\".\"PartnerID\" "
                                + "= \"dcCards\".\"PartnerID\" "
                            + "where \"dcCards\".\"CardID\" = ?";
            try{
                res = Query.getResultByString(DBcon, query, card);
            
                try{
                    // When no card matches, next returns false and getString throws SQLException,
                    // which is caught here and leaves false.
                    res.next();
                    isOwner = res.getString("PartnerName").equals(user);

                }catch(SQLException exResult){
                   System.out.println("Нет данных по карте "
                           + "(карта отсутствует в базе): " + exResult);
                }
            }catch(Exception exQuery){
                System.out.println("Принадлежность карты> " + exQuery);
            }
        }catch(SQLException exConnect){
            System.out.println("Не удалось выполнить подключение к базе: " 
                                    + exConnect);
        }finally{
            // Called whether or not the connection or query succeeded.
            Connect.close();
        }
        return isOwner;
    }
    
}
