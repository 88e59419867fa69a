/*
 * Loads one card's details from the database when it is built and, on later calls, reads its
 * limits, recent operations, operations over a period and frozen funds, or updates its password.
 * Each method gets a connection from Connect.getConnect and runs its SQL through a Query helper
 * that binds the card ID. It copies the rows into Card fields or into Limit and Tranzaction
 * objects, then calls Connect.close in finally. Query errors and connection SQLExceptions are
 * printed rather than thrown, so callers see null fields, a null list or a partial list. The ID
 * read back by the constructor is the key for every later query, and getLimits has nothing to
 * return until setLimits has run.
 */
package ru.ixsabex.cabinet.data;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.ixsabex.cabinet.db.Connect;
import ru.ixsabex.cabinet.db.Query;
import ru.ixsabex.cabinet.func.Date;

public class Card {

        /**
         * Passed to getLast, it caps the result at the 10 newest operations.
         */
        public static final int LAST_COUNT = 10;
        private String code;
        /**
         * Filled from the CardID column of the constructor's query, not from the constructor
         * argument. It stays null if that lookup fails, and every later query then fails when
         * Integer.parseInt reads it in the Query helper.
         */
        private String ID;
        private String owner;
        private String name;
        private String carNumber;
        /**
         * Defaults to false, so a card whose lookup failed reads as blocked through getIsActive.
         */
        private Boolean  isActive = false;
        /**
         * Raw ExpireDate text. Null means there is no expiry, and getDateExp replaces it with a
         * label.
         */
        private String dateExp;
        private String remark;
        /**
         * Stays null until setLimits runs, and each setLimits call replaces it with a new list.
         */
        private List<Limit> limits;

        @Override
        public String toString() {
            // Null when the constructor's lookup failed, because name is never set then.
            return name;
        }

        /**
         * Constructs card by given card ID.<br>
         * 
         * @param ID the ID of the card
         */
        public Card(String ID){
        	ResultSet res = null;
	        Connection DBcon = null;
	        // The outer try handles failure to connect and the inner try handles failure to query
	        // or read, and each prints its own message.
	        try {
	            DBcon = Connect.getConnect();
		        try {
		            // Binds the ID as a string, while the other methods parse it to an int. The
		            // text equals Query.GET_CARD_BY_ID, and the descending order makes the highest
		            // CardID the row read if more than one matches.
		            res = Query.getResultByString(DBcon,
		            		"select \"dcCards\".\"CardID\", \"dcPartners\".\"Name\" as \"PartnerName\", " +
		            			   "\"dcCards\".\"Name\", \"dcCards\".\"Code\", \"dcCards\".\"CarNumber\", " +
		            			   "\"dcCards\".\"Enabled\", \"dcCards\".\"ExpireDate\", \"dcCards\".\"Rem\" " +
		            					"from \"dcCards\" " +
		            					"left join \"dcPartners\" on \"dcPartners\".\"PartnerID\" = \"dcCards\".\"PartnerID\" " +
		            					"where (\"dcCards\".\"CardID\" = ?) order by \"dcCards\".\"CardID\" desc",
		                    ID);
		            try {
			            // The boolean from next() is not checked. When no card matches, reading
			            // the columns fails, one of the catches below prints the error, and every
			            // field keeps its default.
			            res.next();
			            this.code = res.getString("Code");
			            this.ID = res.getString("CardID");
			            this.owner = res.getString("PartnerName");
			            this.name = res.getString("Name");
			            this.carNumber = res.getString("CarNumber"); 
			            // Active only when Enabled reads exactly "1"; null, "0" or any other text
			            // gives false.
			            this.isActive = ("1".equals(res.getString("Enabled")));
			            this.dateExp = res.getString("ExpireDate");
			            this.remark = res.getString("Rem");
		            } catch (NullPointerException exCard){
		            	System.out.println("Карта \"" + ID + "\": Не удалось получить данные.");
		            }
		        } catch (Exception exQuery) {
		            System.out.println("Карта \"" + ID + "\": " + exQuery);
		        }
	        }
	        catch (SQLException exConnect) { 
	            System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
	        } finally {     
		        // Runs on every path, including a failed connect, so Connect.close is always
		        // called once the constructor ends.
		        Connect.close();
	        }
        }
        
        /**
         * Turns the flag into one of two fixed display labels, the first for an active card and
         * the second for a blocked one. A card that never loaded gets the blocked label.
         */
        public String getIsActive() {
        	if(isActive) {
        		return "Активная";
        	} else {
        		return "Блокирована"; 
        	}	
        }
        
        /**
         * @return the name of owner
         */
        public String getOwner(){
        	return owner;
        }
        
