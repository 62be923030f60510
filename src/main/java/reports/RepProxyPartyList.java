/*
 * Builds the text, cells and list data for a report listing a party's proxies, as keyed maps that
 * a template filler consumes through ReportInterface. The constructor resolves IDVBR from the
 * union row and then loads UROVPROVED and VIDVIBREF for it. extractText and extractCells use those
 * codes to choose fixed wording and to fill names, dates, positions and full names from T_UNION.
 * extractLists reads the printable field layout from INFOBJECT_TXT, builds the proxy query from
 * it, and turns each T_DOVERUPOL row into one labelled line. The connection and the statement and
 * result fields are shared by all methods and are reused on every query.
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

public class RepProxyPartyList implements ReportInterface {

    /**
     * date1 gives the day number without padding and date2 gives the month name and four-digit
     * year using RU_SYMBOLS, so day 5 prints as "5" followed by date2's month and year.
     */
    SimpleDateFormat date1, date2;
    Connection connection;
    /**
     * Set by the constructor and left null when a lookup finds no row or throws; later code
     * compares them with "1" or "2" through equals on the literal, so null takes the else
     * branches.
     */
    String unionID, IDVBR, UROVPROVED, VIDVIBREF;
    PreparedStatement preparedStatement;
    ResultSet result;
    /**
     * Static, so every instance reports the same output name.
     */
    static String fileOutput = "Список доверенных лиц партии";
    /**
     * Holds only the FROM/WHERE/ORDER BY tail until extractLists replaces it with the full
     * generated query.
     */
    String select;
    /**
     * These five lists are parallel: index i describes one configured field and maps to column i+1
     * of the generated query, and extractLists appends to them.
     */
    ArrayList<String> nameFields = new ArrayList<String>();
    ArrayList<String> typeField = new ArrayList<String>();
    ArrayList<String> namePrint = new ArrayList<String>();
    ArrayList<String> numField = new ArrayList<String>();
    ArrayList<String> isUppercase = new ArrayList<String>();

    public RepProxyPartyList(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
        // The month names in the shared RU_SYMBOLS are replaced before date2 is built on them.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        try {
            // IDVBR       
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
            // Each statement is closed before the field is reused for the next query; the finally
            // block closes the last one.
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT VIDVIBREF FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                VIDVIBREF = result.getString("VIDVIBREF");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
            }
        } catch (SQLException ex) {
            // Failures are only logged, so the object is still built and the codes may stay null.
            Logger.getLogger(RepProxyPartyList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // The tail starts with a space so it can follow a column list, and its single parameter is
        // IDUNION.
        select = " FROM T_DOVERUPOL LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC "
                + "WHERE SHIFR=144 AND IDUNION=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";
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
        String buf = "";

        try {
            // <text_ppio>
            if ("1".equals(UROVPROVED)) {
                arrayText.put("<text_ppio>", "политической партии");
            } else {
                arrayText.put("<text_ppio>", "избирательного объединения");
            }
            // <text_nameizbirobj>
            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("NAMEIZBIROBJ") != null
                        && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    // Wraps the name in double quotes without doubling them, so Name and "Name
                    // both become "Name", and "Name" stays unchanged.
                    if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                        buf = result.getString("NAMEIZBIROBJ");
                    } else {
                        buf = "\"" + result.getString("NAMEIZBIROBJ");
                    }
                    if (!buf.endsWith("\"")) {
                        buf = buf + "\"";
                    }
                } else {
                    buf = "";
                }
                arrayText.put("<text_nameizbirobj>", buf);
            } else {
                arrayText.put("<text_nameizbirobj>", "");
            }
            preparedStatement.close();
            // <text_namesoziv>
            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // The VIDVIBREF code chooses which fixed phrase goes before the convocation name
                // read from NAMESOZIVROD.
                if ("2".equals(VIDVIBREF)) {
                    buf = "депутатов " + result.getString("NAMESOZIVROD");
                } else if ("1".equals(VIDVIBREF)) {
                    buf = "на должность " + result.getString("NAMESOZIVROD");
                }
                arrayText.put("<text_namesoziv>", buf);
            } else {
                arrayText.put("<text_namesoziv>", "");
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepProxyPartyList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return arrayText;
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<String, String>();

        try {

            preparedStatement = connection.prepareStatement("SELECT NAMEORG, NAMEIZBIROBJ, DATERESHPR, DOLJPR, "
                    + "FIOPR, DATERESHMJ, DOLJMJ, FIOMJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // cell1 concatenates the fixed prefix, NAMEORG, the UROVPROVED wording and the
                // quoted union name; an empty NAMEORG still leaves the spaces around the wording.
                String buf = "Приложение к решению ";
                // <cell1>
                if (result.getString("NAMEORG") != null
                        && !"".equals(result.getString("NAMEORG"))) {
                    buf = buf + result.getString("NAMEORG");
                } else {
                    buf = buf + "";
                }
                if ("1".equals(UROVPROVED)) {
                    buf = buf + " политической партии ";
                } else {
                    buf = buf + " избирательного объединения ";
                }
                if (result.getString("NAMEIZBIROBJ") != null
                        && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                        buf = buf + result.getString("NAMEIZBIROBJ");
                    } else {
                        buf = buf + "\"" + result.getString("NAMEIZBIROBJ");
                    }
                    if (!buf.endsWith("\"")) {
                        buf = buf + "\"";
                    }
                } else {
                    buf = buf + "";
                }
                arrayTableCell.put("<cell1>", buf);
                // <cell2>
                if (result.getString("DATERESHPR") != null
                        && !"".equals(result.getString("DATERESHPR"))) {
                    buf = "от " + date1.format(result.getDate("DATERESHPR")) + " "
                            + date2.format(result.getDate("DATERESHPR")) + " года";
                } else if (result.getString("DATERESHMJ") != null
                        && !"".equals(result.getString("DATERESHMJ"))) {
                    buf = "от " + date1.format(result.getDate("DATERESHMJ")) + " "
                            + date2.format(result.getDate("DATERESHMJ")) + " года";
                } else {
                    buf = "";
                }
                arrayTableCell.put("<cell2>", buf);
                // <cell3>
                if (result.getString("DOLJPR") != null
                        && !"".equals(result.getString("DOLJPR"))) {
                    arrayTableCell.put("<cell3>", result.getString("DOLJPR"));
                } else if (result.getString("DOLJMJ") != null
                        && !"".equals(result.getString("DOLJMJ"))) {
                    arrayTableCell.put("<cell3>", result.getString("DOLJMJ"));
                } else {
                    arrayTableCell.put("<cell3>", "");
                }
                // <cell4>
                if (result.getString("FIOPR") != null
                        && !"".equals(result.getString("FIOPR"))) {
                    arrayTableCell.put("<cell4>", result.getString("FIOPR"));
                } else if (result.getString("FIOMJ") != null
                        && !"".equals(result.getString("FIOMJ"))) {
                    arrayTableCell.put("<cell4>", result.getString("FIOMJ"));
                } else {
                    arrayTableCell.put("<cell4>", "");
                }
            } else {
                // With no union row every cell key is still present, so the template gets blanks
                // rather than missing keys.
                arrayTableCell.put("<cell1>", "");
                arrayTableCell.put("<cell2>", "");
                arrayTableCell.put("<cell3>", "");
                arrayTableCell.put("<cell4>", "");
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepProxyPartyList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return arrayTableCell;
    }

    /**
     * Rows, sub-rows, sub-lists, list tables and machines are not used by this report; each
     * returns an empty map.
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

        ArrayList<PersonsList> dataList = new ArrayList<PersonsList>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<String, ArrayList<PersonsList>>();
        String buf = "";

        try {
            // Only fields flagged for printing are read, in NUMPRINT order; that order sets both
            // the generated column order and the order of the pieces in each line.
            preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL,"
                    + " PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=144 AND PRPRINT=1 ORDER BY NUMPRINT");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                if (result.getString("NAMEPRINT") != null && !"".equals(result.getString("NAMEPRINT"))) {
                    // Hyphens in labels are turned into en dashes; a null label becomes "" so the
                    // lists stay aligned.
                    namePrint.add(result.getString("NAMEPRINT").replace("-", "–"));
                } else {
                    namePrint.add("");
                }
                // getInt returns 0 for SQL NULL, so a missing NUMFIL is stored as "0".
                numField.add(String.valueOf(result.getInt("NUMFIL")));
                isUppercase.add(result.getString("PRUPPERCASE"));
            }
            preparedStatement.close();

            // Utils.generateSelect combines the field names and uppercase flags with the stored
            // tail, and the result replaces select.
            select = Utils.generateSelect(nameFields, isUppercase, select);

            PersonsList agents = new PersonsList();
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();

            while (result.next()) {
                // Field i is read from column i+1 because JDBC columns start at 1.
                for (int i = 0; i < nameFields.size(); i++) {
                    // The numbering field is written with a trailing period and no label.
                    if ("1".equals(numField.get(i))) {
                        buf += result.getString(i + 1) + ".";
                    } else if (result.getString(i + 1) != null && !"".equals(result.getString(i + 1))) {
                        if ("T_DOVERUPOL.DOLRAB".equals(nameFields.get(i))) {
                            if (Utils.isAlphabet(namePrint.get(i))) {
                                buf += namePrint.get(i) + result.getString(i + 1);
                            } else if ("T_DOVERUPOL.MESTORAB".equals(nameFields.get(i - 1))
                                    && (result.getString(i) == null || "".equals(result.getString(i)))) {
                                buf += namePrint.get(i - 1) + result.getString(i + 1);
                            } else {
                                buf += namePrint.get(i) + result.getString(i + 1);
                            }
                        } else if ("T_DOVERUPOL.DATEROJ".equals(nameFields.get(i))) {
                            // Birth date uses the long form, e.g. "5 " plus month and year plus "
                            // года"; other "D" fields use the short RU_DATE format.
                            buf += namePrint.get(i) + date1.format(result.getDate(i + 1)) + " "
                                    + date2.format(result.getDate(i + 1)) + " года";
                        } else if ("D".equals(typeField.get(i))) {
                            buf += namePrint.get(i) + RU_DATE.format(result.getDate(i + 1));
                        } else {
                            buf += namePrint.get(i) + result.getString(i + 1);
                        }
                    }
                }
                // Each result row becomes one line, and buf is cleared for the next row.
                agents.getDataLists().add(buf);
                buf = "";
            }

            dataList.add(agents);

        } catch (SQLException ex) {
            Logger.getLogger(RepProxyPartyList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // Reached only on success, because SQL errors are rethrown above.
        arrayLists.put("<list>", dataList);
        return arrayLists;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<String, ArrayList<PersonsList>>();
        return arraySublists;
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
