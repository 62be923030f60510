/*
 * Builds the data for a candidate support-sheet report from database rows tied to one union ID.
 * The constructor looks up the election ID (IDVBR) and person ID (IDPERSONA) in T_UNION, and the
 * later queries in extractText and extractCells depend on them. extractText and extractCells fill
 * the template tags <text1>..<text8>, <text_sudim> and <cell1>, and extractListTables groups the
 * rows of T_305 by NAMTERR1 into SignatoryList sheets under <tablist>. Every method reuses the
 * shared preparedStatement and result fields, so each query replaces the previous one, and the
 * other extract methods return empty maps.
 */
package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Лист подписи кандидата
 */
public class RepSignList implements ReportInterface {

    /**
     * Shared cursor and statement fields that each query overwrites; every method closes the
     * current statement before it returns.
     */
    ResultSet result;
    Connection connection;
    /**
     * Key used in the T_UNION and T_305 queries; IDVBR and IDPERSONA are derived from it once in
     * the constructor.
     */
    String unionID;
    String IDVBR;
    String IDPERSONA;
    PreparedStatement preparedStatement;
    //выходной файл
    static String fileOutput = "Листы поддержки кандидата ";

    /**
     * Resolves IDVBR and IDPERSONA for the union in one query. If no row matches, or an
     * SQLException is logged and swallowed, both fields stay null and the later queries bind null.
     */
    public RepSignList(Connection connection, String unionID) {
	this.connection = connection;
	this.unionID = unionID;

	try {
	    preparedStatement = connection.prepareStatement("SELECT IDVBR, IDPERSONA FROM T_UNION WHERE IDUNION=?");
	    preparedStatement.setString(1, this.unionID);
	    result = preparedStatement.executeQuery();
	    // Only the first matching row is read; any further rows are ignored.
	    if (result.next()) {
		IDVBR = result.getString("IDVBR");
		IDPERSONA = result.getString("IDPERSONA");
	    }
	} catch (SQLException ex) {
	    Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
	} finally {
	    Utils.close(preparedStatement);
	}

    }

    /**
     * Returns the same static base name for every instance.
     */
    @Override
    public String getFileOutput() {
	return fileOutput;
    }

    /**
     * Builds "surname firstname patronymic - " from PERSONA through a subquery on the union ID, so
     * it does not depend on the constructor having set IDPERSONA. Empty or null first names and
     * patronymics are skipped: a row with surname S and no patronymic gives "S F - ". It returns
     * "" when there is no row or on an SQLException, which is logged rather than thrown.
     */
    @Override
    public String getName() {
	try {
	    //наименование кандидата
	    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA a, "
		    + "(SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?) b WHERE a.IDPERSONA=b.IDPERSONA");
	    preparedStatement.setString(1, unionID);
	    result = preparedStatement.executeQuery();
	    if (result.next()) {
		String buf = result.getString("FAM");

		if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
		    buf += " " + result.getString("IMIA");
		}

		if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
		    buf += " " + result.getString("OTCH");
		}

		// The " - " separator is added only when there is a non-empty name, so an empty surname
		// with no other parts stays "".
		if (buf != null && !"".equals(buf)) {
		    buf += " - ";
		}