        /**
         * @return to date of expire
         */
        public String getDateExp(){
        	// A null expiry, whether from the column or from a failed lookup, is shown as a fixed
        	// no-limit label rather than null.
        	if (dateExp == null) {
        		return "Не ограничен"; 
        	} else {
        		return dateExp;
        	}
        }        

        /**
         * @return the remark
         */
        public String getRemark(){
        	return remark;
        }
        
        /**
         * @return the code
         */
        public String getCode(){
        	return code;
        }
        
        /**
         * @return the ID
         */
        public String getID(){
        	return ID;
        }
        
        /**
         * @return the name
         */
        public String getName(){
        	return name;
        }
        
        /**
         * @return the car number
         */
        public String getCarNumber(){
        	return carNumber;
        }
        
        /**
         * Returns null until setLimits has been called at least once.
         */
        public List<Limit> getLimits() {
            return limits;
        }

        /**
         * Gets all limit restrictions from database for this card.<br>
         * 
         */
        public void setLimits () throws SQLException {
            //По существующим в бд ограничениям формируем список
            limits = new ArrayList< Limit >();
		    try {
		        Connection DBcon = Connect.getConnect();
			    try {
	                // getResultByInt parses the ID with Integer.parseInt, so a null ID fails here
	                // and leaves limits empty. Every join is a left join, so a card with no
	                // restriction rows still returns one row whose limit columns are null. Rest
	                // takes the credit rest when the limit rest is negative, otherwise the smaller
	                // of the two: a limit rest of 120 and a credit rest of 30 give 30.
	                ResultSet res = Query.getResultByInt(DBcon, "select \"dcCards\".\"CardID\", \"dcAmounts\".\"AmountID\", "
	                										  + "\"dcAmounts\".\"Name\" as \"AmountName\", \"sysLimitTypes\"."
	                										  + "\"Name\" as \"LimitName\", \"dcLimitRestrictions\".\"Limit\", " 
	                										  + "\"dcLimitRestrictions\".\"Period\", \"dcLimitRestrictions\".\"StartPeriod\", " 
	                										  + "case when \"GetLimitRest\".\"Rest\" < 0 then \"GetCreditRest\".\"Rest\" "
	                										  + "else case when \"GetCreditRest\".\"Rest\" > "
	                										  + "\"GetLimitRest\".\"Rest\" then \"GetLimitRest\"."
	                										  + "\"Rest\" else \"GetCreditRest\".\"Rest\" end end as \"Rest\""
	                										  + "from \"dcCards\""
	                										  + "left join \"dcLimitRestrictions\" on \"dcLimitRestrictions\".\"CardID\" = \"dcCards\".\"CardID\""
	                										  + "left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"dcLimitRestrictions\".\"AmountID\""
	                										  + "left join \"sysLimitTypes\" on \"sysLimitTypes\".\"LimitTypeID\" "
	                										  + "= \"dcLimitRestrictions\".\"LimitTypeID\""
	                										  + "left join \"GetLimitRest\"(\"dcLimitRestrictions\".\"CardID\", \"dcLimitRestrictions\".\"AmountID\") on 1=1"
	                										  + "left join \"GetCreditRest\"(\"dcCards\".\"PartnerID\", \"dcLimitRestrictions\".\"AmountID\") on 1=1"
	                										  + "where \"dcCards\".\"CardID\" = ?", ID);
                    Limit limit;
                    // Each row becomes one Limit. Values stay as the driver's text, and getString
                    // gives null for null columns.
                    while(res.next()) {
                        limit =  new Limit();
                        limit.setID(res.getString("AmountID"));
                        limit.setName(res.getString("LimitName"));
                        limit.setAmount(res.getString("AmountName"));
                        limit.setSize(res.getString("Limit"));
                        limit.setPeriod(res.getString("Period"));
                        limit.setPeriodStart(res.getString("StartPeriod"));
                        limit.setRest(res.getString("Rest"));
                        limits.add(limit);
                    }
                } catch (Exception exQuery) {
		            // code is null here if the constructor's lookup failed.
		            System.out.println("Карта " + code + " >" + exQuery);
		        }
	        } catch (SQLException exConnect) { 
	            System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
	        } finally {     
		        Connect.close();
	        }  
        }

