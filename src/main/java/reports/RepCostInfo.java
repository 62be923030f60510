/*
 * Gathers the data for a spending report about one person. The constructor checks whether the
 * given id is in PERSONA_RO, finds the matching T_DI declaration id and reads the IDVBR of the
 * union. Each extract method then turns query results into template values keyed by tags such as
 * <text1>, <cell1> and <row1>. extractText builds the header texts, extractCells the personal
 * details, and extractRows a numbered table of purchases from T_DI_332, T_DI_334 and T_DI_335; the
 * list-style methods return empty maps. All methods share one statement field and one result
 * field, so calls on one instance must run one at a time.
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
 * Dates are formatted with RU_DATE, which is not declared in this class and so comes through the
 * implemented ReportInterface.
 */
public class RepCostInfo implements ReportInterface {

    /**
     * Holds the result of the most recent query. Every query in every method reassigns it, so it
     * is only valid until the next query runs.
     */
    ResultSet result;
    Connection connection;
    String unionID;
    /**
     * Read from T_UNION by the constructor and left null when no union row exists. A null value
     * matches no VBRS row, so extractText then uses the blank line for text2.
     */
    String IDVBR;
    /**
     * Declaration id bound as the only parameter of every T_DI_33x query. The constructor sets it
     * to "0" when no declaration row is found, so later queries still get a non-null value.
     */
    String IDDI;
    String IDPERSONA;
    String SHIFR;
    /**
     * Stays true unless the constructor finds IDPERSONA in PERSONA_RO, including when that first
     * query fails. Every method uses it to choose between PERSONA and PERSONA_RO queries.
     */
    boolean isCandidate = true;
    /**
     * extractCells compares it with "1" and "2" to pick the query used for a PERSONA id.
     */
    String typeElection;
    /**
     * Each method prepares its statements one after another and closes each one before preparing
     * the next. The finally block then closes the last one, even after an exception.
     */
    PreparedStatement preparedStatement;

    static String fileOutput = "Справка о расходах";