		return buf;
	    } else {
		return "";
	    }
	} catch (SQLException ex) {
	    Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
	} finally {
	    Utils.close(preparedStatement);
	}

	return "";

    }

    //массив с текстом в шаблоне
    @Override
    public TreeMap<String, String> extractText() throws Exception {
	// Runs five queries in sequence and fills one tag group each: election and subject (<text1>,
	// <text2>), candidate name and birth date (<text3>, <text4>), criminal-record text
	// (<text_sudim>), nominating association (<text5>), workplace and position (<text6>, <text7>)
	// and non-confidential address (<text8>). A missing row puts "" into that group's tags. Unlike
	// getName, an SQLException is rethrown, wrapped in an Exception.
	TreeMap<String, String> arrayText = new TreeMap<String, String>();

	try {
	    preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD, "
		    + "(SELECT VALUE FROM DIC WHERE IDCLS=1 AND VNKOD=SUBJCOD) SUBJECT "
		    + "FROM VBRS WHERE IDVBR=?");
	    // Needs the IDVBR that the constructor set.
	    preparedStatement.setString(1, IDVBR);
	    result = preparedStatement.executeQuery();
	    if (result.next()) {
		arrayText.put("<text1>", result.getString("NAMESOZIVROD"));
		arrayText.put("<text2>", result.getString("SUBJECT"));
	    } else {
		arrayText.put("<text1>", "");
		arrayText.put("<text2>", "");
	    }
	    // Each statement is closed before the field is reassigned, because the finally block only
	    // reaches the last one.
	    preparedStatement.close();
	    
	    //наименование кандидата
	    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA "
		    + " WHERE IDPERSONA=?");
	    preparedStatement.setString(1, IDPERSONA);
	    result = preparedStatement.executeQuery();
	    if (result.next()) {
		String buf = result.getString("FAM");

		if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
		    buf += " " + result.getString("IMIA");
		}

		if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
		    buf += " " + result.getString("OTCH");
		}

		arrayText.put("<text3>", buf);

		// The column is checked as a string for null or empty before it is read as a date and
		// formatted with RU_DATE; otherwise <text4> is "".
		if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
		    buf = RU_DATE.format(result.getDate("DATEROJ"));

		} else {
		    buf = "";
		}

		arrayText.put("<text4>", buf);

	    } else {
		arrayText.put("<text3>", "");
		arrayText.put("<text4>", "");
	    }
	    preparedStatement.close();
	    
	    //судимость
	    String buf = Utils.generateCriminal(connection, unionID, IDPERSONA, "137", true, true);
	    
	    // The ", " separator is appended only to non-empty text, so a candidate with no record
	    // gets an empty tag instead of a stray comma.
	    if(!"".equals(buf))
		buf += ", ";
	    
	    arrayText.put("<text_sudim>", buf);	    
	    
	    //наименование ОИ
	    preparedStatement = connection.prepareStatement("SELECT CODESUBJVIDV, NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
	    preparedStatement.setString(1, unionID);
	    result = preparedStatement.executeQuery();
	    if (result.next()) {
		
		// Only the code "ПП" produces nomination text; any other code or a missing row leaves
		// <text5> empty.
		if ("ПП".equals(result.getString("CODESUBJVIDV"))) {
		    buf = "выдвинут избирательным объединением ";
		    
		    if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
			
			// Wraps the association name in quotes without doubling them. The name N becomes "N",
			// and a value already starting with a quote gets only a closing quote if it lacks one.
			if (result.getString("NAMEIZBIROBJ").startsWith("\""))
			    buf += result.getString("NAMEIZBIROBJ");
			else
			    buf += "\"" + result.getString("NAMEIZBIROBJ");
			
			if (!buf.endsWith("\""))
			    buf += "\"";
			
		    } else {
			// With no name, the text is the bare prefix, and the comma below still follows it.
			buf += "";
		    }
		    
		    // The trailing comma is added here for every "ПП" case.
		    arrayText.put("<text5>", buf + ",");
		    
		} else {
		    arrayText.put("<text5>", "");
		}
		
	    } else {
		
		arrayText.put("<text5>", "");
	    }
	    preparedStatement.close();
	    
	    //место работы, должность
	    preparedStatement = connection.prepareStatement("SELECT DOLJCAND, MESTORABCAND FROM T_UNION WHERE IDUNION=?");
	    preparedStatement.setString(1, unionID);
	    result = preparedStatement.executeQuery();
	    if (result.next()) {

		// MESTORABCAND is stored as read and is not checked for null, unlike DOLJCAND below.
		arrayText.put("<text6>", result.getString("MESTORABCAND"));

		if (result.getString("DOLJCAND") != null && !"".equals(result.getString("DOLJCAND"))) {		    

		    // The position gets a trailing comma only when it is present; otherwise <text7> is "".
		    buf = result.getString("DOLJCAND") + ",";

		    arrayText.put("<text7>", buf);

		} else {
		    arrayText.put("<text7>", "");
		}
	    } else {
		arrayText.put("<text6>", "");
		arrayText.put("<text7>", "");
	    }
	    preparedStatement.close();
	    
	    //не конфиденциально
	    preparedStatement = connection.prepareStatement("SELECT NEKONFADR FROM T_UNION WHERE IDUNION=?");
	    preparedStatement.setString(1, unionID);
	    result = preparedStatement.executeQuery();
	    // This last statement is left open on the return path and is closed by the finally block.
	    if (result.next()) {
		arrayText.put("<text8>", result.getString("NEKONFADR"));
	    } else {
		arrayText.put("<text8>", "");
	    }

	    return arrayText;
	} catch (SQLException ex) {
	    Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
	    // Logs the error, then rethrows it wrapped, so callers see a failure instead of partial
	    // text.
	    throw new Exception(ex);
	} finally {
	    Utils.close(preparedStatement);
	}

    }

    //массив с названием ячеек для таблиц
    @Override
    public TreeMap<String, String> extractCells() throws Exception {
	// Fills the single header cell <cell1> with "Кандидат на должность " followed by NAMESOZIVROD.
	// If there is no row or the value is empty, only the prefix remains; an SQLException is
	// rethrown wrapped.
	TreeMap<String, String> arrayTableCell = new TreeMap<String, String>();
	String buf = "Кандидат на должность ";

	try {
	    preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
	    preparedStatement.setString(1, IDVBR);
	    result = preparedStatement.executeQuery();
	    if (result.next()) {	
		
		if(result.getString("NAMESOZIVROD") != null && !"".equals(result.getString("NAMESOZIVROD")))
			buf += result.getString("NAMESOZIVROD");
			
	    }
			

	} catch (SQLException ex) {
	    Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
	    throw new Exception(ex);
	} finally {
	    Utils.close(preparedStatement);
	}

	arrayTableCell.put("<cell1>", buf);	


	return arrayTableCell;
    }

    //массив с данными для таблиц
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
	// This report has no plain tables, so an empty map is returned.
	TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<String, ArrayList<ArrayList<String>>>();

	return arrayTableRow;
    }

    //массив с данными после таблиц
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {

	// No post-table data for this report; the map stays empty.
	TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<String, ArrayList<PersonsList>>();	
	
	return arraySubRow;

    }

    //массив с данными для списков
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
	// No lists for this report; the map stays empty.
	TreeMap<String, ArrayList<PersonsList>> arrayList = new TreeMap<String, ArrayList<PersonsList>>();
	
	return arrayList;

    }

    //массив с данными после списков
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
	// No post-list data for this report; the map stays empty.
	TreeMap<String, ArrayList<PersonsList>> arraySubList = new TreeMap<String, ArrayList<PersonsList>>();
	
	return arraySubList;
    }

    //массив с данными для листов таблиц
    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
	// Builds one SignatoryList per distinct NAMTERR1, in sorted order, each holding its region
	// name and rows of number, full name, birth date and body/territory. The first sheet also
	// starts with the text header row, and every sheet gets a row "1".."4" of column numbers
	// before its data. All sheets go into one list under <tablist>.
	TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<String, ArrayList<SignatoryList>>();

	// The running row number is never reset between regions, so numbering continues across sheets:
	// with two regions of 3 and 2 people, the second sheet is numbered 4 and 5.
	int nRow = 1;
	try {
	    ArrayList<SignatoryList> dataList = new ArrayList<SignatoryList>();
	    ArrayList<String> row = new ArrayList<String>();
	    // The header is added only to the first signatory object; the objects created later for
	    // the other regions start without it.
	    row.add("№ п/п");
	    row.add("Фамилия, имя, отчество депутата представительного органа муниципального образования, главы муниципального образования");
	    row.add("Дата рождения");
	    row.add("Наименование представительного органа муниципального образования, наименование должности главы муниципального образования");
	    
	    SignatoryList signatory = new SignatoryList();
	    signatory.getDataListTables().add(row);
	    
	    // The outer cursor stays open while the inner query reuses the preparedStatement field, so
	    // it is later closed through result.getStatement().
	    preparedStatement = connection.prepareStatement("SELECT DISTINCT NAMTERR1 FROM T_305 WHERE IDUNION=? ORDER BY NAMTERR1");
	    preparedStatement.setString(1, unionID);
	    result = preparedStatement.executeQuery();
	    while (result.next()) {
			
		// The numbered column row is added at the start of each region's sheet.
		row = new ArrayList<String>();
		row.add("1");
		row.add("2");
		row.add("3");
		row.add("4");
		signatory.getDataListTables().add(row);
		
		String buf = result.getString("NAMTERR1");
		
		signatory.setNameRegion(buf);		
		
		// Fetches that region's people, ordered by sub-territory, position type and then name.
		preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, NAMEORGVL, NAMTERR2 "
				+ "FROM T_305 WHERE NAMTERR1=? AND IDUNION=? ORDER BY NAMTERR1, NAMTERR2, VIDDOLJ, FAM, IMIA, OTCH");
		preparedStatement.setString(1, result.getString("NAMTERR1"));
		preparedStatement.setString(2, unionID);
		ResultSet result2 = preparedStatement.executeQuery();
		while (result2.next()) {		    
		    
		    row = new ArrayList<String>();
		    // Each row is filled in the same column order as the header: number, name, birth date,
		    // body.
		    row.add(String.valueOf(nRow));
		    nRow++;
		    
		    buf = "";
		
		    if (result2.getString("FAM") != null && !"".equals(result2.getString("FAM")))
			    buf += result2.getString("FAM");
		    if (result2.getString("IMIA") != null && !"".equals(result2.getString("IMIA")))
			    buf += " " + result2.getString("IMIA");
		    if (result2.getString("OTCH") != null && !"".equals(result2.getString("OTCH")))
			    buf += " " + result2.getString("OTCH");
		    
		    row.add(buf);
		    if (result2.getString("DATEROJ") != null && !"".equals(result2.getString("DATEROJ")))
			    row.add(RU_DATE.format(result2.getDate("DATEROJ")));
		    else
			row.add("");		
		    
		    buf = "";		    
		    
		    // The body column combines NAMEORGVL with the outer region name and then NAMTERR2, for
		    // example "Council, R, T". If NAMEORGVL is empty but NAMTERR2 is set, the text starts
		    // with ", T".
		    if (result2.getString("NAMEORGVL") != null && !"".equals(result2.getString("NAMEORGVL")))
			    buf += result2.getString("NAMEORGVL") + ", " + result.getString("NAMTERR1");
		    
		    if (result2.getString("NAMTERR2") != null && !"".equals(result2.getString("NAMTERR2")))
			    buf += ", " + result2.getString("NAMTERR2");
		    
		    row.add(buf);
		    
		    signatory.getDataListTables().add(row);
		}
		// Closes the inner statement before the next region reassigns the field.
		preparedStatement.close();
		
		// A fresh SignatoryList is created after each region, so no two regions share rows.
		dataList.add(signatory);
		signatory = new SignatoryList();
	    }	
	    // preparedStatement now points at an inner statement, so the outer statement is reached
	    // through its result set.
	    result.getStatement().close();

	    arrayTabList.put("<tablist>", dataList);

	    return arrayTabList;
	} catch (SQLException ex) {
	    Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
	    throw new Exception(ex);
	} finally {
	    // On the success path the field still holds the last closed inner statement; the close
	    // here covers the error paths.
	    Utils.close(preparedStatement);
	}

    }

    //массив с данными для шаблонизации сканов пописей
    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
	// No signature scans for this report; the map stays empty.
	TreeMap<String, ArrayList<Machine>> arrayTableRow = new TreeMap<String, ArrayList<Machine>>();

	return arrayTableRow;
    }
}
