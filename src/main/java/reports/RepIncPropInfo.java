/*
 * Builds the cells of a report on the declared incomes and property of one person and, if enabled,
 * of their spouses and other relatives, by querying a database through one JDBC connection. The
 * constructor resolves the person id, the VBRS settings and two flags once, and every later method
 * reads those fields. getName, extractText and extractCells fill single values keyed by tags.
 * extractRows builds one table row per person and turns each group of declaration records into a
 * numbered text with entries separated by ";\n\n", writing sEmpty where a group has no records.
 * All methods share one statement field and one result field, so calls on one instance must not
 * overlap.
 */
package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The extract methods return TreeMaps keyed by tag strings such as <text1>, <cell1> and <row1>;
 * the five list-style extract methods return empty maps.
 */
public class RepIncPropInfo implements ReportInterface {
    /**
     * Placeholder "0" used for any cell or return value that has no records, including every group
     * of a person who has no declaration id.
     */
    static String sEmpty = "0";
    /**
     * Shared by all methods and overwritten by each query, so a result must be read to the end
     * before the next query on this instance runs; the nested co-owner query in extractRows uses
     * its own local result for this reason.
     */
    ResultSet result;
    Connection connection;
    String reportCode;
    /**
     * Used as the IDUNION key in T_UNION and T_DI, and bound directly in the candidate document
     * query.
     */
    String unionID;
    /**
     * Set by the constructor; it stays null if the lookup finds no row or fails, and later queries
     * then bind that null as is.
     */
    String IDPERSONA;
    /**
     * Read from VBRS; "1" together with VIDVIBREF "2" clears both relative flags at the end of the
     * constructor.
     */
    String UROVPROVED;
    /**
     * "1" makes the person and their documents come from T_UNION; any other value uses the table
     * T_ + SHIFR.
     */
    String VIDVIBREF;
    /**
     * Concatenated into the table name T_ + SHIFR, since a JDBC bind parameter can stand only for
     * a value and not for a table name.
     */
    String SHIFR;
    /**
     * Key into VBRS and VIBRESTRICTIONS, looked up from the union in the constructor.
     */
    String IDVBR;
    /**
     * When true, extractRows adds rows for relatives whose VIDRO starts with "супруг".
     */
    boolean withSpouse;
    /**
     * When true, extractRows adds rows for all remaining relatives whose VIDRO does not start with
     * "супруг".
     */
    boolean withChildren;
    /**
     * Reassigned by every query; each finally block passes whichever statement was assigned last
     * to Utils.close.
     */
    PreparedStatement preparedStatement;
    /**
     * Returned unchanged by getFileOutput.
     */
    static String fileOutput = "Доходы и имущество";
    