        /**
         * Gets the given number of last operations from database for this card.<br>
         * 
         * @param count the number of operations
         * @return The list of last transactions from the db
         */
        public List<Tranzaction> getLast(int count) {
            //формируем запрос к бд на таблицу последних операций
            ResultSet res = null;
            Connection DBcon = null;
            // Stays null unless the query runs, so callers get null rather than an empty list when
            // connecting or querying fails.
            List<Tranzaction> tzLast = null; 
            try {
                DBcon = Connect.getConnect();
                try {
                    // getResultByTwoInt binds count to the leading first ? and the parsed ID
                    // second, so a count of 10 returns at most the 10 newest rows. Rows with
                    // DocTypeID 8 are left out. The where test on a joined column drops the card
                    // row that the left join would keep, so a card with no operations gives an
                    // empty list.
                    res = Query.getResultByTwoInt(DBcon, "select first ? \"dcCards\".\"CardID\",\"rgAmountRests\".\"Date\", "
                    		+ "\"sysDocTypes\".\"Name\" as \"DocName\", \"dcAmounts\".\"Name\" as \"AmountName\",\"rgAmountRests\".\"Quantity\", "
                    		+ "\"rgAmountRests\".\"Amount\", \"rgAmountRests\".\"AZSCode\", \"rgAmountRests\".\"OrderNum\"from \"dcCards\""
                    		+ "left join \"rgAmountRests\" on \"rgAmountRests\".\"CardID\" = \"dcCards\".\"CardID\""
                    		+ "left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"rgAmountRests\".\"AmountID\""
                    		+ "left join \"sysDocTypes\" on \"sysDocTypes\".\"DocTypeID\" = \"rgAmountRests\".\"DocTypeID\""
                    		+ "where  \"dcCards\".\"CardID\" = ? AND \"rgAmountRests\".\"DocTypeID\" <> 8 order by \"rgAmountRests\".\"Date\" desc", ID, count);
                    // Created only after the query succeeded, which is what separates a null
                    // result from an empty one.
                    tzLast = new ArrayList<Tranzaction>();
                try {
                    Tranzaction tz;
                    // If reading fails midway, the catch below prints the error and the rows added
                    // so far are still returned.
                    while(res.next()) {
                        tz = new Tranzaction(); 
                        tz.setDate(Date.formatWithHours(res.getTimestamp("Date")));
                        tz.setType(res.getString("DocName"));
                        tz.setAmountName(res.getString("AmountName"));
                        tz.setQuantity(res.getString("Quantity"));
                        tz.setAmount(res.getString("Amount"));
                        tz.setCodeAZS(res.getString("AZSCode"));
                        tz.setOrder(res.getString("OrderNum"));
                        tzLast.add(tz);
                    }
                } catch (SQLException exResult) {
			        System.out.println("Нет данных по последним операциям: " + exResult);
			    }
	            } catch (Exception exQuery) {
	                System.out.println("Карта" + ">" + exQuery);
	            }
	        } catch (SQLException exConnect) { 
	            System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
	        } finally {     
		        Connect.close();
		        // Returning from finally hands back whatever tzLast holds on every path, including
		        // after a caught exception.
		        return tzLast;
		    }
        }

        /**
         * Gets operstions from database for period for this card.<br>
         * 
         * @param start begin of the period
         * @param end end of the period
         * 
         * @return The list of transactions from the db for period
         */
        public List<Tranzaction> getPeriod(String start,String end) {
        //формируем запрос к бд на таблицу операций за период
            ResultSet res = null;
            Connection DBcon = null;
            // Null unless the query runs, as in getLast.
            List<Tranzaction> tzPeriod = null; 
            try {
                DBcon = Connect.getConnect();
                try {
                    // start and end are bound as strings for the database to convert, so their
                    // format must be one it accepts. An operation dated exactly at start is
                    // excluded and one dated exactly at end is included. Otherwise this matches
                    // getLast without the row cap, with the same DocTypeID 8 exclusion and
                    // newest-first order.
                    res = Query.getResultByIntPeriod(DBcon, "select \"dcCards\".\"CardID\", \"rgAmountRests\".\"Date\", "
                    		+ "\"sysDocTypes\".\"Name\" as \"DocName\",\"dcAmounts\".\"Name\" as \"AmountName\", "
                    		+ "\"rgAmountRests\".\"Quantity\", \"rgAmountRests\".\"Amount\",\"rgAmountRests\".\"AZSCode\", "
                    		+ "\"rgAmountRests\".\"OrderNum\"from \"dcCards\"left join \"rgAmountRests\" on \"rgAmountRests\".\"CardID\"" 
                    		+ " = \"dcCards\".\"CardID\"left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"rgAmountRests\".\"AmountID\""
                    		+ "left join \"sysDocTypes\" on \"sysDocTypes\"" 
                    		+ ".\"DocTypeID\" = \"rgAmountRests\".\"DocTypeID\"where  (\"dcCards\".\"CardID\" = ?)  and" 
                    		+ " (\"rgAmountRests\".\"Date\" > ?) and (\"rgAmountRests\".\"Date\" <= ?) AND (\"rgAmountRests\".\"DocTypeID\" <> 8) order by \"rgAmountRests\".\"Date\" desc", ID, start, end);
                    tzPeriod = new ArrayList<Tranzaction>();
                try {
                    Tranzaction tz;
                    // A failure partway through leaves the rows read so far in tzPeriod, and the
                    // finally below returns them.
                    while(res.next()) {
                        tz = new Tranzaction();
                        tz.setDate(Date.formatWithHours(res.getTimestamp("Date")));
                        tz.setType(res.getString("DocName"));
                        tz.setAmountName(res.getString("AmountName"));
                        tz.setQuantity(res.getString("Quantity"));
                        tz.setAmount(res.getString("Amount"));
                        tz.setCodeAZS(res.getString("AZSCode"));
                        tz.setOrder(res.getString("OrderNum"));
                        tzPeriod.add(tz);
                    }
                } catch (SQLException exResult) {
			        System.out.println("Нет данных по операциям за период: " + exResult);
			    }
            } catch (Exception exQuery) {
                System.out.println("Карта" + ">" + exQuery);
            }
        } catch (SQLException exConnect) { 
            System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
        } finally {     
	        Connect.close();
	        return tzPeriod;
        }
        }

