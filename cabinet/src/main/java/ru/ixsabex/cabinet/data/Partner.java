/*
 * Loads one partner record in the constructor, then serves queries keyed by the ID that load
 * found: credit limits, recent or period operations, frozen amounts and cards, plus one password
 * update. Each method gets a connection from Connect.getConnect(), runs one parameterized query
 * through Query, maps rows to Credit, Tranzaction or LinkToCard objects, and calls Connect.close()
 * in a finally block. Failures are printed to standard output rather than thrown, so callers see
 * null, empty or partly filled results instead of exceptions. ID is set only by the constructor,
 * so every later query depends on that load having found the row.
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

//Клиент
public class Partner {
    public static final int LAST_COUNT = 25;
    /**
     * Set only by the constructor and left null if the query fails or finds no row; a null ID is
     * then bound into every later query.
     */
    private String ID, name, inn;
    /**
     * Defaults to false, so a partner whose load failed reports as inactive.
     */
    private Boolean isActive = false;
    private String remark;
    /**
     * Stays null until setCredits runs, and getCredits returns it as is.
     */
    private List<Credit> credits;

    @Override
    public String toString() {
        // Gives the partner name, which is null when the constructor could not read the row.
        return name;
    }

    /**
     * Reads only the first row for partnerID and copies its columns into the fields. Errors from
     * the query or from reading the row are caught by the catch for exQuery, so the object is
     * still built, with null strings and isActive false.
     */
    public Partner(String partnerID){
        ResultSet res = null;
        Connection DBcon = null;
        try {
            DBcon = Connect.getConnect();
            try {
                res = Query.getResultByString(DBcon,
                        "select \"dcPartners\".\"PartnerID\", \"dcPartners\".\"Name\", \"dcPartners\".\"Inn\", \"dcPartners\".\"Enabled\"," +
                                " \"dcPartnersGrps\".\"Name\" as \"GroupName\", \"dcPartners\".\"Rem\"" +
                                " from \"dcPartners\"" +
                                " left join \"dcPartnersGrps\" on \"dcPartnersGrps\".\"PartnersGrpID\" = \"dcPartners\".\"PartnersGrpID\"" +
                                " where (\"dcPartners\".\"PartnerID\" = ?)"
                                + " order by \"dcPartners\".\"PartnerID\" desc",
                        partnerID );
                try {
                    // The result of next() is not tested; with no matching row, whether the
                    // getString calls below throw depends on the driver, and any such exception
                    // reaches a catch below.
                    res.next();
                    ID = res.getString("PartnerID");
                    name = res.getString("Name");
                    inn = res.getString("Inn");
                    // Only the exact string "1" counts as enabled; "0", null or any other value
                    // gives false, and the constant-first equals cannot throw on null.
                    isActive = "1".equals(res.getString("Enabled"));
                    remark = res.getString("Rem");
                } catch (NullPointerException exPartner ) {
                    System.out.println("Контрагент \"" + partnerID + "\": Не удалось получить данные.");
                }
            }
            catch(Exception exQuery) {
                // This catches Exception, which includes SQLException, so the outer SQLException
                // handler only sees failures from Connect.getConnect().
                System.out.println("Контрагент \"" + partnerID + "\": " + exQuery);
            }
        } catch ( SQLException exConnect ) {
            System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
            // The finally block below still runs Connect.close() after this return.
            return;
        }
        finally {Connect.close();}
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public String getName() {
        return name;
    }

    public String getInn() {
        return inn;
    }

    public String getRemark() {
        return remark;
    }

    public List<Credit> getCredits() {
        return credits;
    }

    /**
     * Replaces credits with a new empty list before querying, so a failed run leaves an empty list
     * rather than the previous one. SQLException is declared but every SQLException inside is
     * caught and printed.
     */
    public void setCredits() throws SQLException {
        credits = new ArrayList<Credit>();
        try {
            Connection DBcon = Connect.getConnect();
            try {
                // The left joins give one row per credit restriction of the partner, and the
                // GetCreditRest call, joined on 1=1, adds the remaining balance for that
                // restriction's partner and amount.
                ResultSet res = Query.getResultByInt(DBcon,
                        "select" +
                            " \"dcPartners\".\"PartnerID\"," +
                            " \"dcAmounts\".\"Name\" as \"AmountName\"," +
                            " \"sysCreditTypes\".\"Name\" as \"CreditName\"," +
                            " \"dcCreditRestrictions\".\"Credit\"," +
                            " \"dcCreditRestrictions\".\"Period\"," +
                            " \"dcCreditRestrictions\".\"Price\"," +
                            " \"dcCreditRestrictions\".\"AutoMigration\"," +
                            " \"GetCreditRest\".\"Rest\"" +
                        " from \"dcPartners\"" +
                            " left join \"dcCreditRestrictions\" on \"dcCreditRestrictions\".\"PartnerID\" = \"dcPartners\".\"PartnerID\"" +
                            " left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"dcCreditRestrictions\".\"AmountID\"" +
                            " left join \"sysCreditTypes\" on \"sysCreditTypes\".\"CreditTypeID\" = \"dcCreditRestrictions\".\"CreditTypeID\"" +
                            "left join \"GetCreditRest\"(\"dcCreditRestrictions\".\"PartnerID\", \"dcCreditRestrictions\".\"AmountID\") on 1=1" +
                        " where \"dcPartners\".\"PartnerID\" = ?",
                        ID );
                // A partner with no restriction rows still gets one row from the left join, with
                // null credit columns.
                while (res.next()){
                    Credit credit = new Credit();
                    credit.setName(res.getString("CreditName"));
                    credit.setAmount(res.getString("AmountName"));
                    credit.setSize(res.getString("Credit"));
                    credit.setPeriod(res.getString("Period"));
                    credit.setPrice(res.getString("Price"));
                    // Any value other than "0" counts as automatic; a null AutoMigration throws
                    // NullPointerException here, and the catch below ends the loop, keeping the
                    // credits already added.
                    credit.setIsAuto(!(res.getString("AutoMigration").equals("0")));
                    credit.setRest(res.getString("Rest"));
                    credits.add(credit);
                }
            }
            catch(Exception exQuery) {System.out.println("Карта " + name + " >" + exQuery);}
        } catch ( SQLException exConnect ) {
            System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
            return;
        }
        finally {Connect.close();}
    }

    /**
     * Returns at most count operations for this partner, newest first, leaving out DocTypeID 8.
     * Example: with count 25 and 40 matching operations, the 25 latest by Date come back. The
     * DocTypeID test in the where clause is unknown for the null row a partner without operations
     * would produce, so such a partner gets an empty list, not a row of nulls.
     */
    public List<Tranzaction> getLast(int count){ //получить массив с count последними операциями
        List<Tranzaction> tzLast = null;
        ResultSet res = null;
        Connection DBcon = null;
        try {
            DBcon = Connect.getConnect();
            try {
                res = Query.getResultByTwoInt(DBcon,
                        "select first ?  \"dcPartners\".\"PartnerID\",\"rgAmountRests\".\"Date\", \"sysDocTypes\".\"Name\" as \"DocName\", \"dcAmounts\".\"Name\" as \"AmountName\"," +
                                "\"rgAmountRests\".\"Quantity\", \"rgAmountRests\".\"Amount\", \"rgAmountRests\".\"AZSCode\", \"rgAmountRests\".\"OrderNum\"," +
                                "\"dcCards\".\"Name\" as \"CardName\", \"dcCards\".\"CarNumber\"" +
                                "from \"dcPartners\"" +
                                "left join \"rgAmountRests\" on \"rgAmountRests\".\"PartnerID\" = \"dcPartners\".\"PartnerID\"" +
                                "left join \"dcCards\" on \"rgAmountRests\".\"CardID\" = \"dcCards\".\"CardID\"" +
                                "left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"rgAmountRests\".\"AmountID\"" +
                                "left join \"sysDocTypes\" on \"sysDocTypes\".\"DocTypeID\" = \"rgAmountRests\".\"DocTypeID\"" +
                                "where  \"dcPartners\".\"PartnerID\" = ? AND \"rgAmountRests\".\"DocTypeID\" <> 8" +
                                " order by \"rgAmountRests\".\"Date\" desc",
                        ID, count );
                // The list is created only after the query returns, so null means the connection
                // or query failed, while an empty list means no rows matched.
                tzLast = new ArrayList<Tranzaction>();

                try {
                    while (res.next()){
                        Tranzaction tz = new Tranzaction();
                        // Date.formatWithHours turns the timestamp into the display string kept by
                        // Tranzaction.
                        tz.setDate(Date.formatWithHours(res.getTimestamp("Date")));
                        tz.setType(res.getString("DocName"));
                        tz.setAmountName(res.getString("AmountName"));
                        tz.setQuantity(res.getString("Quantity"));
                        tz.setAmount(res.getString("Amount"));
                        tz.setCodeAZS(res.getString("AZSCode"));
                        tz.setOrder(res.getString("OrderNum"));
                        tz.setCardName(res.getString("CardName"));
                        tz.setCarNumber(res.getString("CarNumber"));
                        tzLast.add(tz);
                    }
                }
                catch (SQLException exResult) {
                    System.out.println("Нет данных по последним операциям: " + exResult);
                } // если нет операций
            }

            catch(Exception exQuery) {System.out.println("Контрагент>" + exQuery);}
        } catch ( SQLException exConnect ) {
            System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
        }
        finally {Connect.close(); return tzLast;}
    }

    /**
     * Returns this partner's operations with Date after start and up to end, newest first, without
     * DocTypeID 8. An operation exactly at start is left out, one exactly at end is included.
     * start and end are passed to Query as strings, so their format must be one the database
     * accepts for the comparison.
     */
    public List<Tranzaction> getPeriod(String start, String end){
        List<Tranzaction> tzPeriod = null;
        ResultSet res = null;
        Connection DBcon = null;
        try {
            DBcon = Connect.getConnect();
            try {
                res = Query.getResultByIntPeriod(DBcon,
                        "select \"dcPartners\".\"PartnerID\", \"rgAmountRests\".\"Date\", \"sysDocTypes\".\"Name\" as \"DocName\"," +
                                "\"dcAmounts\".\"Name\" as \"AmountName\", \"rgAmountRests\".\"Quantity\", \"rgAmountRests\".\"Amount\"," +
                                "\"rgAmountRests\".\"AZSCode\", \"rgAmountRests\".\"OrderNum\", \"dcCards\".\"Name\" as \"CardName\", \"dcCards\".\"CarNumber\"" +
                                "from \"dcPartners\"" +
                                "left join \"rgAmountRests\" on \"rgAmountRests\".\"PartnerID\" = \"dcPartners\".\"PartnerID\"" +
                                "left join \"dcCards\" on \"rgAmountRests\".\"CardID\" = \"dcCards\".\"CardID\"" +
                                "left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"rgAmountRests\".\"AmountID\"" +
                                "left join \"sysDocTypes\" on \"sysDocTypes\".\"DocTypeID\" = \"rgAmountRests\".\"DocTypeID\"" +
                                "where  (\"dcPartners\".\"PartnerID\" = ?)  and (\"rgAmountRests\".\"Date\" > ?) and (\"rgAmountRests\".\"Date\" <= ?) AND (\"rgAmountRests\".\"DocTypeID\" <> 8)" +
                            " order by \"rgAmountRests\".\"Date\" desc",
                        ID, start, end);
                // As in getLast, null is returned if the query never ran and an empty list if
                // nothing matched.
                tzPeriod = new ArrayList<Tranzaction>();
                try {
                    while (res.next()){
                        Tranzaction tz = new Tranzaction();
                        tz.setDate(Date.formatWithHours(res.getTimestamp("Date")));
                        tz.setType(res.getString("DocName"));
                        tz.setAmountName(res.getString("AmountName"));
                        tz.setQuantity(res.getString("Quantity"));
                        tz.setAmount(res.getString("Amount"));
                        tz.setCodeAZS(res.getString("AZSCode"));
                        tz.setCardName(res.getString("CardName"));
                        tz.setCarNumber(res.getString("CarNumber"));
                        tz.setOrder(res.getString("OrderNum"));
                        tzPeriod.add(tz);
                    }
                }
                catch (SQLException exResult) {
                    System.out.println("Нет данных по операциям за период: " + exResult);
                } // если нет операций
            }

            catch(Exception exQuery) {System.out.println("Контрагент>" + exQuery);}
        } catch ( SQLException exConnect ) {
            System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
        }
        finally {Connect.close(); return tzPeriod;}
    }

    /**
     * Returns frozen amounts of this partner that have no Deleted mark, newest first. Rest is
     * stored as quantity, and type, amount and order stay null, so toString prints "null" in those
     * columns.
     */
    public List<Tranzaction> getLocks(){
        List<Tranzaction> tzLock = null;
        ResultSet res = null;
        Connection DBcon = null;
        try {
            DBcon = Connect.getConnect();
            try {
                // A partner with no frozen rows still gets one null-extended row, because Deleted
                // IS NULL is true for it; that row becomes a Tranzaction with null fields, subject
                // to how Date.formatWithHours treats a null timestamp.
                res = Query.getResultByInt(DBcon,
                        "select \"dcPartners\".\"PartnerID\", \"rgFrozenAmountRests\".\"DateTime\", \"dcAmounts\".\"Name\" as \"AmountName\"," +
                                " \"rgFrozenAmountRests\".\"Rest\", \"rgFrozenAmountRests\".\"AZSCode\", \"dcCards\".\"Name\" as \"CardName\", \"dcCards\".\"CarNumber\"" +
                                "from \"dcPartners\" left join \"rgFrozenAmountRests\" on \"rgFrozenAmountRests\".\"PartnerID\" = \"dcPartners\".\"PartnerID\"" +
                                " left join \"dcCards\" on \"dcCards\".\"CardID\" = \"rgFrozenAmountRests\".\"CardID\"" +
                                " left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"rgFrozenAmountRests\".\"AmountID\"" +
                                " where  \"dcPartners\".\"PartnerID\" = ? and (\"rgFrozenAmountRests\".\"Deleted\" IS NULL)" +
                                " order by \"rgFrozenAmountRests\".\"DateTime\" desc",
                        ID );
                tzLock = new ArrayList<Tranzaction>();
                try {
                    while (res.next()){
                        Tranzaction tz = new Tranzaction();
                        tz.setDate(Date.formatWithHours(res.getTimestamp("DateTime")));
                        tz.setAmountName(res.getString("AmountName"));
                        tz.setQuantity(res.getString("Rest"));
                        tz.setCodeAZS(res.getString("AZSCode"));
                        tz.setCardName(res.getString("CardName"));
                        tz.setCarNumber(res.getString("CarNumber"));
                        tzLock.add(tz);
                    }
                }
                catch (SQLException exResult) {
                    System.out.println("Нет данных по последним заблокированным средствам: " + exResult);
                } // если нет операций
            }

            catch(Exception exQuery) {System.out.println("Контрагент>" + exQuery);}
        } catch ( SQLException exConnect ) {
            System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
        }
        finally {Connect.close(); return tzLock;}
    }

    /**
     * Lists this partner's cards whose Code is non-empty; a null Code also fails the <> '' test
     * and is left out. Each LinkToCard gets the raw CardID and Enabled strings and a label.
     */
    public List<LinkToCard> getCards(){
        List<LinkToCard> cards = null;
        ResultSet res = null;
        Connection DBcon = null;
        try {
            DBcon = Connect.getConnect();
            try {
                res = Query.getResultByInt(DBcon,
                        "select \"CardID\", \"Enabled\", \"Name\",  \"CarNumber\" from \"dcCards\" where " +
                                " (\"PartnerID\" = ?)" +
                                " and (\"Code\" <> '')",
                        ID );
                cards = new ArrayList<LinkToCard>();

                try {
                    while (res.next()){
                        String carNumber = "";
                        // Label example: Name "A1" with CarNumber "X" gives "A1 - X"; a null or
                        // empty CarNumber gives just "A1".
                        if ( (res.getString("CarNumber") != null) && !res.getString("CarNumber").equals("") ) {
                            carNumber = " - " + res.getString("CarNumber");
                        }
                        // A null Name becomes the text "null" through string concatenation.
                        cards.add(new LinkToCard(res.getString("CardID"), res.getString("Enabled"), res.getString("Name") + carNumber ));
                    }
                }
                catch (SQLException exResult) {
                    System.out.println("Нет данных по картам: " + exResult);
                }
            }

            catch(Exception exQuery) {System.out.println("Контрагент>" + exQuery);}
        } catch ( SQLException exConnect ) {
            System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
        }
        finally {Connect.close(); return cards;}
    }

    /**
     * Writes pass into the WebPsw column of this partner's row. The method returns nothing and
     * only prints failures, so the caller cannot tell whether the update took effect.
     */
    public void setPass(String pass) {
        Connection DBcon = null;
        try {
            DBcon = Connect.getConnect();
            try {
                Query.updateByStringInt(DBcon,
                                        " update \"dcPartners\" set \"WebPsw\" = ? where (\"PartnerID\" = ?)",
                                        ID, pass);
            }
            catch (Exception exQuery) {System.out.println("Контрагент> Не удалось установить пароль: " + exQuery);}
        } catch ( SQLException exConnect ) {
            System.out.println("Не удалось выполнить подключение к базе: " + exConnect);
        }
        finally {Connect.close();}
    }
}