    /**
     * The three lookups must run in this order, because the IDDI query depends on isCandidate. An
     * SQLException is only logged, so the fields set before the failure stay as they are; for
     * example, a failure in the T_DI query leaves IDDI null.
     */
    public RepCostInfo(Connection connection, String unionID, String IDPERSONA, String SHIFR, String typeElection) {
        this.connection = connection;
        this.unionID = unionID;
        this.IDPERSONA = IDPERSONA;
        this.SHIFR = SHIFR;
        this.typeElection = typeElection;
        try {
            preparedStatement = connection.prepareStatement("SELECT IDPERSONARO FROM PERSONA_RO WHERE IDPERSONARO=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            // Only a row with a non-null IDPERSONARO marks the id as a PERSONA_RO id; otherwise
            // the same string is used later as a PERSONA id.
            if (result.next() && result.getString("IDPERSONARO") != null) {
                isCandidate = false;
            }
            preparedStatement.close();
            if (isCandidate) {
                // For a PERSONA id, only declarations whose IDPERSONARO is null match, so
                // declarations linked to a PERSONA_RO record are skipped.
                preparedStatement = connection.prepareStatement("SELECT IDDI FROM T_DI WHERE IDPERSONA=? AND IDPERSONARO IS NULL");
            } else {
                preparedStatement = connection.prepareStatement("SELECT IDDI FROM T_DI WHERE IDPERSONARO=?");
            }
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            // When several declarations match, only the first returned row is used.
            if (result.next() && result.getString("IDDI") != null) {
                IDDI = result.getString("IDDI");
            } else {
                IDDI = "0";
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepCostInfo.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    /**
     *
     * @return * функция передачи имени выходного файла
     */
    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    /**
     *
     * @return * функция передачи имени кандидата
     */
    @Override
    public String getName() {
        // Builds the name from PERSONA or PERSONA_RO and skips empty parts. For example, FAM "A",
        // IMIA "B" and a null OTCH give "A B - ".
        String buf;
        try {
            if (isCandidate) {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            } else {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA_RO WHERE IDPERSONARO=?");
            }
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = result.getString("FAM") != null ? result.getString("FAM") : "";
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf = buf + " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf = buf + " " + result.getString("OTCH");
                }
                // buf is never null here, because a null FAM becomes "". The " - " suffix is added
                // only when some part of the name was found, so three empty columns return "".
                if (buf != null && !"".equals(buf)) {
                    buf = buf + " - ";
                } 
                return buf;
            } else {
                return "";
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepCostInfo.class.getName()).log(Level.SEVERE, null, ex);
            // On an SQL error, as when no row is found, the caller gets "" instead of an
            // exception. This differs from the extract methods, which rethrow.
            return "";
        } finally {
            Utils.close(preparedStatement);
        }
    }

    /**
     *
     * @return * справка о расходах
     */
    @Override
    public TreeMap<String, String> extractText() throws Exception {
        // Each value below is stored under two keys, for example <text1> and <text_fio>, and both
        // keys always get a value.
        TreeMap<String, String> arrayText = new TreeMap<String, String>();
        String buf = "", buf1 = "", buf2 = "";

        // Five purchase queries, all limited to PRTRADE=1 and taking IDDI as their only parameter.
        // Their order in the array is the order in which their records appear in text3 and text4.
        String[] select = {"SELECT INCTRADE, DEFINCTRADE, SUMMAYEARS FROM T_DI_332 WHERE PRTRADE=1 AND SHIFRREALTY=332 AND IDDI=? ORDER BY NUMPP",
            "SELECT INCTRADE, DEFINCTRADE, SUMMAYEARS FROM T_DI_332 WHERE PRTRADE=1 AND SHIFRREALTY=337 AND IDDI=? ORDER BY NUMPP",
            "SELECT INCTRADE, DEFINCTRADE, SUMMAYEARS FROM T_DI_334 WHERE PRTRADE=1 AND IDDI=? ORDER BY NUMPP",
            "SELECT INCTRADE, DEFINCTRADE, SUMMAYEARS FROM T_DI_335 WHERE PRTRADE=1 AND IDDI=? ORDER BY NUMPP",
            "SELECT INCTRADE, DEFINCTRADE, SUMMAYEARS FROM T_DI_339 WHERE PRTRADE=1 AND IDDI=? ORDER BY NUMPP"};
        try {
            if (isCandidate) {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            } else {
                // For a PERSONA_RO id, the name comes from the PERSONA row linked through
                // PERSONA_RO.IDPERSONA. getName instead reads the name columns of PERSONA_RO
                // itself.
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA IN (SELECT IDPERSONA FROM PERSONA_RO WHERE IDPERSONARO=?)");
            }
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = result.getString("FAM") != null ? result.getString("FAM") : "";
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf = buf + " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf = buf + " " + result.getString("OTCH");
                }
                arrayText.put("<text1>", buf);
                arrayText.put("<text_fio>", buf);
            } else {
                arrayText.put("<text1>", "");
                arrayText.put("<text_fio>", "");
            }
            preparedStatement.close();
            buf = "";
            preparedStatement = connection.prepareStatement("SELECT VIDVIBREF, NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // VIDVIBREF "1" gives "на должность " plus NAMESOZIVROD, and "2" gives "в депутаты "
            // plus NAMESOZIVROD. Any other code stores "", because buf was reset just before this
            // query, not the underscore line.
            if (result.next() && result.getString("NAMESOZIVROD") != null && !"".equals(result.getString("NAMESOZIVROD"))) {
                if ("1".equals(result.getString("VIDVIBREF"))) {
                    buf = "на должность " + result.getString("NAMESOZIVROD");
                } else if ("2".equals(result.getString("VIDVIBREF"))) {
                    buf = "в депутаты " + result.getString("NAMESOZIVROD");
                }
                arrayText.put("<text2>", buf);
                arrayText.put("<text_namesozivrod>", buf);
            } else {
                // Used when there is no VBRS row or NAMESOZIVROD is empty. The text starts with a
                // newline.
                arrayText.put("<text2>", "\nв (на) ______________________________________________________________________________________");
                arrayText.put("<text_namesozivrod>", "\nв (на) ______________________________________________________________________________________");
            }
            preparedStatement.close();
            buf = "";
            buf1 = "";
            buf2 = "";
            // сквозной счётчик записей по всем запросам: разделитель ставится перед каждой, кроме первой
            int i = 0;
            for (int k = 0; k < 5; k++) {
                preparedStatement = connection.prepareStatement(select[k]);
                preparedStatement.setString(1, IDDI);
                result = preparedStatement.executeQuery();
                while (result.next()) {
                    // The separator depends on the running count i, not on whether buf1 already
                    // holds text. A record with neither DEFINCTRADE nor INCTRADE therefore still
                    // adds "; ".
                    if (i > 0) {
                        buf1 = buf1 + "; ";
                    }
                    // DEFINCTRADE takes precedence over INCTRADE.
                    if (result.getString("DEFINCTRADE") != null && !"".equals(result.getString("DEFINCTRADE"))) {
                        buf1 = buf1 + result.getString("DEFINCTRADE");
                    } else if (result.getString("INCTRADE") != null && !"".equals(result.getString("INCTRADE"))) {
                        buf1 = buf1 + result.getString("INCTRADE");
                    }
                    if (i > 0) {
                        buf2 = buf2 + "; ";
                    }
                    // Presence is tested on the string value, and the number is then formatted by
                    // Utils.DecToStr with " рублей" appended. For example, a first record with
                    // DEFINCTRADE "A" and a sum, followed by a record with INCTRADE "B" and no
                    // sum, gives buf1 "A; B" and buf2 "<sum> рублей; ".
                    if (result.getString("SUMMAYEARS") != null && !"".equals(result.getString("SUMMAYEARS"))) {
                        buf2 = buf2 + Utils.DecToStr(result.getBigDecimal("SUMMAYEARS"), true, true) + " рублей";
                    }
                    i++;
                }
                preparedStatement.close();
            }
            // buf1 stays empty only when no rows were found, or when the first rows supplied no
            // text before any later row did. Two empty records already produce "; ".
            if (!"".equals(buf1)) {
                arrayText.put("<text3>", buf1);
                arrayText.put("<text_istdohod>", buf1);
            } else {
                arrayText.put("<text3>", "____________________________________________________________________________________________\n_____________________________________________________________________________________________________");
                arrayText.put("<text_istdohod>", "____________________________________________________________________________________________\n_____________________________________________________________________________________________________");
            }
            if (!"".equals(buf2)) {
                arrayText.put("<text4>", buf2);
                arrayText.put("<text_sumdohod>", buf2);
            } else {
                arrayText.put("<text4>", "______________________________________________________________________________\n_____________________________________________________________________ рублей");
                arrayText.put("<text_sumdohod>", "______________________________________________________________________________\n_____________________________________________________________________ рублей");
            }
            return arrayText;
        } catch (SQLException ex) {
            Logger.getLogger(RepCostInfo.class.getName()).log(Level.SEVERE, null, ex);
            // The error is logged, then rethrown wrapped in a plain Exception, so the caller sees
            // the failure.
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    /**
     *
     * @return * + Общие сведения (кандидат)
     */
    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        // Fills <cell1> to <cell7> from one person row. The query is chosen by isCandidate and,
        // for a PERSONA id, by typeElection.
        String buf;
        TreeMap<String, String> arrayTableCell = new TreeMap<String, String>();

        try {
            if (isCandidate) {
                if ("1".equals(typeElection)) {
                    // The join goes through T_UNION.IDUNION. MESTOROJDL is aliased as MESTOROJ so
                    // that the single read of "MESTOROJ" below works for every branch.
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, MESTOROJDL AS MESTOROJ, VIDDOC, SERDOC, NUMDOC, DATEDOC, INN, NEKONFADR, KONFADR FROM T_UNION, PERSONA WHERE T_UNION.IDPERSONA=PERSONA.IDPERSONA AND T_UNION.IDUNION=?");
                    preparedStatement.setString(1, unionID);
                } else if ("2".equals(typeElection)) {
                    // A table name cannot be a bind parameter, so SHIFR is checked and then
                    // concatenated into T_<SHIFR>. Only unionID and IDPERSONA are bound.
                    String shifr = checkedShifr(SHIFR);
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, MESTOROJ, VIDDOC, SERDOC, NUMDOC, DATEDOC, INN, NEKONFADR, KONFADR FROM T_" 
                            + shifr + ", PERSONA WHERE T_" + shifr + ".IDUNION=? AND T_" + shifr + ".IDPERSONA=PERSONA.IDPERSONA AND PERSONA.IDPERSONA=?");
                    preparedStatement.setString(1, unionID);
                    preparedStatement.setString(2, IDPERSONA);
                }
                result = preparedStatement.executeQuery();
            } else {
                // Only this PERSONA_RO query selects VIDRO, and only in this case is it written to
                // <cell2>.
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, VIDRO, DATEROJ, MESTOROJ, VIDDOC, SERDOC, NUMDOC, DATEDOC, INN, NEKONFADR, KONFADR FROM PERSONA_RO WHERE IDPERSONARO=?");
                preparedStatement.setString(1, IDPERSONA);
                result = preparedStatement.executeQuery();
            }
            if (result.next()) {
                buf = result.getString("FAM") != null ? result.getString("FAM") : "";
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf = buf + " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf = buf + " " + result.getString("OTCH");
                }
                arrayTableCell.put("<cell1>", buf);
                if (isCandidate) {
                    arrayTableCell.put("<cell2>", "");
                } else {
                    arrayTableCell.put("<cell2>", result.getString("VIDRO"));
                }
                // Presence is tested through getString, and the date is then read with getDate and
                // formatted with RU_DATE.
                if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                    arrayTableCell.put("<cell3>", RU_DATE.format(result.getDate("DATEROJ")));
                } else {
                    arrayTableCell.put("<cell3>", "");
                }
                arrayTableCell.put("<cell4>", result.getString("MESTOROJ"));
                // Builds the document description. For example, VIDDOC "P", SERDOC "12", NUMDOC
                // "345" and a DATEDOC give "P, серия 12 номер 345, выдан <date>".
                buf = result.getString("VIDDOC");
                if (result.getString("SERDOC") != null && !"".equals(result.getString("SERDOC"))) {
                    buf = buf + ", серия " + result.getString("SERDOC");
                }
                if (result.getString("NUMDOC") != null && !"".equals(result.getString("NUMDOC"))) {
                    buf = buf + " номер " + result.getString("NUMDOC");
                }
                if (result.getString("DATEDOC") != null && !"".equals(result.getString("DATEDOC"))) {
                    buf = buf + ", выдан " + RU_DATE.format(result.getDate("DATEDOC"));
                }
                arrayTableCell.put("<cell5>", buf);
                arrayTableCell.put("<cell6>", result.getString("INN"));
                // The address is NEKONFADR, followed by ", " and KONFADR when KONFADR is present.
                buf = result.getString("NEKONFADR");
                if (result.getString("KONFADR") != null && !"".equals(result.getString("KONFADR"))) {
                    buf = buf + ", " + result.getString("KONFADR");
                }
                arrayTableCell.put("<cell7>", buf);
            } else {
                // Without a row, all seven keys are still present, each set to "".
                arrayTableCell.put("<cell1>", "");
                arrayTableCell.put("<cell2>", "");
                arrayTableCell.put("<cell3>", "");
                arrayTableCell.put("<cell4>", "");
                arrayTableCell.put("<cell5>", "");
                arrayTableCell.put("<cell6>", "");
                arrayTableCell.put("<cell7>", "");
            }
            return arrayTableCell;
        } catch (SQLException ex) {
            Logger.getLogger(RepCostInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    /**
     *
     * @return * сведения о расходах
     */
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        // All four queries append to this one list, which is returned under <row1>. Each row has
        // five strings: number, description, location, date and sum.
        ArrayList<ArrayList<String>> dataTableRow = new ArrayList<ArrayList<String>>();
        String buf = "";
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<String, ArrayList<ArrayList<String>>>();
        try {
            // nRow is not reset between queries, so numbering runs on. Two real-estate rows and
            // one T_DI_334 row are numbered 1, 2 and 3.
            int nRow = 1;
            // Недвижимое имущество
            preparedStatement = connection.prepareStatement("SELECT VIDNEDV, DEFVIDNEDV, IDSTATE, NEKONFADR, KONFADR, DATETRADE, SUMMATRADERUB,"
                    + " (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T_DI_332.IDSTATE) STATE FROM T_DI_332 WHERE PRTRADE=1 AND SHIFRREALTY=332 AND IDDI=? ORDER BY NUMPP");
            // The subquery adds STATE, the DIC value with IDCLS 0 whose VNKOD equals IDSTATE.
            preparedStatement.setString(1, IDDI);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<String>();
                row.add(String.valueOf(nRow));
                nRow++;
                buf = "";
                // DEFVIDNEDV takes precedence over VIDNEDV; if both are empty, the description is
                // "".
                if (result.getString("DEFVIDNEDV") != null && !"".equals(result.getString("DEFVIDNEDV"))) {
                    buf = result.getString("DEFVIDNEDV");
                } else if (result.getString("VIDNEDV") != null && !"".equals(result.getString("VIDNEDV"))) {
                    buf = result.getString("VIDNEDV");
                }
                row.add(buf);
                buf = "";
                // The STATE prefix is skipped only when IDSTATE equals "643". A null IDSTATE still
                // gets the prefix when STATE is found.
                if (!"643".equals(result.getString("IDSTATE")) && result.getString("STATE") != null) {
                    buf = result.getString("STATE") + ", ";
                }
                if (result.getString("NEKONFADR") != null && !"".equals(result.getString("NEKONFADR"))) {
                    buf = buf + result.getString("NEKONFADR");
                }
                if (result.getString("KONFADR") != null && !"".equals(result.getString("KONFADR"))) {
                    buf = buf + ", " + result.getString("KONFADR");
                }
                // Removes a dangling separator left when no address follows the prefix. For
                // example, STATE "S" with both addresses empty gives "S, ", which becomes "S".
                if (buf.endsWith(", ")) {
                    buf = buf.substring(0, buf.length() - 2);
                }
                row.add(buf);
                if (result.getString("DATETRADE") != null && !"".equals(result.getString("DATETRADE"))) {
                    row.add(RU_DATE.format(result.getDate("DATETRADE")));
                } else {
                    row.add("");
                }
                if (result.getString("SUMMATRADERUB") != null && !"".equals(result.getString("SUMMATRADERUB"))) {
                    row.add(Utils.DecToStr(result.getBigDecimal("SUMMATRADERUB"), true, true));
                } else {
                    row.add("");
                }
                dataTableRow.add(row);
            }
            preparedStatement.close();
            // Reads the SHIFRREALTY 337 rows of T_DI_332. These rows leave the location column
            // empty.
            preparedStatement = connection.prepareStatement("SELECT VIDNEDV, VIDZEMUCH, DEFVIDNEDV, NAMEREALTY, DEFNAMEREALTY, DATETRADE, SUMMATRADERUB,"
                    + " (SELECT VNKOD FROM DIC WHERE IDCLS=72 AND UPPER(TRIM(VALUE))=UPPER(TRIM(VIDNEDV))) VIDN FROM T_DI_332 WHERE PRTRADE=1 AND SHIFRREALTY=337 AND IDDI=? ORDER BY NUMPP");
            preparedStatement.setString(1, IDDI);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<String>();
                row.add(String.valueOf(nRow));
                nRow++;
                buf = "";
                if (result.getString("VIDNEDV") != null && !"".equals(result.getString("VIDNEDV"))) {
                    buf = buf + result.getString("VIDNEDV");
                }
                // The parenthesis is always opened and later either closed or removed, depending
                // on whether VIDZEMUCH or DEFVIDNEDV added text.
                buf = buf + " (";
                if (result.getString("VIDZEMUCH") != null && !"".equals(result.getString("VIDZEMUCH"))) {
                    buf = buf + result.getString("VIDZEMUCH");
                }
                if (result.getString("DEFVIDNEDV") != null && !"".equals(result.getString("DEFVIDNEDV"))) {
                    if (!buf.endsWith("(")) {
                        buf = buf + " ";
                    }
                    buf = buf + result.getString("DEFVIDNEDV");
                }
                if (buf.endsWith("(")) {
                    // Dropping two characters removes the " (" added above. For example, "X ("
                    // becomes "X", while VIDZEMUCH "a" with DEFVIDNEDV "b" gives "X (a b)".
                    buf = buf.substring(0, buf.length() - 2);
                } else {
                    buf = buf + ")";
                }
                if (result.getString("NAMEREALTY") != null && !"".equals(result.getString("NAMEREALTY"))) {
                    buf = buf + ", " + result.getString("NAMEREALTY");
                }
                if (result.getString("DEFNAMEREALTY") != null && !"".equals(result.getString("DEFNAMEREALTY"))) {
                    buf = buf + " " + result.getString("DEFNAMEREALTY");
                }
                row.add(buf);
                // An empty location column keeps this row at five columns, like the first table's
                // rows.
                row.add("");
                if (result.getString("DATETRADE") != null && !"".equals(result.getString("DATETRADE"))) {
                    row.add(RU_DATE.format(result.getDate("DATETRADE")));
                } else {
                    row.add("");
                }
                if (result.getString("SUMMATRADERUB") != null && !"".equals(result.getString("SUMMATRADERUB"))) {
                    row.add(Utils.DecToStr(result.getBigDecimal("SUMMATRADERUB"), true, true));
                } else {
                    row.add("");
                }
                dataTableRow.add(row);
            }
            preparedStatement.close();
            // Доли участия в коммер. орг.
            preparedStatement = connection.prepareStatement("SELECT VIDBUSIN, CATEGEQUITY, DEFCATEGEQUITY, NAMEORG, DATETRADE, SUMMATRADERUB FROM T_DI_334 WHERE PRTRADE=1 AND IDDI=? ORDER BY NUMPP");
            // Rows from T_DI_334 follow the same pattern: VIDBUSIN, then CATEGEQUITY and
            // DEFCATEGEQUITY in parentheses, then ", NAMEORG".
            preparedStatement.setString(1, IDDI);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<String>();
                row.add(String.valueOf(nRow));
                nRow++;
                buf = "";
                if (result.getString("VIDBUSIN") != null && !"".equals(result.getString("VIDBUSIN"))) {
                    buf = buf + result.getString("VIDBUSIN");
                }
                buf = buf + " (";
                if (result.getString("CATEGEQUITY") != null && !"".equals(result.getString("CATEGEQUITY"))) {
                    buf = buf + result.getString("CATEGEQUITY");
                }
                if (result.getString("DEFCATEGEQUITY") != null && !"".equals(result.getString("DEFCATEGEQUITY"))) {
                    if (!buf.endsWith("(")) {
                        buf = buf + " ";
                    }
                    buf = buf + result.getString("DEFCATEGEQUITY");
                }
                // As above, when both parenthesis fields are empty the " (" is cut off, so only
                // VIDBUSIN remains.
                if (buf.endsWith("(")) {
                    buf = buf.substring(0, buf.length() - 2);
                } else {
                    buf = buf + ")";
                }
                if (result.getString("NAMEORG") != null && !"".equals(result.getString("NAMEORG"))) {
                    buf = buf + ", " + result.getString("NAMEORG");
                }
                row.add(buf);
                row.add("");
                if (result.getString("DATETRADE") != null && !"".equals(result.getString("DATETRADE"))) {
                    row.add(RU_DATE.format(result.getDate("DATETRADE")));
                } else {
                    row.add("");
                }
                if (result.getString("SUMMATRADERUB") != null && !"".equals(result.getString("SUMMATRADERUB"))) {
                    row.add(Utils.DecToStr(result.getBigDecimal("SUMMATRADERUB"), true, true));
                } else {
                    row.add("");
                }
                dataTableRow.add(row);
            }
            preparedStatement.close();
            // Ценные бумаги
            preparedStatement = connection.prepareStatement("SELECT VIDPAPER, DEFVIDPAPER, PRPHIZ, FAM, IMIA, OTCH, PAPER_PRODUCT, DATETRADE, SUMMATRADERUB FROM T_DI_335 WHERE PRTRADE=1 AND IDDI=? ORDER BY NUMPP");
            // Rows from T_DI_335. The description is the paper type, DEFVIDPAPER before VIDPAPER,
            // plus either a person's name or PAPER_PRODUCT.
            preparedStatement.setString(1, IDDI);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<String>();
                row.add(String.valueOf(nRow));
                nRow++;
                buf = "";
                if (result.getString("DEFVIDPAPER") != null && !"".equals(result.getString("DEFVIDPAPER"))) {
                    buf = result.getString("DEFVIDPAPER");
                } else if (result.getString("VIDPAPER") != null && !"".equals(result.getString("VIDPAPER"))) {
                    buf = result.getString("VIDPAPER");
                }
                // When PRPHIZ is "1", FAM, IMIA and OTCH are appended and PAPER_PRODUCT is
                // ignored. Only FAM gets the ", " prefix, so an empty FAM leaves the type joined
                // by a space.
                if (result.getString("PRPHIZ") != null && "1".equals(result.getString("PRPHIZ"))) {
                    if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                        buf = buf + ", " + result.getString("FAM");
                    }
                    if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                        buf = buf + " " + result.getString("IMIA");
                    }
                    if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                        buf = buf + " " + result.getString("OTCH");
                    }
                } else if (result.getString("PAPER_PRODUCT") != null && !"".equals(result.getString("PAPER_PRODUCT"))) {
                    buf = buf + ", " + result.getString("PAPER_PRODUCT");
                }
                row.add(buf);
                row.add("");
                if (result.getString("DATETRADE") != null && !"".equals(result.getString("DATETRADE"))) {
                    row.add(RU_DATE.format(result.getDate("DATETRADE")));
                } else {
                    row.add("");
                }
                if (result.getString("SUMMATRADERUB") != null && !"".equals(result.getString("SUMMATRADERUB"))) {
                    row.add(Utils.DecToStr(result.getBigDecimal("SUMMATRADERUB"), true, true));
                } else {
                    row.add("");
                }
                dataTableRow.add(row);
            }
            // нет ни одной строки таблицы
            if (dataTableRow.isEmpty()) {
                // When none of the four queries returned rows, a single row holds the fixed
                // sentence in the description column. It has a blank number and three blanks,
                // keeping five columns.
                ArrayList<String> row = new ArrayList<String>();
                row.add("");
                row.add("В течение последних трех лет сделок по приобретению указанного имущества на сумму, превышающую общий доход кандидата и его супруги (супруга) за три последних года, не имелось");
                for (int i = 0; i < 3; i++) {
                    row.add("");
                }
                dataTableRow.add(row);
            }
            // The whole table is returned under the single key <row1>.
            arrayTableRow.put("<row1>", dataTableRow);
            return arrayTableRow;
        } catch (SQLException ex) {
            Logger.getLogger(RepCostInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    /**
     * Accepts only a non-empty code made of letters, digits and '_'. Any other input raises an
     * SQLException, which extractCells logs and rethrows wrapped.
     */
    private static String checkedShifr(String shifr) throws SQLException {
        if (shifr == null || shifr.isEmpty()) {
            throw new SQLException("Invalid table code: " + shifr);
        }
        for (int i = 0; i < shifr.length(); i++) {
            char c = shifr.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                throw new SQLException("Invalid table code: " + shifr);
            }
        }
        return shifr;
    }

    /**
     * Returns a new empty map, as do the list-style methods below, so callers get no entries from
     * this report for these keys.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<String, ArrayList<PersonsList>>();
        return arraySubRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arrayList = new TreeMap<String, ArrayList<PersonsList>>();
        return arrayList;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySubList = new TreeMap<String, ArrayList<PersonsList>>();
        return arraySubList;
    }

    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<String, ArrayList<SignatoryList>>();
        return arrayTabList;
    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        TreeMap<String, ArrayList<Machine>> arrayTableRow = new TreeMap<String, ArrayList<Machine>>();
        return arrayTableRow;
    }
}