        /**
         * Gets blocked funds from database for this card.<br>
         * 
         * @return The list of Transaction from the db for blocked funds.
         */
        public List< Tranzaction > getLocks() {
    		//формируем запрос к бд на таблицу заблокированных средств
                ResultSet res = null;
                Connection DBcon = null;
                // Null unless the query runs, as in getLast.
                List<Tranzaction> tzLock = null; 
                try {
                    DBcon = Connect.getConnect();
                    try {
                        // Only frozen rows whose Deleted is null are kept, newest first. Because
                        // that test sits in the where clause, a card with no such rows gives an
                        // empty list rather than a row of nulls.
                        res = Query.getResultByInt(DBcon, "select \"dcCards\".\"CardID\", \"rgFrozenAmountRests\".\"DateTime\", "
                                                     + "\"dcAmounts\".\"Name\" as \"AmountName\", \"rgFrozenAmountRests\".\"Rest\", "
                                                     + "\"rgFrozenAmountRests\".\"AZSCode\" from \"dcCards\" left join " 
                                                     + "\"rgFrozenAmountRests\" on" 
                                                     + " \"rgFrozenAmountRests\".\"CardID\" = \"dcCards\".\"CardID\" "
                                                     + "left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = " 
                                                     + "\"rgFrozenAmountRests\".\"AmountID\"where   (\"dcCards\".\"CardID\" = ?) " 
                                                     + "and (\"rgFrozenAmountRests\".\"Deleted\" IS NULL) order by \"rgFrozenAmountRests\"." 
                                                     + "\"DateTime\" desc", ID);
                        tzLock = new ArrayList<Tranzaction>();
                    try {
                        Tranzaction tz;
                        while(res.next()) {
                            tz = new Tranzaction();
                            // Frozen rows carry DateTime rather than Date and have no document
                            // type, amount or order number, so those Tranzaction fields are left
                            // unset and the frozen Rest is stored as the quantity.
                            tz.setDate(Date.formatWithHours(res.getTimestamp("DateTime")));
                            tz.setAmountName(res.getString("AmountName"));
                            tz.setQuantity(res.getString("Rest"));
                            tz.setCodeAZS(res.getString("AZSCode"));
                            tzLock.add(tz);
                        }
                    } catch (SQLException exResult) {
			            System.out.println("Нет данных по последним заблокированным средствам: " + exResult);
			        }
                } catch (Exception exQuery) {
                    System.out.println("Карта" + ">" + exQuery);
                }
            } catch (SQLException exConnect) { 
                System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
            } finally {     
                Connect.close();
                // Same finally return as getLast: null on a failed connect or query, otherwise the
                // rows read.
                return tzLock;
            }
        }

        /**
         * Set password to the card.<br>
         * 
         * @param pass the password
         */
        public void setPass(String pass) {
    		//обновляем пароль карты в бд
                Connection DBcon = null;

                try {
                    DBcon = Connect.getConnect();
                    try {
                        // updateByStringInt binds pass to WebPsw first and the parsed ID second,
                        // though its arguments are ID then pass. The update count is ignored, so
                        // an ID matching no card changes nothing without any message. A null ID
                        // throws while being parsed and is printed below.
                        Query.updateByStringInt(DBcon, "update \"dcCards\" set \"WebPsw\" = ? where (\"CardID\" = ?)", ID, pass);
                    } catch (Exception exQuery) {
                        System.out.println("Карта" + "> Не удалось установить пароль: " + exQuery);
                    }
                } catch (SQLException exConnect) { 
                    System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
                } finally {     
                    Connect.close();
                }
            }
    }
