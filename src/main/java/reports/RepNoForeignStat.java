/*
 * Builds the placeholder-to-text map for a candidate's notice that they hold no foreign accounts,
 * filling each key with Russian wording read from the election database. The constructor runs a
 * chain of lookups on one connection: the union row gives the election id and initiative group
 * code, the election row gives the level and nomination kind, and these then choose how the person
 * id, nominating body, nomination code and district data are found. getName, extractText and
 * extractCells read those fields and run their own queries. SQL errors in the constructor and
 * extractText are only logged, while extractCells rethrows them.
 */
package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RepNoForeignStat implements ReportInterface {

    /**
     * date1 gives the unpadded day and date2 the month name and year from RU_SYMBOLS; they are
     * joined with a non-breaking space to print a birth date.
     */
    SimpleDateFormat date1,  date2;
    /**
     * The statement and result set are instance fields that every method reassigns, so two calls
     * running at once on one instance would overwrite each other's statement.
     */
    ResultSet result;
    Connection connection;
    /**
     * The fields that start as "" let later concatenation produce empty text when a lookup finds
     * no row; the rest stay null in that case.
     */
    String unionID,  IDPERSONA,  SHIFR,  IDVBR,  CODEINICIATIVEGROUP,  UROVPROVED,  VIDVIBREF,  CODESUBJVIDV = "",  NAMEIZBIROBJ,  NAMESPISRG_ROD = "",  NUMOKR,  NAMOKR = "",  NAMROD = "",  NAMDAT = "",  typeComission;
    PreparedStatement preparedStatement;
    /**
     * Static, so every instance returns the same output file name from getFileOutput.
     */
    static String fileOutput = "Уведомление об отсутствии иностранных счетов";


    /**
     * ID is the row key in the per-form table T_<SHIFR>, and sCommision set to "ORG" switches the
     * text to the organizing commission and drops all district wording.
     */
    public RepNoForeignStat(Connection connection, String unionID, String ID, String SHIFR, String sCommision) {
        // The month names must be installed in RU_SYMBOLS before date2 is built from it.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);

        this.connection = connection;
        this.unionID = unionID;
        this.typeComission = sCommision;

        this.SHIFR = SHIFR;
        try {
            // IDVBR from this row keys almost every later query, so this lookup has to run first.
            preparedStatement = connection.prepareStatement("SELECT IDVBR, CODEINICIATIVEGROUP FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
                CODEINICIATIVEGROUP = result.getString("CODEINICIATIVEGROUP");
            }
            // Each statement is closed before the field is reassigned, because the finally block
            // only closes the last statement that was assigned.
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT UROVPROVED, VIDVIBREF FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
                VIDVIBREF = result.getString("VIDVIBREF");
            }
            preparedStatement.close();

            // When VIDVIBREF is "1", the person comes from the union row itself. Otherwise it
            // comes from the table named by SHIFR, so SHIFR "148" reads T_148 by ID. A table name
            // cannot be a bound parameter, so SHIFR is appended to the SQL text.
            if ("1".equals(VIDVIBREF)) {
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);
            } else {
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_" + SHIFR + " WHERE ID=?");
                preparedStatement.setString(1, ID);
            }
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDPERSONA = result.getString("IDPERSONA");
            }
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                NAMEIZBIROBJ = result.getString("NAMEIZBIROBJ");
            } else {
                // An empty default matters because extractText and extractCells call startsWith on
                // this value.
                NAMEIZBIROBJ = "";
            }
            preparedStatement.close();

            // The nomination code is read as stored when VIDVIBREF is "1". Otherwise DISTRMODE "0"
            // or form "148" forces "ПП". Failing both, T_316 text is decoded: 'политическая
            // партия' becomes "ПП", 'самовыдвижение' becomes "СМ", and anything else becomes "".
            // If KD_CONFIG has no row, the code stays "".
            if ("1".equals(VIDVIBREF)) {
                preparedStatement = connection.prepareStatement("SELECT CODESUBJVIDV FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, this.unionID);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    CODESUBJVIDV = result.getString("CODESUBJVIDV");
                }
            } else {
                preparedStatement = connection.prepareStatement("SELECT DISTRMODE FROM KD_CONFIG");
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if ("0".equals(result.getString("DISTRMODE")) || "148".equals(SHIFR)) {
                        CODESUBJVIDV = "ПП";
                    } else {
                        // The config statement is closed before the field points at the T_316
                        // query. The T_316 query is then closed by the shared close after the
                        // branch.
                        preparedStatement.close();
                        preparedStatement = connection.prepareStatement("SELECT DECODE(lower(CODESUBJVIDV), 'политическая партия', 'ПП', 'самовыдвижение', 'СМ', '') CODESUBJVIDV FROM T_316 WHERE IDUNION=? AND IDPERSONA=?");
                        preparedStatement.setString(1, this.unionID);
                        preparedStatement.setString(2, IDPERSONA);
                        result = preparedStatement.executeQuery();
                        if (result.next()) {
                            CODESUBJVIDV = result.getString("CODESUBJVIDV");
                        }
                    }
                }
            }
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT NAMESPISRG_ROD FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // The null check has to come before toLowerCase. The list name is lowercased because
            // it is inserted mid-sentence after "в составе".
            if (result.next() && result.getString("NAMESPISRG_ROD") != null) {
                NAMESPISRG_ROD = result.getString("NAMESPISRG_ROD").toLowerCase();
            }
            preparedStatement.close();

            // The candidate's district number is joined to that district's commission names. Only
            // non-empty values overwrite the "" defaults, and NUMOKR remains null when no row
            // matches.
            preparedStatement = connection.prepareStatement("SELECT T1.NUMOKR, T2.NAMOKR, T2.NAMROD, T2.NAMDAT FROM T_316 T1, KOMISSOKRMAJ T2 WHERE T1.IDPERSONA=? AND T1.IDUNION=? AND T2.IDVBR=? AND T1.NUMOKR=T2.NUMOKR");
            preparedStatement.setString(1, IDPERSONA);
            preparedStatement.setString(2, unionID);
            preparedStatement.setString(3, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("NAMOKR") != null && !"".equals(result.getString("NAMOKR"))) {
                    NAMOKR = result.getString("NAMOKR");
                }
                if (result.getString("NAMROD") != null && !"".equals(result.getString("NAMROD"))) {
                    NAMROD = result.getString("NAMROD");
                }
                if (result.getString("NAMDAT") != null && !"".equals(result.getString("NAMDAT"))) {
                    NAMDAT = result.getString("NAMDAT");
                }
                if (result.getString("NUMOKR") != null && !"".equals(result.getString("NUMOKR"))) {
                    NUMOKR = result.getString("NUMOKR");
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(RepNoForeignStat.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }


    @Override
    public String getFileOutput() {
        return fileOutput;
    }


    /**
     * Builds a "surname name patronymic - " prefix and skips missing parts. For example, FAM "A",
     * IMIA "B" and an empty OTCH give "A B - ". All parts empty, no row, or an SQL error each give
     * "".
     */
    @Override
    public String getName() {
        try {
            String buf;
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = result.getString("FAM") != null ? result.getString("FAM") : "";
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH");
                }
                // The separator is added only when some name text exists, so an empty name never
                // yields a bare " - ".
                if (buf != null && !"".equals(buf)) {
                    buf += " - ";
                }
                return buf;

            } else {
                return "";
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepNoForeignStat.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        } finally {
            Utils.close(preparedStatement);
        }
    }


    @Override
    public TreeMap<String, String> extractText() throws Exception {
        // Keys are template placeholders in angle brackets, and each value replaces its
        // placeholder in the document text.
        TreeMap<String, String> arrayText = new TreeMap<String, String>();
        String buf = "";

        try {

            // The organizing commission name is used for VIDVIBREF "1" or an ORG commission, and
            // the district commission found by NUMOKR otherwise. Either way "В " is prefixed only
            // when a name is present, so a missing name leaves the key as "".
            if ("1".equals(VIDVIBREF) || "ORG".equals(typeComission)) {
                preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN"))) {
                        buf = "В " + result.getString("KOMISSORGNAMEVN");
                    }
                }
            } else {
                preparedStatement = connection.prepareStatement("SELECT NAMIKVN FROM KOMISSOKRMAJ WHERE IDVBR=? AND NUMOKR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.setString(2, NUMOKR);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if (result.getString("NAMIKVN") != null && !"".equals(result.getString("NAMIKVN"))) {
                        buf = "В " + result.getString("NAMIKVN");
                    }
                }
            }
            preparedStatement.close();
            arrayText.put("<text_komiss>", buf);
            // buf is reset so the commission text cannot leak into the party wording built further
            // down.
            buf = "";

            // "2" reads as a deputy race, "1" as an office race, and any other value leaves the
            // phrase empty.
            if ("2".equals(VIDVIBREF)) {
                arrayText.put("<text_vidvib>", "в депутаты");
            } else if ("1".equals(VIDVIBREF)) {
                arrayText.put("<text_vidvib>", "на должность");
            } else {
                arrayText.put("<text_vidvib>", "");
            }

            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text_namesozivrod>", result.getString("NAMESOZIVROD"));
            } else {
                arrayText.put("<text_namesozivrod>", "");
            }
            preparedStatement.close();

            // For an ORG commission all six district keys are set to "", so their placeholders
            // disappear from the document rather than staying unreplaced.
            if (!"ORG".equals(typeComission)) {
                arrayText.put("<text_okrname>", " по " + NAMDAT + " ");
                arrayText.put("<text_okrnam>", NAMOKR);
                arrayText.put("<text_okrrod>", NAMROD);
                arrayText.put("<text_okrdat>", NAMDAT);
                // A deputy race at level "1" uses fixed single-mandate wording. Otherwise Utils
                // supplies the mandate phrase in dative for this district.
                if ("2".equals(VIDVIBREF) && "1".equals(UROVPROVED)) {
                    arrayText.put("<text_mandokrname>", " по одномандатному избирательному округу ");
                    arrayText.put("<text_okrnum>", " одномандатный избирательный округ №\u00A0" + NUMOKR);
                } else {
                    arrayText.put("<text_mandokrname>", Utils.getNumMandate(connection, IDVBR, NUMOKR, Padej.DatEd));
                    arrayText.put("<text_okrnum>", " избирательному округу №\u00A0" + NUMOKR);
                }
            } else {
                arrayText.put("<text_okrname>", "");
                arrayText.put("<text_okrnam>", "");
                arrayText.put("<text_okrrod>", "");
                arrayText.put("<text_okrdat>", "");
                arrayText.put("<text_mandokrname>", "");
                arrayText.put("<text_okrnum>", "");
            }

            // Party nomination text always ends in a closing quote. Name Альфа becomes `
            // политической партией "Альфа"`, and "Альфа" already quoted is kept as is. When the
            // initiative group code is "2", self-nomination wording replaces the party text even
            // under "ПП".
            if ("ПП".equals(CODESUBJVIDV)) {
                if("2".equals(CODEINICIATIVEGROUP)) {
                    buf = " в порядке самовыдвижения";
                } else {
                    if ("1".equals(UROVPROVED)) {
                        buf = " политической партией ";
                    } else {
                        buf = " избирательным объединением ";
                    }
                    // A name that opens with a quote but lacks a closing one still gets one,
                    // because the endsWith check below runs on the whole buffer.
                    if (NAMEIZBIROBJ.startsWith("\"")) {
                        buf += NAMEIZBIROBJ;
                    } else {
                        buf += "\"" + NAMEIZBIROBJ;
                    }
                    if (!buf.endsWith("\"")) {
                        buf += "\"";
                    }
                }
                arrayText.put("<text_nameizbirobj>", buf);
                arrayText.put("<text_samovidv>", "");
            } else if ("СМ".equals(CODESUBJVIDV)) {
                arrayText.put("<text_nameizbirobj>", "");
                arrayText.put("<text_samovidv>", " в порядке самовыдвижения");
            } else {
                arrayText.put("<text_nameizbirobj>", "");
                arrayText.put("<text_samovidv>", "");
            }

            // Only form "148" adds the candidate-list phrase built from the lowercased
            // NAMESPISRG_ROD.
            if ("148".equals(SHIFR)) {
                buf = " в составе " + NAMESPISRG_ROD + " кандидатов";
            } else {
                buf = "";
            }
            arrayText.put("<text_inlist>", buf);

            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {

                // <text_fio> is the full name alone, while <text1> continues from the same buffer
                // with the birth date appended.
                buf = "";
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                    buf += result.getString("FAM");
                }
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH");
                }
                arrayText.put("<text_fio>", buf);

                String buf2 = "";
                // For a birth date of 5 March 1970 the date text is "5", a non-breaking space,
                // then the month and year from date2. <text1> also adds "года", but <text_dr>
                // leaves it off.
                if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                    buf += ", дата рождения – " + date1.format(result.getDate("DATEROJ")) + "\u00A0" + date2.format(result.getDate("DATEROJ")) + "\u00A0года";
                    buf2 = date1.format(result.getDate("DATEROJ")) + "\u00A0" + date2.format(result.getDate("DATEROJ"));
                }
                arrayText.put("<text_dr>", buf2);

                arrayText.put("<text1>", buf);
            } else {
                arrayText.put("<text1>", "");
                arrayText.put("<text_fio>", "");
                arrayText.put("<text_dr>", "");
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepNoForeignStat.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return arrayText;
    }


    /**
     * Builds a single table cell with the whole "from candidate ..." sentence. If the election row
     * is missing, the cell is "". Unlike extractText, an SQL error here is rethrown wrapped in
     * Exception.
     */
    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<String, String>();
        String buf = "";
        try {
            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = "от кандидата ";

                // Any VIDVIBREF other than "1" gets deputy wording here, whereas extractText
                // leaves the phrase empty for values other than "1" and "2".
                if (!"1".equals(VIDVIBREF)) {
                    buf += "в депутаты " + result.getString("NAMESOZIVROD");
                } else {
                    buf += "на должность " + result.getString("NAMESOZIVROD");
                }
                buf += ", выдвинутого ";
                // The district clause is left out for an ORG commission, so the sentence goes
                // straight from "выдвинутого" to the nomination wording.
                if(!"ORG".equals(typeComission)) {
                    buf += "по " + NAMDAT + " " + Utils.getNumMandate(connection, IDVBR, NUMOKR, Padej.DatEd) + " избирательному округу №\u00A0" + NUMOKR;
                }
                // Repeats extractText's nomination wording, including the quote handling and the
                // initiative group override, but appends it to the sentence.
                if ("ПП".equals(CODESUBJVIDV)) {
                    if("2".equals(CODEINICIATIVEGROUP)) {
                        buf += " в порядке самовыдвижения";
                    } else {
                        if ("1".equals(UROVPROVED)) {
                            buf += " политической партией ";
                        } else {
                            buf += " избирательным объединением ";
                        }
                        if (NAMEIZBIROBJ.startsWith("\"")) {
                            buf += NAMEIZBIROBJ;
                        } else {
                            buf += "\"" + NAMEIZBIROBJ;
                        }
                        if (!buf.endsWith("\"")) {
                            buf += "\"";
                        }
                    }
                } else if ("СМ".equals(CODESUBJVIDV)) {
                    buf += " в порядке самовыдвижения";
                }
            }
            arrayTableCell.put("<cell1>", buf);
            // Returning inside try still runs the finally block, which closes the statement.
            return arrayTableCell;
        } catch (SQLException ex) {
            Logger.getLogger(RepNoForeignStat.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }


    /**
     * This notice has no table rows, sub-rows, lists or machine data, so these methods return new
     * empty maps that satisfy ReportInterface.
     */
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<String, ArrayList<ArrayList<String>>>();
        return arrayTableRow;
    }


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