    /**
     * Runs its lookups in a fixed order because each one needs the value found before it: IDVBR
     * from the union, then the VBRS settings, then IDPERSONA, whose source table depends on
     * VIDVIBREF, then the two restriction flags. A lookup without a row leaves its field null or
     * false, and the next query binds that value. An SQLException is only logged, so the object is
     * still created with whatever fields were set before the failure.
     */
    public RepIncPropInfo(Connection connection, String unionID, String ID, String SHIFR, String reportCode) {
        this.connection = connection;
        this.unionID = unionID;
        this.SHIFR = SHIFR;
        this.reportCode = reportCode;
        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // Only the first matching row is read; with no row IDVBR stays null and the next query
            // looks up a null IDVBR.
            if (result.next()) IDVBR = result.getString("IDVBR");
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED, VIDVIBREF FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
                VIDVIBREF = result.getString("VIDVIBREF");
            }
            preparedStatement.close();
            // With VIDVIBREF "1" the person comes from the union record itself and the ID argument
            // is ignored; otherwise ID is the key into the table named by SHIFR.
            if ("1".equals(VIDVIBREF)) {
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);
            } else {
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_"+SHIFR+" WHERE ID=?");
                preparedStatement.setString(1, ID);
            }
            result = preparedStatement.executeQuery();
            if (result.next()) { 
                IDPERSONA = result.getString("IDPERSONA");
            }
            preparedStatement.close();
            // Restriction '1005' sets withSpouse; only a VALUEUSER of "ДА" in any letter case
            // turns it on, and a missing row leaves it false.
            preparedStatement = connection.prepareStatement("SELECT VALUEUSER FROM VIBRESTRICTIONS WHERE IDRESTRICT='1005' AND IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) withSpouse = "ДА".equalsIgnoreCase(result.getString("VALUEUSER"));
            preparedStatement.close();
            // Restriction '1032' sets withChildren the same way; this last statement is not closed
            // inside the try and is left for the finally block.
            preparedStatement = connection.prepareStatement("SELECT VALUEUSER FROM VIBRESTRICTIONS WHERE IDRESTRICT='1032' AND IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) withChildren = "ДА".equalsIgnoreCase(result.getString("VALUEUSER"));
            // This override runs after both flags are read, so with UROVPROVED "1" and VIDVIBREF
            // "2" only the person's own row is built, whatever the restrictions say.
            if ("1".equals(UROVPROVED) && "2".equals(VIDVIBREF)) {
                withSpouse = false;
                withChildren = false;
            }
        } catch (SQLException ex) {
            // Errors are logged at SEVERE without a message and are not rethrown to the caller.
            Logger.getLogger(RepIncPropInfo.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }
    
    @Override
    public String getFileOutput() {
        // Returns the same static label for every instance.
        return fileOutput;
    }
    
    @Override
    public String getName() {
        // Builds "FAM IMIA OTCH - " for use as a prefix: a null FAM becomes empty, and IMIA and
        // OTCH are added with a space only when not null or empty. For example, FAM "X", IMIA ""
        // and OTCH "Z" give "X Z - ". With no PERSONA row the result is "", and a logged
        // SQLException also ends in "".
        try {
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            String buf = "";
            if (result.next()) {
                buf = result.getString("FAM") != null ? result.getString("FAM") : "";
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) buf += " "+result.getString("IMIA");
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) buf += " "+result.getString("OTCH");
            }
            // buf is never null at this point; the check only stops " - " from being added when no
            // name text was found.
            if (buf!=null && !"".equals(buf)) buf += " - ";
            return buf;
        } catch (SQLException ex) {
            Logger.getLogger(RepIncPropInfo.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // Reached only after a logged SQLException, since the try block otherwise returns.
        return "";
    }
    
    /**
     * Returns the numbered list of one kind of real estate in declaration IDDI. The joined
     * subquery yields the VALUE text of dictionary class 164 for the code VNKOD, and only T_DI_332
     * rows whose VIDNEDV equals that text and whose PRFZ67 is 1 are kept, in NUMPP order.
     * extractRows calls it with codes 1, 2, 3, 5, 10 and 9, one cell each.
     */
    private String getRealty(String IDDI, String VNKOD) {
        // An empty IDDI means the person has no declaration, so the query is skipped; IDDI must
        // not be null, since isEmpty would then throw.
        if (IDDI.isEmpty()) return sEmpty;
        try {
            preparedStatement = connection.prepareStatement("SELECT ID, VIDNEDV, DEFVIDNEDV, NEKONFADR, KONFADR, IDSTATE, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T_DI_332.IDSTATE) STATE, SQUARENEDV, PARTOWN, PART1, PART2, PRIM, (SELECT VNKOD FROM DIC WHERE IDCLS=171 AND UPPER(TRIM(VALUE))=UPPER(TRIM(VIDSOBSTV))) VID FROM T_DI_332, (SELECT VALUE FROM DIC WHERE IDCLS=164 AND VNKOD=?) NEDV WHERE T_DI_332.VIDNEDV=NEDV.VALUE AND IDDI=? AND PRFZ67=1 ORDER BY NUMPP");
            preparedStatement.setString(1, VNKOD);
            preparedStatement.setString(2, IDDI);
            result = preparedStatement.executeQuery();
            StringBuilder buf = new StringBuilder();
            // Numbering starts at 1 and is followed by a non-breaking space, so a number never
            // ends up on a line apart from its entry.
            int nRow = 1;
            while (result.next()) {
                buf.append(nRow).append(")\u00a0");
                nRow++;
                // Only for code 9 does an entry start with its kind, preferring DEFVIDNEDV and
                // falling back to VIDNEDV when that is null or empty.
                if ("9".equals(VNKOD)) {
                    if (result.getString("DEFVIDNEDV") != null && !"".equals(result.getString("DEFVIDNEDV"))) buf.append(result.getString("DEFVIDNEDV")).append(", ");
                    else if (result.getString("VIDNEDV") != null && !"".equals(result.getString("VIDNEDV"))) buf.append(result.getString("VIDNEDV")).append(", ");
                }
                // The country name is written only when STATE is not empty and IDSTATE is not
                // "643"; STATE is the text of dictionary class 0 for IDSTATE.
                if (result.getString("STATE")!=null && !"".equals(result.getString("STATE")) && !"643".equals(result.getString("IDSTATE"))) buf.append(result.getString("STATE")).append(", ");//СТРАНА
                // NEKONFADR is appended without a leading separator, while KONFADR and the
                // following fields each start with ", ".
                if (result.getString("NEKONFADR")!=null && !"".equals(result.getString("NEKONFADR"))) buf.append(result.getString("NEKONFADR"));//неконф. адр
                if (result.getString("KONFADR")!=null && !"".equals(result.getString("KONFADR"))) buf.append(", ").append(result.getString("KONFADR"));//адр
                if (result.getString("SQUARENEDV")!=null && !"".equals(result.getString("SQUARENEDV"))) buf.append(", ").append(Utils.DecToStr(result.getBigDecimal("SQUARENEDV"), true, false)).append(" кв.м");//площ
                // VID is the dictionary class 171 code whose text matches VIDSOBSTV ignoring case
                // and surrounding spaces: "21" adds a joint-ownership note and "22" adds the
                // share, taken from PARTOWN as a percent when present and otherwise as PART1/PART2
                // only when both are present.
                if ("21".equals(result.getString("VID")))
                    buf.append(", совместная собственность");
                else if ("22".equals(result.getString("VID"))) {//доля
                    if (result.getString("PARTOWN") != null && !"".equals(result.getString("PARTOWN"))) buf.append(", доля в праве ").append(Utils.DecToStr(result.getBigDecimal("PARTOWN"), false, false)).append("%");//доля%
                    else if (result.getString("PART1")!=null && !"".equals(result.getString("PART1")) && result.getString("PART2")!=null && !"".equals(result.getString("PART2"))) buf.append(", доля в праве ").append(Utils.DecToStr(result.getBigDecimal("PART1"), false, false)).append("/").append(Utils.DecToStr(result.getBigDecimal("PART2"), false, false));//доля1/2
                }if (result.getString("PRIM") != null && !"".equals(result.getString("PRIM"))) buf.append(" (").append(result.getString("PRIM")).append(")");//прим
                // Every entry ends with ";\n\n", which becomes the separator between entries once
                // the last one is trimmed.
                buf.append(";\n\n");
            }
            //Удалить посл точку с зап
            if (buf.toString().endsWith(";\n\n")) buf = new StringBuilder(buf.substring(0, buf.length()-3));
            // After the last ";\n\n" is dropped, two rows give "1) …;\n\n2) …"; no rows leave the
            // builder empty, and the code falls through to sEmpty.
            if (!"".equals(buf.toString())) return buf.toString();
        } catch (SQLException ex) {
            Logger.getLogger(RepIncPropInfo.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // Reached when the query returned no rows or after a logged SQLException.
        return sEmpty;
    }
    
    /**
     * Puts the full name under <text1>, built as in getName but without the trailing dash and put
     * even when no PERSONA row exists, and today's date under <text2>. Unlike getName, an
     * SQLException is logged and then rethrown wrapped in a plain Exception.
     */
    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText;
        arrayText = new TreeMap<>();
        String buf = "";
        try {
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = result.getString("FAM") != null ? result.getString("FAM") : "";
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) buf += " "+result.getString("IMIA");
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) buf += " "+result.getString("OTCH");
            }
            arrayText.put("<text1>", buf);
            //Filling date
            RU_SYMBOLS.setMonths(RU_MONTHS);
            // RU_SYMBOLS, RU_MONTHS and RU_DATE are not declared in this class, so they come
            // through ReportInterface; setMonths is called just before use so the MMMM pattern
            // prints the month names from RU_MONTHS.
            SimpleDateFormat date = new SimpleDateFormat("dd MMMM yyyy", RU_SYMBOLS);
            // The date is taken from the JVM clock in the default time zone, followed by a
            // non-breaking space and "г.".
            arrayText.put("<text2>", date.format(new Date())+"\u00a0г.");
        } catch (SQLException ex) {
            Logger.getLogger(RepIncPropInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return arrayText;
    }

    /**
     * Fills <cell1> and <cell2> from the VBRS row for IDVBR, leaving out a cell whose source
     * column is null or empty. There is no catch, so an SQLException reaches the caller unwrapped,
     * and the statement is closed only when the method gets to its end.
     */
    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell;
        arrayTableCell = new TreeMap<>();
        preparedStatement = connection.prepareStatement("SELECT YEARDISVED, DATEOBEAV FROM VBRS WHERE IDVBR=?");
        preparedStatement.setString(1, IDVBR);
        result = preparedStatement.executeQuery();
        if (result.next()) {
            if (result.getString("YEARDISVED") != null && !"".equals(result.getString("YEARDISVED"))) {
                String year;
                // Report codes 22, 27 and 1016 get the plural "годы"; these are the same codes for
                // which extractRows groups incomes by year and adds the used-property cell. For
                // example, YEARDISVED "N" with report 22 gives "Доходы за N годы".
                if ("22".equals(reportCode) || "27".equals(reportCode) || "1016".equals(reportCode)) 
                    year = " годы";
                else 
                    year = " год";
                arrayTableCell.put("<cell1>", "Доходы за "+result.getString("YEARDISVED")+year);
            }
            if (result.getString("DATEOBEAV") != null && !"".equals(result.getString("DATEOBEAV"))) {
                // Only the month and year of DATEOBEAV are printed, and the day is always written
                // as 1.
                RU_SYMBOLS.setMonths(RU_MONTHS);
                SimpleDateFormat date = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
                arrayTableCell.put("<cell2>", "Имущество по состоянию на 1 "+date.format(result.getDate("DATEOBEAV"))+" года");
            }
        }
        preparedStatement.close();
        return arrayTableCell;
    }

    /**
     * Returns under <row1> one row per person: the declarant first, then spouses if withSpouse,
     * then other relatives if withChildren. For each person the declaration id is found in T_DI,
     * and the cells follow in a fixed order: identity, incomes, six real-estate groups, other
     * property, accounts, shares of joint-stock type, other securities, other shares, and for
     * reports 22, 27 and 1016 one cell with used property and obligations. Groups without records
     * give sEmpty, and an SQLException is logged and rethrown wrapped in a plain Exception.
     */
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        ArrayList<ArrayList<String>> dataTableRow = new ArrayList<>();
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow;
        arrayTableRow = new TreeMap<>();
        StringBuilder buf = new StringBuilder();
        // True only during the first pass, whose list entry is always IDPERSONA; it is cleared at
        // the end of each pass.
        boolean isCandidate = true;
        try {
            ArrayList<String> personsList = new ArrayList<>();
            personsList.add(IDPERSONA);//кандидат
            // Spouses are the relatives whose lowercased VIDRO starts with "супруг"; they are
            // listed in the order the query returns them.
            if (withSpouse) {//+супруги
                preparedStatement = connection.prepareStatement("SELECT IDPERSONARO FROM PERSONA_RO WHERE IDPERSONA=? AND LOWER(VIDRO) LIKE 'супруг%'");
                preparedStatement.setString(1, IDPERSONA);
                result = preparedStatement.executeQuery();
                while (result.next()) personsList.add(result.getString("IDPERSONARO"));
                preparedStatement.close();
            }
            // Uses the opposite condition, so no relative row is picked by both queries; a
            // relative with a null VIDRO matches neither LIKE nor NOT LIKE under SQL null rules
            // and gets no row.
            if (withChildren) {//+Дети
                preparedStatement = connection.prepareStatement("SELECT IDPERSONARO FROM PERSONA_RO WHERE IDPERSONA=? AND LOWER(VIDRO) NOT LIKE 'супруг%'");
                preparedStatement.setString(1, IDPERSONA);
                result = preparedStatement.executeQuery();
                while (result.next()) personsList.add(result.getString("IDPERSONARO"));
                preparedStatement.close();
            }
            for (String personId : personsList) {
                ArrayList<String> row = new ArrayList<>();
                // The declarant's name comes from PERSONA and a relative's from PERSONA_RO, and
                // only the relative's query also selects the kind of relationship.
                if (isCandidate) {
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");//ФИО кандидата
                    preparedStatement.setString(1, IDPERSONA);
                } else {
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, VIDRO FROM PERSONA_RO WHERE IDPERSONARO=?");//ФИО+ степень родства RO
                    preparedStatement.setString(1, personId);
                }
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    buf = new StringBuilder(result.getString("FAM") != null ? result.getString("FAM") : "");
                    if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) buf.append(" ").append(result.getString("IMIA"));
                    if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) buf.append(" ").append(result.getString("OTCH"));
                    // !isCandidate is tested first, so VIDRO, which the declarant's query does not
                    // select, is never read for the declarant.
                    if (!isCandidate && result.getString("VIDRO") != null && !"".equals(result.getString("VIDRO"))) buf.append(" (").append(result.getString("VIDRO")).append(")");
                }
                preparedStatement.close();
                // The separator is added even when no name row was found, so the document data
                // always follows ", ".
                buf.append(", ");
                if (isCandidate) {
                    // For the declarant, the documents come from T_UNION joined with PERSONA when
                    // VIDVIBREF is "1", and otherwise from the SHIFR table restricted to this
                    // union and person; JDBC parameters may be set in any order.
                    if ("1".equals(VIDVIBREF)) {
                        preparedStatement = connection.prepareStatement("SELECT VIDDOC, SERDOC, NUMDOC, INN, SNILS FROM T_UNION, PERSONA WHERE IDUNION=? AND T_UNION.IDPERSONA=PERSONA.IDPERSONA");//Данные паспорта +ИННилиСНИЛС кандидата
                    } else {
                        preparedStatement = connection.prepareStatement("SELECT VIDDOC, SERDOC, NUMDOC, INN, SNILS FROM T_"+SHIFR+" T, PERSONA WHERE IDUNION=? AND T.IDPERSONA=PERSONA.IDPERSONA AND T.IDPERSONA=?");//Данные паспорта +ИННилиСНИЛС кандидата
                        preparedStatement.setString(2, IDPERSONA);
                    }
                    preparedStatement.setString(1, unionID);
                } else {
                    preparedStatement = connection.prepareStatement("SELECT VIDDOC, SERDOC, NUMDOC, INN, SNILS FROM PERSONA_RO WHERE IDPERSONARO=?");//Данные паспорта +ИННилиСНИЛС RO
                    preparedStatement.setString(1, personId);
                }
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    // Joins the parts as "VIDDOC, SERDOC NUMDOC, INN, SNILS", skipping null or
                    // empty ones; for example VIDDOC "P", SERDOC "11", NUMDOC "22" and no INN or
                    // SNILS give "P, 11 22".
                    if (result.getString("VIDDOC") != null && !"".equals(result.getString("VIDDOC"))) buf.append(result.getString("VIDDOC"));//паспорт
                    if (result.getString("SERDOC") != null && !"".equals(result.getString("SERDOC"))) buf.append(", ").append(result.getString("SERDOC"));//серия
                    if (result.getString("NUMDOC") != null && !"".equals(result.getString("NUMDOC"))) buf.append(" ").append(result.getString("NUMDOC"));//номер
                    if (result.getString("INN") != null && !"".equals(result.getString("INN"))) buf.append(", ").append(result.getString("INN"));//ИНН
                    if (result.getString("SNILS") != null && !"".equals(result.getString("SNILS"))) buf.append(", ").append(result.getString("SNILS"));//снилс
                }
                preparedStatement.close();
                row.add(buf.toString());
                if (isCandidate) {
                    // The declarant's own declaration is the one with a null IDPERSONARO; a
                    // relative's declaration carries their id, under the same union and declarant.
                    preparedStatement = connection.prepareStatement("SELECT IDDI FROM T_DI WHERE IDUNION=? AND IDPERSONA=? AND IDPERSONARO IS NULL");//Кандидат
                    preparedStatement.setString(1, unionID);
                    preparedStatement.setString(2, IDPERSONA);
                } else {
                    preparedStatement = connection.prepareStatement("SELECT IDDI FROM T_DI WHERE IDUNION=? AND IDPERSONA=? AND IDPERSONARO=?");//IDDI для RO
                    preparedStatement.setString(1, unionID);
                    preparedStatement.setString(2, IDPERSONA);
                    preparedStatement.setString(3, personId);
                }
                result = preparedStatement.executeQuery();
                // Only the first matching declaration is used; with none, IDDI is "" and every
                // later group of this row becomes sEmpty without a query.
                String IDDI = result.next() ? result.getString("IDDI") : "";//нет декларации - пусто, а не ID лица
                preparedStatement.close();
                if (!IDDI.isEmpty()) {
                    // Incomes are sorted by year first, so rows of one year stay together for the
                    // year headings below.
                    preparedStatement = connection.prepareStatement("SELECT YEARSUMINC, VIDINC, DEFVIDINC, PRYURINC, SOURSINC, FAM, IMIA, OTCH, IDSTATE, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T_DI_331.IDSTATE) STATE, NEKONFADR, KONFADR, INN, INNORG, SUMINCVID, PRIM FROM T_DI_331 WHERE IDDI=? ORDER BY YEARSUMINC, NUMPP");//Доходы от вида
                    preparedStatement.setString(1, IDDI);
                    result = preparedStatement.executeQuery();
                    buf = new StringBuilder();
                    int nRow = 1;
                    // Starts as "_", which differs from the year text, so the first income row
                    // with a year always opens a heading.
                    String _years = "_";
                    while (result.next()) {
                        // For reports 22, 27 and 1016, each new YEARSUMINC opens a "Доходы за …
                        // год:" heading and restarts numbering at 1. Years 2020, 2020 and 2021
                        // give a 2020 heading with items 1 and 2, then a 2021 heading with item 1.
                        if (("22".equals(reportCode) || "27".equals(reportCode) || "1016".equals(reportCode)) && result.getString("YEARSUMINC") != null) {
                            String years = result.getString("YEARSUMINC");
                            if (!years.equals(_years)) {
                                buf.append("Доходы за ").append(years).append(" год:\n");
                                nRow = 1;
                                _years = years;
                            }
                        }
                        buf.append(nRow).append(")\u00a0");
                        nRow++;
                        if (result.getString("DEFVIDINC") != null && !"".equals(result.getString("DEFVIDINC"))) buf.append(result.getString("DEFVIDINC"));//вид дохода зз-во
                        else if (result.getString("VIDINC") != null && !"".equals(result.getString("VIDINC"))) buf.append(result.getString("VIDINC"));//вид дохода
                        // PRYURINC "1" marks an organisation as the source, written as SOURSINC
                        // and INNORG; any other value writes a person's name, INN, country and
                        // addresses.
                        if ("1".equals(result.getString("PRYURINC"))) {//юр
                            if (result.getString("SOURSINC") != null && !"".equals(result.getString("SOURSINC"))) buf.append(", ").append(result.getString("SOURSINC"));//Источник дохода
                            if (result.getString("INNORG") != null && !"".equals(result.getString("INNORG"))) buf.append(", ").append(result.getString("INNORG"));//ИНН
                        } else {
                            if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) buf.append(", ").append(result.getString("FAM"));//Фамилия
                            if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) buf.append(" ").append(result.getString("IMIA"));//Имя
                            if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) buf.append(" ").append(result.getString("OTCH"));//Отчество
                            if (result.getString("INN") != null && !"".equals(result.getString("INN"))) buf.append(", ").append(result.getString("INN"));//ИНН
                            if (result.getString("STATE")!=null && !"".equals(result.getString("STATE")) && !"643".equals(result.getString("IDSTATE"))) buf.append(", ").append(result.getString("STATE"));//СТРАНА
                            if (result.getString("NEKONFADR")!=null && !"".equals(result.getString("NEKONFADR"))) buf.append(", ").append(result.getString("NEKONFADR"));//неконф. адр
                            if (result.getString("KONFADR")!=null && !"".equals(result.getString("KONFADR"))) buf.append(", ").append(result.getString("KONFADR"));//адр
                        }
                        // The sum is checked as a string for null or empty, then read as
                        // BigDecimal for formatting, and " руб." is appended.
                        if (result.getString("SUMINCVID")!=null && !"".equals(result.getString("SUMINCVID")))
                            buf.append(", ").append(Utils.DecToStr(result.getBigDecimal("SUMINCVID"), true, true)).append(" руб.");
                        if (result.getString("PRIM") != null && !"".equals(result.getString("PRIM"))) buf.append(" (").append(result.getString("PRIM")).append(")");//прим
                        buf.append(";\n\n");
                    }
                    preparedStatement.close();
                    //Удалить посл точку с зап
                    if (buf.toString().endsWith(";\n\n")) buf = new StringBuilder(buf.substring(0, buf.length()-3));
                    // Rows that existed but were all trimmed away cannot occur, so an empty
                    // builder here means the query returned no rows.
                    if ("".equals(buf.toString())) row.add(sEmpty);
                    else row.add(buf.toString());
                } else row.add(sEmpty);
                // The order of these six calls fixes cells 3 to 8 of every row.
                row.add(getRealty(IDDI, "1"));
                row.add(getRealty(IDDI, "2"));
                row.add(getRealty(IDDI, "3"));
                row.add(getRealty(IDDI, "5"));
                row.add(getRealty(IDDI, "10"));
                row.add(getRealty(IDDI, "9"));
                if (!IDDI.isEmpty()) {
                    // Other property is the T_DI_332 rows with SHIFRREALTY 337 and PRFZ67 1;
                    // VIDSOB is the dictionary class 171 code matched against VIDSOBSTV, as in
                    // getRealty.
                    preparedStatement = connection.prepareStatement("SELECT ID, VIDNEDV, VIDZEMUCH, DEFVIDNEDV, NAMEREALTY, DEFNAMEREALTY, GODTS, PARTOWN, PART1, PART2, PRIM, " +
                            "(SELECT VNKOD FROM DIC WHERE IDCLS=171 AND UPPER(TRIM(VALUE))=UPPER(TRIM(VIDSOBSTV))) VIDSOB, " +                        
                            "(SELECT VNKOD FROM DIC WHERE IDCLS=72 AND UPPER(TRIM(VALUE))=UPPER(TRIM(VIDNEDV))) VIDN " +
                            "FROM T_DI_332 WHERE SHIFRREALTY=337 AND PRFZ67=1 AND IDDI=? ORDER BY NUMPP");//Иное имущество
                    preparedStatement.setString(1, IDDI);
                    result = preparedStatement.executeQuery();
                    buf = new StringBuilder();
                    int nRow = 1;
                    while (result.next()) {
                        buf.append(nRow).append(")\u00a0");
                        nRow++;
                        if (result.getString("VIDNEDV") != null && !"".equals(result.getString("VIDNEDV"))) buf.append(result.getString("VIDNEDV"));//вид недв
                        // The sub-kind VIDZEMUCH and DEFVIDNEDV are wrapped in parentheses after
                        // VIDNEDV, with a space between them only when both are present.
                        buf.append(" (");
                        if (result.getString("VIDZEMUCH") != null && !"".equals(result.getString("VIDZEMUCH"))) buf.append(result.getString("VIDZEMUCH"));//вид недв зем участка
                        if (result.getString("DEFVIDNEDV") != null && !"".equals(result.getString("DEFVIDNEDV"))) {//зз-во
                            if (!buf.toString().endsWith("(")) buf.append(" ");
                            buf.append(result.getString("DEFVIDNEDV"));
                        }
                        // If nothing followed the "(", the two characters " (" are cut off;
                        // otherwise the parenthesis is closed. VIDNEDV "A" with VIDZEMUCH "B" and
                        // DEFVIDNEDV "C" gives "A (B C)", and VIDNEDV "A" alone gives "A".
                        if (buf.toString().endsWith("(")) buf = new StringBuilder(buf.substring(0, buf.length()-2));
                        else if (!buf.toString().endsWith(")")) buf.append(")");
                        if (result.getString("NAMEREALTY")!=null && !"".equals(result.getString("NAMEREALTY"))) buf.append(", ").append(result.getString("NAMEREALTY"));//наименование
                        if (result.getString("DEFNAMEREALTY")!=null && !"".equals(result.getString("DEFNAMEREALTY"))) buf.append(" ").append(result.getString("DEFNAMEREALTY"));//наименование зз-во
                        if (result.getString("GODTS")!=null && !"".equals(result.getString("GODTS"))) buf.append(", ").append(result.getString("GODTS")).append("\u00a0г.");//годтс
                        // Joint ownership lists the co-owners from T_DI_332DETAIL in parentheses,
                        // while shares are handled as in getRealty.
                        if ("21".equals(result.getString("VIDSOB"))) {//совместная собств
                            // This reassigns preparedStatement while the outer result is still
                            // being read, so the co-owners are read through the separate local
                            // result2, leaving the outer result intact.
                            preparedStatement = connection.prepareStatement("SELECT PRYURINC, FAM, IMIA, OTCH, NAMEOWN FROM T_DI_332DETAIL, T_DI_332 WHERE IDSHIFRDI=ID AND ID=? AND IDDI=? ORDER BY T_DI_332DETAIL.NUMPP");
                            preparedStatement.setString(1, result.getString("ID"));
                            preparedStatement.setString(2, IDDI);
                            ResultSet result2 = preparedStatement.executeQuery();
                            buf.append(" (");
                            while (result2.next()) {
                                // PRYURINC "1" writes the organisation name NAMEOWN; any other
                                // value writes the person's name parts. Each co-owner is followed
                                // by ", ".
                                if ("1".equals(result2.getString("PRYURINC"))) {//юр
                                    if (result2.getString("NAMEOWN") != null && !"".equals(result2.getString("NAMEOWN"))) buf.append(result2.getString("NAMEOWN")).append(", ");
                                } else {//физ
                                    if (result2.getString("FAM") != null && !"".equals(result2.getString("FAM"))) buf.append(result2.getString("FAM"));//Фамилия
                                    if (result2.getString("IMIA") != null && !"".equals(result2.getString("IMIA"))) buf.append(" ").append(result2.getString("IMIA"));//Имя
                                    if (result2.getString("OTCH") != null && !"".equals(result2.getString("OTCH"))) buf.append(" ").append(result2.getString("OTCH"));//Отчество
                                    buf.append(", ");
                                }
                            }
                            preparedStatement.close();
                            // Drops the trailing ", " before closing the parenthesis, so two
                            // co-owners give " (X, Y)".
                            if (buf.toString().endsWith(", ")) buf = new StringBuilder(buf.substring(0, buf.length()-2));
                            buf.append(")");
                        } else if ("22".equals(result.getString("VIDSOB"))) {//доля
                            if (result.getString("PARTOWN") != null && !"".equals(result.getString("PARTOWN"))) buf.append(", доля в праве ").append(Utils.DecToStr(result.getBigDecimal("PARTOWN"), false, false)).append("%");//доля%
                            else if (result.getString("PART1")!=null && !"".equals(result.getString("PART1")) && result.getString("PART2")!=null && !"".equals(result.getString("PART2"))) buf.append(", доля в праве ").append(Utils.DecToStr(result.getBigDecimal("PART1"), false, false)).append("/").append(Utils.DecToStr(result.getBigDecimal("PART2"), false, false));//доля1/2
                        }
                        if (result.getString("PRIM") != null && !"".equals(result.getString("PRIM"))) buf.append(" (").append(result.getString("PRIM")).append(")");//прим
                        buf.append(";\n\n");
                    }
                    // Closes the outer statement through its result, because preparedStatement may
                    // by now point to the already closed co-owner statement.
                    result.getStatement().close();
                    //Удалить посл точку с зап
                    if (buf.toString().endsWith(";\n\n")) buf = new StringBuilder(buf.substring(0, buf.length()-3));
                    if ("".equals(buf.toString())) row.add(sEmpty);
                    else row.add(buf.toString());
                } else row.add(sEmpty);
                if (!IDDI.isEmpty()) {
                    // Accounts come from T_DI_333 in NUMPP order, each written as bank, country,
                    // addresses, account number, balance in roubles and note.
                    preparedStatement = connection.prepareStatement("SELECT NAMEBANK, IDSTATE, NEKONFADR, KONFADR, NUMSCHETA, SUMMA_RUB, PRIM, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T_DI_333.IDSTATE) STATE FROM T_DI_333 WHERE IDDI=? ORDER BY NUMPP");//Счета
                    preparedStatement.setString(1, IDDI);
                    result = preparedStatement.executeQuery();
                    buf = new StringBuilder();
                    int nRow = 1;
                    while (result.next()) {
                        buf.append(nRow).append(")\u00a0");
                        nRow++;
                        if (result.getString("NAMEBANK")!=null && !"".equals(result.getString("NAMEBANK"))) buf.append(result.getString("NAMEBANK"));//имя банка
                        if (result.getString("STATE")!=null && !"".equals(result.getString("STATE")) && !"643".equals(result.getString("IDSTATE"))) buf.append(", ").append(result.getString("STATE"));//СТРАНА
                        if (result.getString("NEKONFADR")!=null && !"".equals(result.getString("NEKONFADR"))) buf.append(", ").append(result.getString("NEKONFADR"));//неконф. адр
                        if (result.getString("KONFADR")!=null && !"".equals(result.getString("KONFADR"))) buf.append(", ").append(result.getString("KONFADR"));//адр
                        if (result.getString("NUMSCHETA")!=null && !"".equals(result.getString("NUMSCHETA"))) buf.append(", ").append(result.getString("NUMSCHETA"));//номер
                        if (result.getString("SUMMA_RUB")!=null && !"".equals(result.getString("SUMMA_RUB"))) buf.append(", ").append(Utils.DecToStr(result.getBigDecimal("SUMMA_RUB"), true, true)).append(" руб.");//остаток
                        if (result.getString("PRIM") != null && !"".equals(result.getString("PRIM"))) buf.append(" (").append(result.getString("PRIM")).append(")");//прим
                        buf.append(";\n\n");
                    }
                    preparedStatement.close();
                    //Удалить посл точку с зап
                    if (buf.toString().endsWith(";\n\n")) buf = new StringBuilder(buf.substring(0, buf.length()-3));
                    if ("".equals(buf.toString())) row.add(sEmpty);
                    else row.add(buf.toString());
                } else row.add(sEmpty);
                // Declared outside the IDDI check so that it exists, empty, for a person without a
                // declaration and becomes sEmpty further down.
                StringBuilder otherShares = new StringBuilder();
                if (!IDDI.isEmpty()) {
                    // Shares come from T_DI_334 rows with PRFZ67 1; OPF is the dictionary class 30
                    // code whose text equals VIDOPF exactly.
                    preparedStatement = connection.prepareStatement("SELECT NAMEORG, INNOPF, CATEGEQUITY, DEFCATEGEQUITY, IDSTATE, NEKONFADR, KONFADR, KOL, KOLPART1, KOLPART2, PARTOWN, PART1, PART2, NOMINAL, PRIM, " +
                            "(SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T_DI_334.IDSTATE) STATE, " +
                            "(SELECT VNKOD FROM DIC WHERE IDCLS=30 AND VALUE=VIDOPF) OPF " +
                            "FROM T_DI_334 WHERE PRFZ67=1 AND IDDI=? ORDER BY NUMPP");//Акции
                    preparedStatement.setString(1, IDDI);
                    result = preparedStatement.executeQuery();
                    String shares;
                    buf = new StringBuilder();
                    int nRow = 1;
                    int nRow2 = 1;
                    while (result.next()) {
                        shares = "";
                        // The text starts with a space, so an entry reads "n)" followed by a
                        // non-breaking space and then a space before the organisation name.
                        if (result.getString("NAMEORG")!=null && !"".equals(result.getString("NAMEORG"))) shares += " "+result.getString("NAMEORG");//имя орга
                        if (result.getString("INNOPF")!=null && !"".equals(result.getString("INNOPF"))) shares += ", "+result.getString("INNOPF");//ИНН/ОПФ
                        if (result.getString("STATE")!=null && !"".equals(result.getString("STATE")) && !"643".equals(result.getString("IDSTATE"))) shares += ", "+result.getString("STATE");//СТРАНА
                        if (result.getString("NEKONFADR")!=null && !"".equals(result.getString("NEKONFADR"))) shares += ", "+result.getString("NEKONFADR");//неконф. адр
                        if (result.getString("KONFADR")!=null && !"".equals(result.getString("KONFADR"))) shares += ", "+result.getString("KONFADR");//адр
                        // A record counts as joint-stock type when OPF starts with "1", but any
                        // ownership share, by percent or fraction, clears this so the record goes
                        // to otherShares instead.
                        boolean isAO = result.getString("OPF") != null && result.getString("OPF").startsWith("1");
                        if (result.getString("PARTOWN") != null && !"".equals(result.getString("PARTOWN"))) {
                            shares += ", доля в праве ";
                            shares += Utils.DecToStr(result.getBigDecimal("PARTOWN"), false, false);//доля%
                            shares += "%";
                            isAO = false;
                        } else if (result.getString("PART1")!=null && !"".equals(result.getString("PART1")) && result.getString("PART2")!=null && !"".equals(result.getString("PART2"))) {
                            shares += ", доля в праве ";
                            shares += Utils.DecToStr(result.getBigDecimal("PART1"), false, false);//доля1/2
                            shares += "/";
                            shares += Utils.DecToStr(result.getBigDecimal("PART2"), false, false);//доля1/2
                            isAO = false;
                        }
                        // The quantity comes from KOL, or from KOLPART1/KOLPART2 only when KOL is
                        // empty and both parts are present.
                        if (result.getString("KOL")!=null && !"".equals(result.getString("KOL"))) shares += ", "+Utils.DecToStr(result.getBigDecimal("KOL"), true, false)+" шт.";//количество
                        else if (result.getString("KOLPART1")!=null && !"".equals(result.getString("KOLPART1")) && result.getString("KOLPART2")!=null && !"".equals(result.getString("KOLPART2"))) 
                            shares += ", "+Utils.DecToStr(result.getBigDecimal("KOLPART1"), true, false)+"/"+Utils.DecToStr(result.getBigDecimal("KOLPART2"), true, false)+" шт.";//количество1/2
                        shares += " (";
                        if (result.getString("CATEGEQUITY")!=null && !"".equals(result.getString("CATEGEQUITY"))) shares += result.getString("CATEGEQUITY");//вид долей/зз-во
                        if (result.getString("DEFCATEGEQUITY")!=null && !"".equals(result.getString("DEFCATEGEQUITY"))) {
                            if (!shares.endsWith("(")) shares += " ";
                            shares += result.getString("DEFCATEGEQUITY");//зз-во
                        }
                        // The same trim as for other property: with neither CATEGEQUITY nor
                        // DEFCATEGEQUITY, the two characters " (" are removed; otherwise the
                        // parenthesis is closed.
                        if (shares.endsWith("(")) shares = shares.substring(0, shares.length()-2);
                        else shares += ")";
                        if (result.getString("NOMINAL")!=null && !"".equals(result.getString("NOMINAL"))) shares += ", номинальная стоимость "+Utils.DecToStr(result.getBigDecimal("NOMINAL"), true, false)+" руб.";//СТОИМОСТЬ
                        if (result.getString("PRIM") != null && !"".equals(result.getString("PRIM"))) shares += " ("+result.getString("PRIM")+")";
                        shares += ";\n\n";
                        // The two lists keep separate counters, so each cell is numbered from 1.
                        // Records of kinds joint-stock, other and joint-stock give "1) …;\n\n2) …"
                        // in this cell and "1) …" in otherShares.
                        if (isAO) {
                            buf.append(nRow).append(")\u00a0").append(shares);
                            nRow++;
                        } else {
                            otherShares.append(nRow2).append(")\u00a0").append(shares);
                            nRow2++;
                        }
                    }
                    preparedStatement.close();
                    //Удалить посл точку с зап
                    if (buf.toString().endsWith(";\n\n")) buf = new StringBuilder(buf.substring(0, buf.length()-3));
                    // Only the joint-stock list fills this cell; the other list is written two
                    // cells later.
                    if ("".equals(buf.toString())) row.add(sEmpty);
                    else row.add(buf.toString());
                } else row.add(sEmpty);
                if (!IDDI.isEmpty()) {
                    // Other securities come from T_DI_335 rows with PRFZ67 1, in NUMPP order.
                    preparedStatement = connection.prepareStatement("SELECT VIDPAPER, DEFVIDPAPER, VIDOPF, DEFOPF, PRPHIZ, PAPER_PRODUCT, FAM, IMIA, OTCH, VIDDOC, SERDOC, NUMDOC, DATEDOC, ORGDOC, CODEORGDOC, INNOPF, IDSTATE, NEKONFADR, KONFADR, KOL, SUMPAPER, PRIM, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T_DI_335.IDSTATE) STATE FROM T_DI_335 WHERE PRFZ67=1 AND IDDI=? ORDER BY NUMPP");//Другие ценые бумаги
                    preparedStatement.setString(1, IDDI);
                    result = preparedStatement.executeQuery();
                    buf = new StringBuilder();
                    int nRow = 1;
                    while (result.next()) {
                        buf.append(nRow).append(")\u00a0");
                        nRow++;
                        // DEFVIDPAPER is preferred as the kind, with VIDPAPER as fallback.
                        if (result.getString("DEFVIDPAPER") != null && !"".equals(result.getString("DEFVIDPAPER"))) buf.append(result.getString("DEFVIDPAPER"));//вид цб, зз-во
                        else if (result.getString("VIDPAPER") != null && !"".equals(result.getString("VIDPAPER"))) buf.append(result.getString("VIDPAPER"));//вид цб
                        // PRPHIZ "1" marks an individual issuer, written with name and identity
                        // document; otherwise the organisation text PAPER_PRODUCT is used when
                        // present.
                        if (result.getString("PRPHIZ") != null && "1".equals(result.getString("PRPHIZ"))) {//физик эмитент
                            if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) buf.append(", ").append(result.getString("FAM"));//Фамилия
                            if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) buf.append(" ").append(result.getString("IMIA"));//Имя
                            if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) buf.append(" ").append(result.getString("OTCH"));//Отчество
                            if (result.getString("VIDDOC") != null && !"".equals(result.getString("VIDDOC"))) buf.append(", ").append(result.getString("VIDDOC"));//паспорт
                            if (result.getString("SERDOC") != null && !"".equals(result.getString("SERDOC"))) buf.append(" ").append(result.getString("SERDOC"));//серия
                            if (result.getString("NUMDOC") != null && !"".equals(result.getString("NUMDOC"))) buf.append(" ").append(result.getString("NUMDOC"));//номер
                            // The document date is formatted with RU_DATE, which comes from
                            // ReportInterface, and is followed by a non-breaking space and "г.".
                            if (result.getString("DATEDOC") != null && !"".equals(result.getString("DATEDOC"))) buf.append(", ").append(RU_DATE.format(result.getDate("DATEDOC"))).append("\u00a0г.");//дата
                            if (result.getString("ORGDOC") != null && !"".equals(result.getString("ORGDOC"))) buf.append(", ").append(result.getString("ORGDOC"));//кем выдан
                            if (result.getString("CODEORGDOC") != null && !"".equals(result.getString("CODEORGDOC"))) buf.append(", ").append(result.getString("CODEORGDOC"));//код
                        } else if (result.getString("PAPER_PRODUCT") != null && !"".equals(result.getString("PAPER_PRODUCT"))) buf.append(", ").append(result.getString("PAPER_PRODUCT"));//наим организ
                        if (result.getString("INNOPF") != null && !"".equals(result.getString("INNOPF"))) buf.append(", ").append(result.getString("INNOPF"));//ИНН/ОПФ
                        if (result.getString("STATE")!=null && !"".equals(result.getString("STATE")) && !"643".equals(result.getString("IDSTATE"))) buf.append(", ").append(result.getString("STATE"));//СТРАНА
                        if (result.getString("NEKONFADR")!=null && !"".equals(result.getString("NEKONFADR"))) buf.append(", ").append(result.getString("NEKONFADR"));//неконф. адр
                        if (result.getString("KONFADR")!=null && !"".equals(result.getString("KONFADR"))) buf.append(", ").append(result.getString("KONFADR"));//адр
                        if (result.getString("KOL")!=null && !"".equals(result.getString("KOL"))) buf.append(", ").append(Utils.DecToStr(result.getBigDecimal("KOL"), true, false)).append(" шт.");//количество
                        if (result.getString("SUMPAPER")!=null && !"".equals(result.getString("SUMPAPER"))) buf.append(", ").append(Utils.DecToStr(result.getBigDecimal("SUMPAPER"), true, false)).append(" руб.");//стоимость
                        if (result.getString("PRIM") != null && !"".equals(result.getString("PRIM"))) buf.append(" (").append(result.getString("PRIM")).append(")");//прим
                        buf.append(";\n\n");
                    }
                    preparedStatement.close();
                    if (buf.toString().endsWith(";\n\n")) buf = new StringBuilder(buf.substring(0, buf.length()-3));
                    if ("".equals(buf.toString())) row.add(sEmpty);
                    else row.add(buf.toString());
                } else row.add(sEmpty);
                // The other-shares cell is placed after the other-securities cell, not next to the
                // joint-stock cell.
                if (otherShares.toString().endsWith(";\n\n")) otherShares = new StringBuilder(otherShares.substring(0, otherShares.length()-3));
                if ("".equals(otherShares.toString())) row.add(sEmpty);
                else row.add(otherShares.toString());
                //Для 22/27/1016: недвижимость в пользовании и обязательства
                if ("22".equals(reportCode) || "27".equals(reportCode) || "1016".equals(reportCode)) {
                    // This cell exists only for reports 22, 27 and 1016, so rows of other reports
                    // have one cell fewer.
                    if (!IDDI.isEmpty()) {
                        // Rows whose PROBPR is null or not '1' are used real estate; the
                        // obligations query below takes PROBPR '1', so each PRFZ67 1 row falls
                        // into exactly one of the two lists.
                        preparedStatement = connection.prepareStatement("SELECT VIDNEDV, DEFVIDNEDV, VIDUSE, DEFVIDUSE, VIDOSNUSE, DEFOSNUSE, NAMEDOC, DATEDOC, NUMDOC, IDSTATE, NEKONFADR, KONFADR, NAMEOWN, SQUARENEDV, PRIM, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T_DI_339.IDSTATE) STATE FROM T_DI_339 WHERE IDDI=? AND PRFZ67=1 AND (PROBPR IS NULL OR PROBPR<>'1') ORDER BY NUMPP");//ВИД НЕДВ
                        preparedStatement.setString(1, IDDI);
                        result = preparedStatement.executeQuery();
                        buf = new StringBuilder();
                        String buf2 = "";
                        int nRow = 1;
                        while (result.next()) {
                            buf.append(nRow).append(")\u00a0");
                            nRow++;
                            if (result.getString("DEFVIDNEDV") != null && !"".equals(result.getString("DEFVIDNEDV"))) buf.append(result.getString("DEFVIDNEDV"));//зз-во
                            else if (result.getString("VIDNEDV") != null && !"".equals(result.getString("VIDNEDV"))) buf.append(result.getString("VIDNEDV"));//вид недв
                            if (result.getString("SQUARENEDV")!=null && !"".equals(result.getString("SQUARENEDV"))) buf.append(", ").append(Utils.DecToStr(result.getBigDecimal("SQUARENEDV"), true, false)).append(" кв.м");//площ
                            if (result.getString("STATE")!=null && !"".equals(result.getString("STATE")) && !"643".equals(result.getString("IDSTATE"))) buf.append(", ").append(result.getString("STATE"));//СТРАНА
                            if (result.getString("NEKONFADR")!=null && !"".equals(result.getString("NEKONFADR"))) buf.append(", ").append(result.getString("NEKONFADR"));//неконф. адр
                            if (result.getString("KONFADR")!=null && !"".equals(result.getString("KONFADR"))) buf.append(", ").append(result.getString("KONFADR"));//адр
                            if (result.getString("NAMEOWN")!=null && !"".equals(result.getString("NAMEOWN"))) buf.append(", ").append(result.getString("NAMEOWN"));//собств
                            if (result.getString("DEFVIDUSE") != null && !"".equals(result.getString("DEFVIDUSE"))) buf.append(", ").append(result.getString("DEFVIDUSE"));//вид пользования, зз-во
                            else if (result.getString("VIDUSE") != null && !"".equals(result.getString("VIDUSE"))) buf.append(", ").append(result.getString("VIDUSE"));//вид пользования
                            if (result.getString("DEFOSNUSE") != null && !"".equals(result.getString("DEFOSNUSE"))) buf.append(", ").append(result.getString("DEFOSNUSE"));//основание пользования, зз-во
                            else if (result.getString("VIDOSNUSE") != null && !"".equals(result.getString("VIDOSNUSE"))) buf.append(", ").append(result.getString("VIDOSNUSE"));//основание пользования
                            if (result.getString("DATEDOC") != null && !"".equals(result.getString("DATEDOC"))) buf.append(" от ").append(RU_DATE.format(result.getDate("DATEDOC"))).append("\u00a0г.");//дата документа
                            if (result.getString("NUMDOC") != null && !"".equals(result.getString("NUMDOC"))) buf.append(" № ").append(result.getString("NUMDOC"));//номер документа
                            if (result.getString("PRIM") != null && !"".equals(result.getString("PRIM"))) buf.append(" (").append(result.getString("PRIM")).append(")");
                            buf.append(";\n\n");
                        }
                        preparedStatement.close();
                        // A heading is added only when at least one row was written; the realty
                        // text keeps its last ";\n\n", which then separates it from the
                        // obligations heading.
                        if (nRow > 1) buf2 = "Недвижимое имущество:\n"+buf;
                        // Obligations read their own counterparty fields; the country check below
                        // uses IDSTATEFIO2 instead of IDSTATE.
                        preparedStatement = connection.prepareStatement("SELECT VIDUSE, DEFVIDUSE, PRPHIZ, FAM, IMIA, OTCH, NAMEFIO2, ROLEFIO2, SUMMAOB, IDSTATEFIO2, NEKONFADRFIO2, KONFADRFIO2, PRIM, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T_DI_339.IDSTATEFIO2) STATE FROM T_DI_339 WHERE IDDI=? AND PRFZ67=1 AND PROBPR='1' ORDER BY NUMPP");//Обязательства
                        preparedStatement.setString(1, IDDI);
                        result = preparedStatement.executeQuery();
                        buf = new StringBuilder();
                        nRow = 1;
                        while (result.next()) {
                            buf.append(nRow).append(")\u00a0");
                            nRow++;
                            if (result.getString("ROLEFIO2")!=null && !"".equals(result.getString("ROLEFIO2"))) buf.append(result.getString("ROLEFIO2"));//роль
                            // PRPHIZ "1" writes the counterparty's name parts; otherwise the
                            // organisation name NAMEFIO2 is used when present.
                            if (result.getString("PRPHIZ") != null && "1".equals(result.getString("PRPHIZ"))) {//физ
                                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) buf.append(", ").append(result.getString("FAM"));//Фамилия
                                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) buf.append(" ").append(result.getString("IMIA"));//Имя
                                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) buf.append(" ").append(result.getString("OTCH"));//Отчество
                            } else if (result.getString("NAMEFIO2")!=null && !"".equals(result.getString("NAMEFIO2"))) buf.append(", ").append(result.getString("NAMEFIO2"));//Организация
                            if (result.getString("STATE")!=null && !"".equals(result.getString("STATE")) && !"643".equals(result.getString("IDSTATEFIO2"))) buf.append(", ").append(result.getString("STATE"));//СТРАНА
                            if (result.getString("NEKONFADRFIO2")!=null && !"".equals(result.getString("NEKONFADRFIO2"))) buf.append(", ").append(result.getString("NEKONFADRFIO2"));//неконф. адр
                            if (result.getString("KONFADRFIO2")!=null && !"".equals(result.getString("KONFADRFIO2"))) buf.append(", ").append(result.getString("KONFADRFIO2"));//адр
                            if (result.getString("DEFVIDUSE") != null && !"".equals(result.getString("DEFVIDUSE"))) buf.append(", ").append(result.getString("DEFVIDUSE"));//вид пользования, зз-во
                            else if (result.getString("VIDUSE") != null && !"".equals(result.getString("VIDUSE"))) buf.append(", ").append(result.getString("VIDUSE"));//вид пользования
                            if (result.getString("SUMMAOB")!=null && !"".equals(result.getString("SUMMAOB"))) buf.append(", ").append(Utils.DecToStr(result.getBigDecimal("SUMMAOB"), true, true)).append(" руб.");
                            if (result.getString("PRIM") != null && !"".equals(result.getString("PRIM"))) buf.append(" (").append(result.getString("PRIM")).append(")");
                            buf.append(";\n\n");
                        }
                        preparedStatement.close();
                        // Resetting nRow to 1 above makes this check count only obligation rows.
                        if (nRow > 1) buf2 += "Прочие обязательства:\n"+buf;
                        // Only the end of the combined text is trimmed. With both lists the result
                        // is "Недвижимое имущество:\n1) …;\n\nПрочие обязательства:\n1) …".
                        if (buf2.endsWith(";\n\n")) buf2 = buf2.substring(0, buf2.length()-3);
                        if (!"".equals(buf2)) row.add(buf2);
                        else row.add(sEmpty);
                    } else row.add(sEmpty);
                }
                dataTableRow.add(row);
                // The list holds the declarant only at index 0, so every later pass describes a
                // relative.
                isCandidate = false;//второй и последующий проходы идут только про родствеников
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepIncPropInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // If no row was built, a single row is made from the declarant's name and document data,
        // followed by placeholders.
        if (dataTableRow.isEmpty()) {//Для пустых отчетов
            ArrayList<String> row = new ArrayList<>();
            try {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");//ФИО кандидата
                preparedStatement.setString(1, IDPERSONA);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    buf = new StringBuilder(result.getString("FAM") != null ? result.getString("FAM") : "");
                    if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) buf.append(" ").append(result.getString("IMIA"));
                    if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) buf.append(" ").append(result.getString("OTCH"));
                }
                preparedStatement.close();
                row.add(buf.toString());
                // The document source depends on VIDVIBREF as above, but rows are matched by
                // person and not by union.
                if ("1".equals(VIDVIBREF)) {
                    preparedStatement = connection.prepareStatement("SELECT VIDDOC, SERDOC, NUMDOC, INN FROM T_UNION a, PERSONA b WHERE a.IDPERSONA=b.IDPERSONA AND a.IDPERSONA=?");//Данные паспорта +ИНН кандидата
                } else {
                    preparedStatement = connection.prepareStatement("SELECT VIDDOC, SERDOC, NUMDOC, INN FROM T_"+SHIFR+" a, PERSONA b WHERE a.IDPERSONA=b.IDPERSONA AND a.IDPERSONA=?");//Данные паспорта +ИНН кандидата
                }
                preparedStatement.setString(1, IDPERSONA);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    // A present VIDDOC starts a new builder, so the name already stored in the row
                    // is not repeated in this cell.
                    if (result.getString("VIDDOC") != null && !"".equals(result.getString("VIDDOC"))) buf = new StringBuilder(result.getString("VIDDOC"));//паспорт
                    if (result.getString("SERDOC") != null && !"".equals(result.getString("SERDOC"))) buf.append(", ").append(result.getString("SERDOC"));//серия
                    if (result.getString("NUMDOC") != null && !"".equals(result.getString("NUMDOC"))) buf.append(" ").append(result.getString("NUMDOC"));//номер
                    if (result.getString("INN") != null && !"".equals(result.getString("INN"))) buf.append(", ").append(result.getString("INN"));//ИНН
                }
                row.add(buf.toString());
            } catch (SQLException ex) {
                Logger.getLogger(RepIncPropInfo.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // An error here is only logged, and the row is still filled and added below.
                Utils.close(preparedStatement);
            }
            // Twelve placeholders, plus one more for every report except 21 and 1015.
            for (int i=0;i<12;i++) row.add(sEmpty);
            if (!"21".equals(reportCode) && !"1015".equals(reportCode)) //21 и 1015 отчеты не содержат условие обязательств
                row.add(sEmpty);
            dataTableRow.add(row);
        }
        // All person rows go under the single key <row1>.
        arrayTableRow.put("<row1>", dataTableRow);
        return arrayTableRow;
    }

    /**
     * This report has no sub-rows, so a new empty map is returned on each call.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        return arraySubRow;
    }

    /**
     * Returns a new empty map; this report fills no lists.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arrayList = new TreeMap<>();
        return arrayList;
    }

    /**
     * Returns a new empty map; this report has no sub-lists.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySubList = new TreeMap<>();
        return arraySubList;
    }

    /**
     * Returns a new empty map; this report fills no signatory list tables.
     */
    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<>();
        return arrayTabList;
    }

    /**
     * Returns a new empty map; this report adds no Machine entries.
     */
    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        TreeMap<String, ArrayList<Machine>> arrayTableRow;
        arrayTableRow = new TreeMap<>();
        return arrayTableRow;
    }
    
}
