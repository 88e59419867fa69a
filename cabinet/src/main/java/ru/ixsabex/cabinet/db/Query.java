/*
 * Holds the SQL text for card and partner lookups, password reads and writes, limits, credits,
 * frozen amounts and movement history, along with static helpers that bind parameters and run that
 * SQL. A caller passes an open Connection, one of the constants and the parameter values. Each
 * helper prepares the statement, binds the values by position, and either returns the ResultSet or
 * performs the update. The helper that fits a constant depends on its placeholders: one for the
 * single-value helpers, the row count and id for getResultByTwoInt, an id and two bounds for
 * getResultByIntPeriod, and value then id for updateByStringInt. None of the helpers closes the
 * connection, so it must stay open while the returned ResultSet is read.
 */
package ru.ixsabex.cabinet.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Query {
	/**
	 * Each lookup constant filters on one placeholder. The descending id order matters only where
	 * the filter column can match several rows, such as a phone number, and there the highest id
	 * comes first.
	 */
	public static final String GET_PASS_BY_CARD_ID = "select \"dcCards\".\"CardID\", \"dcCards\".\"WebPsw\" from \"dcCards\" where (\"dcCards\".\"CardID\" = ?)  order by \"dcCards\".\"CardID\" desc";
	public static final String GET_CARD_BY_PHONE = "select \"dcCards\".\"CardID\", \"dcCards\".\"Code\" from \"dcCards\" where (\"dcCards\".\"PhoneNumber\" = ?)  order by \"dcCards\".\"CardID\" desc";
	public static final String GET_CARD_BY_CODE = "select \"dcCards\".\"CardID\", \"dcCards\".\"Code\" from \"dcCards\" where (\"dcCards\".\"Code\" = ?)  order by \"dcCards\".\"CardID\" desc";
	public static final String GET_PARTNER_BY_PHONE = "select \"dcPartners\".\"PartnerID\", \"dcPartners\".\"Inn\" from \"dcPartners\" where (\"dcPartners\".\"PhoneNumber\" = ?)  order by \"dcPartners\".\"PartnerID\" desc";
	public static final String GET_PARTNER_BY_INN = "select \"dcPartners\".\"PartnerID\", \"dcPartners\".\"Inn\" from \"dcPartners\" where (\"dcPartners\".\"Inn\" = ?)  order by \"dcPartners\".\"PartnerID\" desc";
	public static final String GET_PASS_BY_PARTNER_ID = "select \"dcPartners\".\"PartnerID\", \"dcPartners\".\"WebPsw\" from \"dcPartners\" where (\"dcPartners\".\"PartnerID\" = ?)  order by \"dcPartners\".\"PartnerID\" desc";
	/**
	 * The left join keeps the card row even when no partner matches, and in that case PartnerName
	 * is null.
	 */
	public static final String GET_CARD_BY_ID = "select \"dcCards\".\"CardID\", \"dcPartners\".\"Name\" as \"PartnerName\", \"dcCards\".\"Name\", \"dcCards\".\"Code\", \"dcCards\".\"CarNumber\", \"dcCards\".\"Enabled\", \"dcCards\".\"ExpireDate\", \"dcCards\".\"Rem\" from \"dcCards\" left join \"dcPartners\" on \"dcPartners\".\"PartnerID\" = \"dcCards\".\"PartnerID\" where (\"dcCards\".\"CardID\" = ?) order by \"dcCards\".\"CardID\" desc";
	public static final String GET_PARTNER_BY_ID = "select \"dcPartners\".\"PartnerID\", \"dcPartners\".\"Name\", \"dcPartners\".\"Inn\", \"dcPartners\".\"Enabled\", \"dcPartnersGrps\".\"Name\" as \"GroupName\", \"dcPartners\".\"Rem\" from \"dcPartners\" left join \"dcPartnersGrps\" on \"dcPartnersGrps\".\"PartnersGrpID\" = \"dcPartners\".\"PartnersGrpID\" where (\"dcPartners\".\"PartnerID\" = ?) order by \"dcPartners\".\"PartnerID\" desc";
	/**
	 * Rest is chosen per row: a negative limit rest gives the credit rest, otherwise the smaller
	 * of the two is used. For example, limit rest 50 with credit rest 30 gives 30, limit 20 with
	 * credit 30 gives 20, and limit -5 with credit 30 gives 30.
	 */
	public static final String GET_LIMIT_BY_ID = "select \"dcCards\".\"CardID\", \"dcAmounts\".\"AmountID\", \"dcAmounts\".\"Name\" as \"AmountName\", \"sysLimitTypes\".\"Name\" as \"LimitName\", \"dcLimitRestrictions\".\"Limit\", \"dcLimitRestrictions\".\"Period\", \"dcLimitRestrictions\".\"StartPeriod\", case when \"GetLimitRest\".\"Rest\" < 0 then \"GetCreditRest\".\"Rest\" else case when \"GetCreditRest\".\"Rest\" > \"GetLimitRest\".\"Rest\" then \"GetLimitRest\".\"Rest\" else \"GetCreditRest\".\"Rest\" end end as \"Rest\"from \"dcCards\"left join \"dcLimitRestrictions\" on \"dcLimitRestrictions\".\"CardID\" = \"dcCards\".\"CardID\"left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"dcLimitRestrictions\".\"AmountID\"left join \"sysLimitTypes\" on \"sysLimitTypes\".\"LimitTypeID\" = \"dcLimitRestrictions\".\"LimitTypeID\"left join \"GetLimitRest\"(\"dcLimitRestrictions\".\"CardID\", \"dcLimitRestrictions\".\"AmountID\") on 1=1left join \"GetCreditRest\"(\"dcCards\".\"PartnerID\", \"dcLimitRestrictions\".\"AmountID\") on 1=1where \"dcCards\".\"CardID\" = ?";
	/**
	 * Returns one row per credit restriction of the partner; a partner with none still yields one
	 * row with null restriction columns, because the where clause tests only the partner id.
	 */
	public static final String GET_CREDIT_BY_ID = "select \"dcPartners\".\"PartnerID\", \"dcAmounts\".\"Name\" as \"AmountName\", \"sysCreditTypes\".\"Name\" as \"CreditName\", \"dcCreditRestrictions\".\"Credit\", \"dcCreditRestrictions\".\"Period\", \"dcCreditRestrictions\".\"Price\", \"dcCreditRestrictions\".\"AutoMigration\", \"GetCreditRest\".\"Rest\" from \"dcPartners\" left join \"dcCreditRestrictions\" on \"dcCreditRestrictions\".\"PartnerID\" = \"dcPartners\".\"PartnerID\" left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"dcCreditRestrictions\".\"AmountID\" left join \"sysCreditTypes\" on \"sysCreditTypes\".\"CreditTypeID\" = \"dcCreditRestrictions\".\"CreditTypeID\"left join \"GetCreditRest\"(\"dcCreditRestrictions\".\"PartnerID\", \"dcCreditRestrictions\".\"AmountID\") on 1=1 where \"dcPartners\".\"PartnerID\" = ?";
	/**
	 * The Deleted IS NULL test is also true for the null a left join produces, so a card with no
	 * frozen rows still returns one row whose frozen columns are null.
	 */
	public static final String GET_CARDFROZEN_BY_ID = "select \"dcCards\".\"CardID\", \"rgFrozenAmountRests\".\"DateTime\", \"dcAmounts\".\"Name\" as \"AmountName\", \"rgFrozenAmountRests\".\"Rest\", \"rgFrozenAmountRests\".\"AZSCode\" from \"dcCards\" left join \"rgFrozenAmountRests\" on \"rgFrozenAmountRests\".\"CardID\" = \"dcCards\".\"CardID\" left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"rgFrozenAmountRests\".\"AmountID\"where   (\"dcCards\".\"CardID\" = ?) and (\"rgFrozenAmountRests\".\"Deleted\" IS NULL) order by \"rgFrozenAmountRests\".\"DateTime\" desc";
	public static final String GET_PARTNERFROZEN_BY_ID = "select \"dcPartners\".\"PartnerID\", \"rgFrozenAmountRests\".\"DateTime\", \"dcAmounts\".\"Name\" as \"AmountName\", \"rgFrozenAmountRests\".\"Rest\", \"rgFrozenAmountRests\".\"AZSCode\", \"dcCards\".\"Name\" as \"CardName\", \"dcCards\".\"CarNumber\"from \"dcPartners\" left join \"rgFrozenAmountRests\" on \"rgFrozenAmountRests\".\"PartnerID\" = \"dcPartners\".\"PartnerID\" left join \"dcCards\" on \"dcCards\".\"CardID\" = \"rgFrozenAmountRests\".\"CardID\" left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"rgFrozenAmountRests\".\"AmountID\" where  \"dcPartners\".\"PartnerID\" = ? and (\"rgFrozenAmountRests\".\"Deleted\" IS NULL) order by \"rgFrozenAmountRests\".\"DateTime\" desc";
	/**
	 * Takes a partner id, not a card id, and lists that partner's cards, skipping rows whose Code
	 * equals the empty literal.
	 */
	public static final String GET_CARDS_BY_ID = "select \"CardID\", \"Enabled\", \"Name\",  \"CarNumber\" from \"dcCards\" where  (\"PartnerID\" = ?) and (\"Code\" <> '')";
	/**
	 * The column labelled PartnerName holds the partner id, so readers asking for that label get
	 * the id.
	 */
	public static final String GET_OWNER_BY_CARDCODE = "select  \"dcCards\".\"Code\", \"dcPartners\".\"PartnerID\" as \"PartnerName\"  from \"dcCards\" left join \"dcPartners\" on \"dcPartners\".\"PartnerID\" = \"dcCards\".\"PartnerID\" where \"dcCards\".\"CardID\" = ?";
	public static final String GET_AMOUNT_BY_ID = "select \"dcAmounts\".\"AmountID\", \"dcAmounts\".\"Name\" from \"dcAmounts\" where \"dcAmounts\".\"AmountID\" = ?";
	/**
	 * Rows come newest Date first, and those with DocTypeID 8 are left out. Because that test sits
	 * in the where clause, a card with no movements returns no rows rather than one row of nulls.
	 */
	public static final String GET_STATCARDCOUNT_BY_ID = "select first ? \"dcCards\".\"CardID\",\"rgAmountRests\".\"Date\", \"sysDocTypes\".\"Name\" as \"DocName\", \"dcAmounts\".\"Name\" as \"AmountName\",\"rgAmountRests\".\"Quantity\", \"rgAmountRests\".\"Amount\", \"rgAmountRests\".\"AZSCode\", \"rgAmountRests\".\"OrderNum\"from \"dcCards\"left join \"rgAmountRests\" on \"rgAmountRests\".\"CardID\" = \"dcCards\".\"CardID\"left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"rgAmountRests\".\"AmountID\"left join \"sysDocTypes\" on \"sysDocTypes\".\"DocTypeID\" = \"rgAmountRests\".\"DocTypeID\"where  \"dcCards\".\"CardID\" = ? AND \"rgAmountRests\".\"DocTypeID\" <> 8 order by \"rgAmountRests\".\"Date\" desc";
	public static final String GET_STATPARTNERCOUNT_BY_ID = "select first ?  \"dcPartners\".\"PartnerID\",\"rgAmountRests\".\"Date\", \"sysDocTypes\".\"Name\" as \"DocName\", \"dcAmounts\".\"Name\" as \"AmountName\",\"rgAmountRests\".\"Quantity\", \"rgAmountRests\".\"Amount\", \"rgAmountRests\".\"AZSCode\", \"rgAmountRests\".\"OrderNum\",\"dcCards\".\"Name\" as \"CardName\", \"dcCards\".\"CarNumber\"from \"dcPartners\"left join \"rgAmountRests\" on \"rgAmountRests\".\"PartnerID\" = \"dcPartners\".\"PartnerID\"left join \"dcCards\" on \"rgAmountRests\".\"CardID\" = \"dcCards\".\"CardID\"left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"rgAmountRests\".\"AmountID\"left join \"sysDocTypes\" on \"sysDocTypes\".\"DocTypeID\" = \"rgAmountRests\".\"DocTypeID\"where  \"dcPartners\".\"PartnerID\" = ? AND \"rgAmountRests\".\"DocTypeID\" <> 8 order by \"rgAmountRests\".\"Date\" desc";
	/**
	 * The start bound is exclusive and the end bound inclusive, so a movement dated exactly at the
	 * start is left out while one dated exactly at the end is kept.
	 */
	public static final String GET_STATCARDPERIOD_BY_ID = "select \"dcCards\".\"CardID\", \"rgAmountRests\".\"Date\", \"sysDocTypes\".\"Name\" as \"DocName\",\"dcAmounts\".\"Name\" as \"AmountName\", \"rgAmountRests\".\"Quantity\", \"rgAmountRests\".\"Amount\",\"rgAmountRests\".\"AZSCode\", \"rgAmountRests\".\"OrderNum\"from \"dcCards\"left join \"rgAmountRests\" on \"rgAmountRests\".\"CardID\" = \"dcCards\".\"CardID\"left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"rgAmountRests\".\"AmountID\"left join \"sysDocTypes\" on \"sysDocTypes\".\"DocTypeID\" = \"rgAmountRests\".\"DocTypeID\"where  (\"dcCards\".\"CardID\" = ?)  and (\"rgAmountRests\".\"Date\" > ?) and (\"rgAmountRests\".\"Date\" <= ?) AND (\"rgAmountRests\".\"DocTypeID\" <> 8) order by \"rgAmountRests\".\"Date\" desc";
	public static final String GET_STATPARTNERPERIOD_BY_ID = "select \"dcPartners\".\"PartnerID\", \"rgAmountRests\".\"Date\", \"sysDocTypes\".\"Name\" as \"DocName\",\"dcAmounts\".\"Name\" as \"AmountName\", \"rgAmountRests\".\"Quantity\", \"rgAmountRests\".\"Amount\",\"rgAmountRests\".\"AZSCode\", \"rgAmountRests\".\"OrderNum\", \"dcCards\".\"Name\" as \"CardName\", \"dcCards\".\"CarNumber\"from \"dcPartners\"left join \"rgAmountRests\" on \"rgAmountRests\".\"PartnerID\" = \"dcPartners\".\"PartnerID\"left join \"dcCards\" on \"rgAmountRests\".\"CardID\" = \"dcCards\".\"CardID\"left join \"dcAmounts\" on \"dcAmounts\".\"AmountID\" = \"rgAmountRests\".\"AmountID\"left join \"sysDocTypes\" on \"sysDocTypes\".\"DocTypeID\" = \"rgAmountRests\".\"DocTypeID\"where  (\"dcPartners\".\"PartnerID\" = ?)  and (\"rgAmountRests\".\"Date\" > ?) and (\"rgAmountRests\".\"Date\" <= ?) AND (\"rgAmountRests\".\"DocTypeID\" <> 8) order by \"rgAmountRests\".\"Date\" desc";
	/**
	 * Both password updates take the new value first and the id second, which is the order
	 * updateByStringInt binds them.
	 */
	public static final String SET_PARTNERPASS_BY_ID = " update \"dcPartners\" set \"WebPsw\" = ? where (\"PartnerID\" = ?)";
	public static final String SET_CARDPASS_BY_ID = "update \"dcCards\" set \"WebPsw\" = ? where (\"CardID\" = ?)";
	
	/**
	 * The parameter is bound as text, and the database does any conversion to the compared
	 * column's type. Every call prepares a new statement.
	 */
	public static ResultSet getResultByString(Connection DBcon, String query, String param) throws Exception{
		PreparedStatement preparedStatement = DBcon.prepareStatement(query);
		  preparedStatement.setString(1, param);
		  return preparedStatement.executeQuery();
	}
	/**
	 * Integer.parseInt turns "42" into 42. Text that is not a whole number, or null, throws
	 * NumberFormatException before the query runs, and that exception reaches the caller through
	 * throws Exception.
	 */
	public static ResultSet getResultByInt(Connection DBcon, String query, String param) throws Exception{
		PreparedStatement preparedStatement = DBcon.prepareStatement(query);
		  preparedStatement.setInt(1, Integer.parseInt(param));
		  return preparedStatement.executeQuery();
	}
	/**
	 * ID is the id as text and is parsed. count is the row limit and is bound first.
	 */
	public static ResultSet getResultByTwoInt(Connection DBcon, String query, String ID, int count) throws Exception{
		// count is already an int, so only ID can fail to parse. An ID of "abc" throws
		// NumberFormatException after the statement has been prepared but before it runs.
		PreparedStatement preparedStatement = DBcon.prepareStatement(query);
		  // count fills the leading "first ?" row count, ID the id
		  preparedStatement.setInt(1, count);
		  preparedStatement.setInt(2, Integer.parseInt(ID));
		  return preparedStatement.executeQuery();
	}
	/**
	 * param is parsed as the id, while start and end are bound as text for the two Date
	 * comparisons, so their format must be one the database can convert.
	 */
	public static ResultSet getResultByIntPeriod(Connection DBcon, String query, String param, String start, String end) throws Exception{
		PreparedStatement preparedStatement = DBcon.prepareStatement(query);
		  preparedStatement.setInt(1, Integer.parseInt(param));
		  preparedStatement.setString(2, start);
		  preparedStatement.setString(3, end);
		  return preparedStatement.executeQuery();
	}
	/**
	 * ID is the id and value the new value, bound first. The update count is ignored, so an
	 * id with no matching row passes silently.
	 */
	public static void updateByStringInt(Connection DBcon, String query, String ID, String value) throws Exception{
		// The method returns once executeUpdate finishes. Whether the change persists depends on
		// the connection's auto-commit setting, which this method does not touch.
		PreparedStatement preparedStatement = DBcon.prepareStatement(query);
		  preparedStatement.setString(1, value);
		  preparedStatement.setInt(2, Integer.parseInt(ID));
		  preparedStatement.executeUpdate();
	}
}
