/*
 * Builds the data for a report that lists the authorized representatives of a union's regional
 * offices, filling template placeholders from database rows. The constructor resolves the union's
 * IDVBR and UROVPROVED once. extractText and extractCells use these values to pick the heading
 * wording and to read the commission name and the union's details. extractSubLists reads the
 * printable-field setup for object 203, builds a per-office query from it and returns one numbered
 * PersonsList per regional office, with one formatted line per representative. The other extract
 * methods return empty maps.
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

public class RepAuthROList implements ReportInterface {
    /**
     * date1 gives the bare day number and date2 the month name and year; together they write a
     * date in words.
     */
    SimpleDateFormat date1, date2;
    Connection connection;
    String unionID;
    /**
     * Set in the constructor from T_UNION and VBRS and read by every later query; each stays null
     * when its lookup finds no row or fails.
     */
    String IDVBR;
    String UROVPROVED;
    /**
     * Reused by every method for its current query; each method's finally block closes whatever
     * statement was stored here last.
     */
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Список уполномоченных представителей региональных отделений партий";
    /**
     * Holds the FROM/WHERE/ORDER tail set in the constructor; extractSubLists replaces it with the
     * full query built around that tail.
     */
    String select;
    /**
     * Parallel lists filled by extractSubLists, one entry per printable field in NUMPRINT order;
     * entry i of each list describes column i+1 of the per-office query.
     */
    ArrayList<String> nameFields = new ArrayList<>();
    ArrayList<String> typeField = new ArrayList<>();
    ArrayList<String> namePrint = new ArrayList<>();
    ArrayList<String> numField = new ArrayList<>();
    ArrayList<String> isUppercase = new ArrayList<>();

    public RepAuthROList(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
        // Sets RU_MONTHS as the month names of RU_SYMBOLS before date2 is built from those
        // symbols, so date2's MMMM pattern prints them.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        // Failures here are logged and not rethrown, so construction still completes, and IDVBR or
        // UROVPROVED may be left null for the later queries.
        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
            // Closed here because the field is reassigned next; the finally block reaches only the
            // second statement.
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepAuthROList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // Two parameters are left open: 1 is the union ID and 2 is the regional office name, both
        // bound per office in extractSubLists; NUMDOVERUPOL>0 keeps only numbered records, sorted
        // by that number.
        select = " FROM T_DOVERUPOL LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC WHERE SHIFR=203 AND IDUNION=? AND REGOPPNAME=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";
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
        TreeMap<String, String> arrayText = new TreeMap<>();
        String buf = "";
        try {
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN"))) {
                    buf = "В " + result.getString("KOMISSORGNAMEVN");
                }
            }
            preparedStatement.close();
            arrayText.put("<text_komiss>", buf);
            // When UROVPROVED equals "1" the political-party wording is used; any other value,
            // null included, gives the electoral-association wording.
            if ("1".equals(UROVPROVED)) {
                arrayText.put("<text_ppio>", "политической партии");
            } else {
                arrayText.put("<text_ppio>", "избирательного объединения");
            }
            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    // Adds only the quote marks that are missing: Alpha becomes "Alpha", "Alpha
                    // gets a closing quote, and "Alpha" stays as it is.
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
        } catch (SQLException ex) {
            Logger.getLogger(RepAuthROList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return arrayText;
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        try {
            preparedStatement = connection.prepareStatement("SELECT NAMEORG, NAMEIZBIROBJ, DATERESHPR, DOLJPR, FIOPR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf = "Приложение к решению ";
                if (result.getString("NAMEORG") != null && !"".equals(result.getString("NAMEORG"))) {
                    buf = buf + result.getString("NAMEORG");
                } else {
                    buf = buf + "";
                }
                if ("1".equals(UROVPROVED)) {
                    buf = buf + " политической партии ";
                } else {
                    buf = buf + " избирательного объединения ";
                }
                if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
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
                // The string check runs before getDate, so a missing date never reaches the
                // formatters; day 5 prints as «5», followed by date2's month name and year and
                // then the word for year.
                if (result.getString("DATERESHPR") != null && !"".equals(result.getString("DATERESHPR"))) {
                    buf = "от «" + date1.format(result.getDate("DATERESHPR")) + "» " + date2.format(result.getDate("DATERESHPR")) + " года";
                } else {
                    buf = "";
                }
                arrayTableCell.put("<cell2>", buf);
                if (result.getString("DOLJPR") != null &&!"".equals(result.getString("DOLJPR"))) {
                    arrayTableCell.put("<cell3>", result.getString("DOLJPR"));
                } else {
                    arrayTableCell.put("<cell3>", "");
                }
                if (result.getString("FIOPR") != null && !"".equals(result.getString("FIOPR"))) {
                    arrayTableCell.put("<cell4>", result.getString("FIOPR"));
                } else {
                    arrayTableCell.put("<cell4>", "");
                }
            } else {
                arrayTableCell.put("<cell1>", "");
                arrayTableCell.put("<cell2>", "");
                arrayTableCell.put("<cell3>", "");
                arrayTableCell.put("<cell4>", "");
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepAuthROList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return arrayTableCell;
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        return arrayTableRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        return arraySubRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arrayList = new TreeMap<>();
        return arrayList;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        String buf = "";
        int nP = 1;
        try {
            preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=203 AND PRPRINT=1 ORDER BY NUMPRINT");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                if (result.getString("NAMEPRINT") != null && !"".equals(result.getString("NAMEPRINT"))) {
                    // Hyphens in a printed label become en dashes; a null or empty label is stored
                    // as an empty string, so concatenation adds nothing for it.
                    namePrint.add(result.getString("NAMEPRINT").replace("-", "–"));
                } else {
                    namePrint.add("");
                }
                numField.add(String.valueOf(result.getInt("NUMFIL")));
                isUppercase.add(result.getString("PRUPPERCASE"));
            }
            preparedStatement.close();
            // Builds the full query from the field names and upper-case flags, wrapped around the
            // tail set in the constructor; the loop below reads its columns in field order.
            select = Utils.generateSelect(nameFields, isUppercase, select);
            // Selects distinct office names paired with their NUM65, joined to TVD by subject name
            // and sorted by NUM65; each pair becomes one numbered PersonsList.
            preparedStatement = connection.prepareStatement("SELECT DISTINCT T.NUM65, D.REGOPPNAME FROM T_DOVERUPOL D, TVD T WHERE IDUNION=? AND SHIFR=203 AND NUMDOVERUPOL>0 AND D.REGOSUBJNAME=T.NAMTVD ORDER BY T.NUM65");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                PersonsList agents = new PersonsList();
                // nP numbers the offices from 1; for the third office, "3. " and the office name
                // are appended to the PersonsList's initial name.
                agents.setNameRO(agents.getNameRO() + String.valueOf(nP) + ". " + result.getString("REGOPPNAME"));
                // Counts representatives within an office and restarts at 1 for each office.
                int nPP = 1;
                // Reassigns the shared statement field while the office result set is still being
                // read, which is why the office statement is closed through result.getStatement()
                // after the loop.
                preparedStatement = connection.prepareStatement(select);
                preparedStatement.setString(1, unionID);
                preparedStatement.setString(2, result.getString("REGOPPNAME"));
                ResultSet result2 = preparedStatement.executeQuery();
                while (result2.next()) {
                    for (int i = 0; i < nameFields.size(); i++) {
                        // A field with NUMFIL 1 writes the numbering prefix in place of a value:
                        // the second representative of office 3 gets "3.2. ". nPP advances on each
                        // such field.
                        if ("1".equals(numField.get(i))) {
                            buf = buf + String.valueOf(nP) + "." + String.valueOf(nPP) + ". ";
                            nPP++;
                        } else if (result2.getString(i + 1) != null && !"".equals(result2.getString(i + 1))) {
                            // For the work-position field, a label made of letters is used as it
                            // is. Otherwise, when the previous field is the workplace and its
                            // value (column i) is empty, the workplace label is written in its
                            // place.
                            if ("T_DOVERUPOL.DOLRAB".equals(nameFields.get(i))) {
                                if (Utils.isAlphabet(namePrint.get(i))) {
                                    buf = buf + namePrint.get(i) + result2.getString(i + 1);
                                } else if ("T_DOVERUPOL.MESTORAB".equals(nameFields.get(i - 1)) && (result2.getString(i) == null || "".equals(result2.getString(i)))) {
                                    buf = buf + namePrint.get(i - 1) + result2.getString(i + 1);
                                } else {
                                    buf = buf + namePrint.get(i) + result2.getString(i + 1);
                                }
                            } else if ("T_DOVERUPOL.DATEROJ".equals(nameFields.get(i))) {
                                // Writes the birth date in words: the day number, the month name
                                // and year, then the word for year.
                                buf = buf + namePrint.get(i) + date1.format(result2.getDate(i + 1)) + " " + date2.format(result2.getDate(i + 1)) + " года";
                            } else if ("D".equals(typeField.get(i))) {
                                buf = buf + namePrint.get(i) + RU_DATE.format(result2.getDate(i + 1));
                            } else {
                                buf = buf + namePrint.get(i) + result2.getString(i + 1);
                            }
                        }
                    }
                    // buf is cleared after each representative, so each line holds only that row's
                    // fields.
                    agents.getDataLists().add(buf);
                    buf = "";
                }
                preparedStatement.close();
                dataList.add(agents);
                nP++;
            }
            // Closes the office query's statement, which the field no longer refers to.
            result.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepAuthROList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // The <sublist> key is always present; if no office was found, its list is empty.
        arraySublists.put("<sublist>", dataList);
        return arraySublists;
    }

    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<>();
        return arrayTabList;
    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        TreeMap<String, ArrayList<Machine>> arrayTableRow = new TreeMap<>();
        return arrayTableRow;
    }
}
