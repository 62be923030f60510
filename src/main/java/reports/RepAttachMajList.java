/*
 * Builds the data for a report on which electronic document images are attached for each candidate
 * of a union's majoritarian list. The constructor resolves the union's election id (IDVBR) and its
 * level (UROVPROVED). extractText builds the heading sentence from those values, and
 * extractSubRows builds one PersonsList per district with a 15-cell row per candidate; the other
 * interface methods return empty maps. All methods share the connection, statement and result
 * fields, so calls on one instance must not overlap. The extract methods depend on the constructor
 * having found IDVBR.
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

public class RepAttachMajList implements ReportInterface {

    /**
     * Cell mark for an attached image; sNotAttached, an empty string, fills every other cell.
     */
    static String sAttached = "V";
    static String sNotAttached = "";
    /**
     * Shared by the constructor and the extract methods, each of which reassigns them; the finally
     * blocks close only the statement held at that moment.
     */
    ResultSet result;
    Connection connection;
    String unionID, IDVBR, UROVPROVED;
    PreparedStatement preparedStatement;
    static String fileOutput = "Сведения об образах (мажоритарный список)";

    /**
     * Looks up IDVBR for the union, then UROVPROVED for that election; both are kept for the
     * extract methods.
     */
    public RepAttachMajList(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            // With no T_UNION row IDVBR stays null, and UROVPROVED then stays null unless the
            // second query still returns a row.
            if (result.next()) {
                this.IDVBR = result.getString("IDVBR");
            }
            // Closed by hand before the field is reused, because the finally block only closes the
            // second statement.
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, this.IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
            }
        } catch (SQLException ex) {
            // Logged, not rethrown: the object is still built, with IDVBR or UROVPROVED possibly
            // null.
            Logger.getLogger(RepAttachMajList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<String, String>();
        try {
            String buf = "о присоединенных электронных образах документов по каждому из кандидатов из списка кандидатов в депутаты ";
            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // A null or empty NAMESOZIVROD drops both that name and the word "выдвинутого"
                // that follows it.
                if (result.getString("NAMESOZIVROD") != null && !"".equals(result.getString("NAMESOZIVROD"))) {
                    buf += result.getString("NAMESOZIVROD") + ", выдвинутого ";
                }
                preparedStatement.close();
                // Only the value "1" selects the party wording; any other value, including null,
                // selects the union wording.
                if ("1".equals(UROVPROVED)) {
                    buf += "политической партией ";
                } else {
                    buf += "избирательным объединением ";
                }
                preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);
                result = preparedStatement.executeQuery();
                if (result.next() && result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    // Keeps a leading quote if the name has one, or adds one; a closing quote is
                    // added unless the text already ends with one. So Party and "Party both become
                    // "Party".
                    if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                        buf += result.getString("NAMEIZBIROBJ");
                    } else {
                        buf += "\"" + result.getString("NAMEIZBIROBJ");
                    }
                    if (!buf.endsWith("\"")) {
                        buf += "\"";
                    }
                }
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("SELECT FORMIRSPISMAJ FROM DOCPARAMNASTR WHERE IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                result = preparedStatement.executeQuery();
                if (result.next() && result.getString("FORMIRSPISMAJ") != null && !"".equals(result.getString("FORMIRSPISMAJ"))) {
                    buf += " " + result.getString("FORMIRSPISMAJ");
                }
                arrayText.put("<text1>", buf);
            } else {
                arrayText.put("<text1>", "");
                arrayText.put("<text2>", "");
                arrayText.put("<text3>", "");
            }
            return arrayText;
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachMajList.class.getName()).log(Level.SEVERE, null, ex);
            // Unlike the constructor, SQL errors here are rethrown, wrapped in Exception.
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<String, String>();
        return arrayTableCell;
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<String, ArrayList<ArrayList<String>>>();
        return arrayTableRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<PersonsList>();
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<String, ArrayList<PersonsList>>();
        ArrayList<String> personsList, row;
        String buf = "", NAMEOKR = "";
        try {
            // Its result set is walked through the shared result field while inner queries use
            // result2 and reassign preparedStatement. This statement is therefore closed only
            // after the loop, through result.getStatement().
            preparedStatement = connection.prepareStatement("SELECT DISTINCT NUMOKR, NAMEOKR FROM T_189 WHERE IDUNION=? ORDER BY NUMOKR");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                personsList = new ArrayList<String>();
                PersonsList candidates = new PersonsList();
                preparedStatement = connection.prepareStatement("SELECT (SELECT VALUE FROM DIC WHERE IDCLS=1 AND VNKOD=SUBJCOD) SUBJECT "
                        + "FROM KOMISSOKRMAJ WHERE IDVBR=? AND NUMOKR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.setString(2, result.getString("NUMOKR"));
                ResultSet result2 = preparedStatement.executeQuery();
                // The subject is the DIC value with IDCLS 1 for the district's SUBJCOD; if
                // KOMISSOKRMAJ has no row, subject stays empty.
                if (result2.next()) {
                    candidates.setSubject(result2.getString("SUBJECT"));
                }
                preparedStatement.close();
                NAMEOKR = "";
                if (result.getString("NAMEOKR") != null && !"".equals(result.getString("NAMEOKR"))) {
                    NAMEOKR = result.getString("NAMEOKR") + " ";
                }
                String NUMOKR = result.getString("NUMOKR");
                // Heading example: NAMEOKR "Central" and NUMOKR "3" give "Central " + mandate text
                // + " избирательный округ №" + non-breaking space + "3"; the mandate text comes
                // from Utils.getNumMandate in the nominative case.
                candidates.setNameIO(NAMEOKR + Utils.getNumMandate(connection, IDVBR, NUMOKR, ReportInterface.Padej.Imen)
                        + " избирательный округ №\u00a0" + NUMOKR);
                // Candidate ids are collected first and their statement closed before the
                // per-person queries reuse preparedStatement.
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_189 WHERE IDUNION=? AND NUMOKR=?");
                preparedStatement.setString(1, unionID);
                preparedStatement.setString(2, NUMOKR);
                result2 = preparedStatement.executeQuery();
                while (result2.next()) {
                    personsList.add(result2.getString("IDPERSONA"));
                }
                preparedStatement.close();
                for (String IDPERSONA : personsList) {
                    row = new ArrayList<String>();
                    // The name is joined from FAM, IMIA and OTCH, skipping null or empty parts;
                    // with no PERSONA row it stays empty.
                    buf = "";
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
                    preparedStatement.setString(1, IDPERSONA);
                    result2 = preparedStatement.executeQuery();
                    if (result2.next()) {
                        if (result2.getString("FAM") != null && !"".equals(result2.getString("FAM"))) {
                            buf = result2.getString("FAM");
                        }
                        if (result2.getString("IMIA") != null && !"".equals(result2.getString("IMIA"))) {
                            buf += " " + result2.getString("IMIA");
                        }
                        if (result2.getString("OTCH") != null && !"".equals(result2.getString("OTCH"))) {
                            buf += " " + result2.getString("OTCH");
                        }
                    }
                    preparedStatement.close();
                    // Row layout: cell 0 is the name, and cells 1–5 mark document kinds "1", "2",
                    // "3", "4" and "6" in that order. Cell 6 is always empty, cell 7 marks kind
                    // "5", and cells 8–14 are always empty, 15 cells in all.
                    row.add(buf);
                    if (Utils.isAttached(connection, IDPERSONA, "189", "1", false)) {
                        row.add(sAttached);
                    } else {
                        row.add(sNotAttached);
                    }
                    if (Utils.isAttached(connection, IDPERSONA, "189", "2", false)) {
                        row.add(sAttached);
                    } else {
                        row.add(sNotAttached);
                    }
                    if (Utils.isAttached(connection, IDPERSONA, "189", "3", false)) {
                        row.add(sAttached);
                    } else {
                        row.add(sNotAttached);
                    }
                    if (Utils.isAttached(connection, IDPERSONA, "189", "4", false)) {
                        row.add(sAttached);
                    } else {
                        row.add(sNotAttached);
                    }
                    if (Utils.isAttached(connection, IDPERSONA, "189", "6", false)) {
                        row.add(sAttached);
                    } else {
                        row.add(sNotAttached);
                    }
                    row.add(sNotAttached);
                    if (Utils.isAttached(connection, IDPERSONA, "189", "5", false)) {
                        row.add(sAttached);
                    } else {
                        row.add(sNotAttached);
                    }
                    row.add(sNotAttached);
                    row.add(sNotAttached);
                    row.add(sNotAttached);
                    row.add(sNotAttached);
                    row.add(sNotAttached);
                    row.add(sNotAttached);
                    row.add(sNotAttached);
                    candidates.getDataTableRow().add(row);
                }
                dataList.add(candidates);
            }
            // Closes the district statement, whose result set has been read to the end.
            result.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachMajList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            // Only the last inner statement is still referenced here; earlier ones were closed
            // inside the loop.
            Utils.close(preparedStatement);
        }
        // With no districts, one section holding a single row of 15 empty cells, as wide as a
        // candidate row, keeps the table from being empty.
        if (dataList.isEmpty()) {
            row = new ArrayList<String>();
            PersonsList candidates = new PersonsList();
            for (int i = 0; i < 15; i++) {
                row.add("");
            }
            candidates.getDataTableRow().add(row);
            dataList.add(candidates);
        }
        arraySubRow.put("<subrow>", dataList);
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
