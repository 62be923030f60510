/*
 * Builds the data for a report that lists the candidates of one union and marks which electronic
 * document images are attached for each of them. The constructor uses the union ID to look up
 * IDVBR, UROVPROVED and NAMETERRGROUPPROP and stores them in fields, which the extract methods
 * then bind as query parameters. extractText assembles the header phrases; extractRows fills one
 * flat table of candidates; extractSubRows fills one block per regional group; the other interface
 * methods return empty maps. Every method reuses the preparedStatement and result fields and
 * relies on its finally block to close the last statement it opened.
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

public class RepAttachPropList implements ReportInterface {
    /**
     * Cell value written when Utils.isAttached returns true; sNotAttached fills the cell when it
     * returns false, and also fills the columns that are never checked.
     */
    static String sAttached = "V";
    static String sNotAttached = "";
    /**
     * These fields hold the statement and result of the most recent query in whichever method ran
     * last, so earlier statements must be closed before the field is reassigned or reached through
     * result.getStatement().
     */
    ResultSet result;
    Connection connection;
    String unionID;
    /**
     * IDVBR is resolved from unionID in the constructor and is the key for every later query on
     * VBRS and DOCPARAMNASTR.
     */
    String IDVBR;
    String UROVPROVED;
    String NAMETERRGROUPPROP;
    PreparedStatement preparedStatement;
    /**
     * Returned unchanged by getFileOutput.
     */
    static String fileOutput = "Сведения об образах (пропорциональный список)";
    
    /**
     * Runs three lookups in a fixed order, because the IDVBR read from T_UNION is the parameter
     * for the next two. An SQLException is logged and not rethrown, so the object is still built,
     * and any field not yet reached stays null. If T_UNION has no row for the union, IDVBR stays
     * null and is still bound to the next two queries.
     */
    public RepAttachPropList(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
            // Each statement is closed before the field is reassigned, because the finally block
            // only closes the last one.
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if(result.next())
            {
                UROVPROVED = result.getString("UROVPROVED");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT NAMETERRGROUPPROP FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // Only NAMETERRGROUPPROP gets an empty-string default when no row is found; UROVPROVED
            // stays null in that case, and extractText then treats it as any value other than "1".
            if(result.next())
            {
                NAMETERRGROUPPROP = result.getString("NAMETERRGROUPPROP");
            } else
            {
                NAMETERRGROUPPROP = "";
            }
            
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachPropList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }
    
    /**
     * Returns an empty string for this report.
     */
    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        try {
            // buf starts with the fixed lead phrase, and the steps below append to it in order:
            // NAMESPISRG_ROD in lower case, NAMESOZIVROD, a phrase chosen by UROVPROVED, the
            // quoted NAMEIZBIROBJ, then FORMIRSPISPROP after a space. A null or empty column is
            // skipped together with the phrase attached to it.
            String buf = "о присоединенных электронных образах документов по каждому из кандидатов из ";
            preparedStatement = connection.prepareStatement("SELECT NAMESPISRG_ROD, NAMENULLRG, NAMETERRG, NAMESOZIVROD "
                    + "FROM DOCPARAMNASTR, VBRS "
                    + "WHERE DOCPARAMNASTR.IDVBR=VBRS.IDVBR AND VBRS.IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // When the join returns no row, all three keys are still put with empty values, so the
            // template receives every placeholder.
            if(result.next()) {
                arrayText.put("<text2>", result.getString("NAMENULLRG"));
                arrayText.put("<text3>", result.getString("NAMETERRG"));
                if(!(result.getString("NAMESPISRG_ROD")==null || "".equals(result.getString("NAMESPISRG_ROD")))) {
                    buf = buf + result.getString("NAMESPISRG_ROD").toLowerCase() + " кандидатов в депутаты ";
                }
                if(!(result.getString("NAMESOZIVROD")==null || "".equals(result.getString("NAMESOZIVROD")))) {
                    buf = buf + result.getString("NAMESOZIVROD") + ", выдвинутого ";
                }
                // The first row has been fully read at this point, so its statement is closed
                // before preparedStatement is reused.
                preparedStatement.close();
                // A UROVPROVED of exactly "1" selects the first phrase; any other value, including
                // null, selects the second.
                if("1".equals(UROVPROVED))
                    buf = buf + "политической партией ";
                else
                    buf = buf + "избирательным объединением ";
                
                preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);
                result = preparedStatement.executeQuery();
                if(result.next()) {
                    if(!(result.getString("NAMEIZBIROBJ")==null || "".equals(result.getString("NAMEIZBIROBJ")))) {
                        // Quoting works as follows: a name X becomes "X" with both quotes added,
                        // and a name already written as "X" is kept as is. A name that starts with
                        // a quote but does not end with one gets a closing quote, because the end
                        // check runs on buf, which ends with the name at this point.
                        if(result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                            buf = buf + result.getString("NAMEIZBIROBJ");
                        }else {
                            buf = buf + "\"" + result.getString("NAMEIZBIROBJ");
                        }
                        if(!buf.endsWith("\""))
                        {
                            buf = buf + "\"";
                        }
                    }
                }
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("SELECT FORMIRSPISPROP FROM DOCPARAMNASTR WHERE IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                result = preparedStatement.executeQuery();
                // If there is no DOCPARAMNASTR row, or FORMIRSPISPROP is null or empty, buf is
                // left as it is.
                if(result.next()) {
                    if(!(result.getString("FORMIRSPISPROP")==null || "".equals(result.getString("FORMIRSPISPROP")))) {
                        buf = buf + " " + result.getString("FORMIRSPISPROP");
                    }
                }
                
                arrayText.put("<text1>", buf);
            } else {
                arrayText.put("<text1>", "");
                arrayText.put("<text2>", "");
                arrayText.put("<text3>", "");
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return arrayText;
    }

    /**
     * extractCells, extractLists, extractSubLists, extractListTables and extractMachine each
     * return a new empty map; this report fills only text, rows and subrows.
     */
    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        return arrayTableCell;
    }
    
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        ArrayList<ArrayList<String>> dataTableRow = new ArrayList<>();
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        String buf = "";
        ArrayList<String> personsList = new ArrayList<>();
        try {
            preparedStatement = connection.prepareStatement("SELECT * FROM REGGR WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // The filter depends on whether any REGGR row exists for the union. If one does, only
            // candidates with NUMRG 0 go into this table, because grouped candidates are emitted
            // by extractSubRows. If none does, every candidate of the union is listed.
            if(result.next()) {
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_148 WHERE NUMRG=0 AND IDUNION=? ORDER BY NUMCANDRG");
            } else {
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_148 WHERE IDUNION=? ORDER BY NUMCANDRG");
            }
            // preparedStatement already refers to the new statement, so the REGGR statement can
            // only be closed through its result set.
            result.getStatement().close();
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // The IDs are collected and their statement closed before the per-candidate loop,
            // because that loop reuses preparedStatement and result for its own queries.
            while(result.next()) {
                personsList.add(result.getString("IDPERSONA"));
            }
            preparedStatement.close();
            for (String IDPERSONA : personsList) {
                ArrayList<String> row = new ArrayList<>();
                buf = "";
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
                preparedStatement.setString(1, IDPERSONA);
                result = preparedStatement.executeQuery();
                // The name is FAM, IMIA and OTCH joined with single spaces, and null or empty
                // parts are skipped. For example, A, B and C give "A B C", and A with an empty
                // IMIA and C gives "A C". With no PERSONA row the name cell is empty.
                if(result.next()) {
                    if(!(result.getString("FAM")==null || "".equals(result.getString("FAM")))) {
                        buf = result.getString("FAM");
                    }
                    if(!(result.getString("IMIA")==null || "".equals(result.getString("IMIA")))) {
                        buf = buf + " " + result.getString("IMIA");
                    }
                    if(!(result.getString("OTCH")==null || "".equals(result.getString("OTCH")))) {
                        buf = buf + " " + result.getString("OTCH");
                    }
                }
                preparedStatement.close();
                row.add(buf);
                // Cell layout: index 0 is the name, indexes 1–5 hold the checks for codes 1, 2, 3,
                // 4 and 6, index 6 is blank, index 7 holds code 5, and indexes 8–14 are blank, for
                // 15 cells in total. The cells are matched by position, so their order must not
                // change.
                if(Utils.isAttached(connection, IDPERSONA, "148", "1", false)) {
                    row.add(sAttached);
                } else {
                    row.add(sNotAttached);
                }
                if(Utils.isAttached(connection, IDPERSONA, "148", "2", false)) {
                    row.add(sAttached);
                } else {
                    row.add(sNotAttached);
                }
                if(Utils.isAttached(connection, IDPERSONA, "148", "3", false)) {
                    row.add(sAttached);
                } else {
                    row.add(sNotAttached);
                }
                if(Utils.isAttached(connection, IDPERSONA, "148", "4", false)) {
                    row.add(sAttached);
                } else {
                    row.add(sNotAttached);
                }
                if(Utils.isAttached(connection, IDPERSONA, "148", "6", false)) {
                    row.add(sAttached);
                } else {
                    row.add(sNotAttached);
                }
                row.add(sNotAttached);
                if(Utils.isAttached(connection, IDPERSONA, "148", "5", false)) {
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
                dataTableRow.add(row);
            }
                
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // When there are no candidates, a single row of 15 empty strings keeps <row1> non-empty
        // and the same width as a filled row.
        if(dataTableRow.isEmpty()) {
            ArrayList<String> row = new ArrayList<>();
            for(int i=0;i<15;i++) {
                row.add("");
            }
            dataTableRow.add(row);
        }
        arrayTableRow.put("<row1>", dataTableRow);
        return arrayTableRow;
    }
    
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        try {
            // DISTINCT on NUMRG and NAMEREGGR yields one row per group that has candidates and a
            // REGGR entry with a matching NUMREGR in the same union, ordered by NUMRG.
            preparedStatement = connection.prepareStatement("SELECT DISTINCT NUMRG, NAMEREGGR "
                    + "FROM T_148, REGGR "
                    + "WHERE NUMREGR=NUMRG AND REGGR.IDUNION=T_148.IDUNION AND NUMRG<>0 AND T_148.IDUNION=? ORDER BY NUMRG");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while(result.next()) {
                ArrayList<String> personsList = new ArrayList<>();
                PersonsList candidates = new PersonsList();
                // NAMETERRGROUPPROP comes from the constructor and is "" when DOCPARAMNASTR has no
                // row.
                candidates.setNumRG(Utils.ParseTerrGroup(NAMETERRGROUPPROP, result.getString("NAMEREGGR"), result.getString("NUMRG")));
                // The inner queries read through result2, so the outer result stays open for the
                // loop. They still reassign preparedStatement, which is why the outer statement is
                // closed later through result.getStatement().
                preparedStatement = connection.prepareStatement("SELECT NAMETERR "
                        + "FROM REGGRTERR, REGGR "
                        + "WHERE NUMREGR=? AND REGGR.IDUNION=? AND REGGRTERR.IDRG=REGGR.IDRG");
                preparedStatement.setString(1, result.getString("NUMRG"));
                preparedStatement.setString(2, unionID);
                ResultSet result2 = preparedStatement.executeQuery();
                String buf = "";
                // Territory names are joined with ", ", so territories A and B become " (A, B)".
                while(result2.next()) {
                    if(!"".equals(buf)) {
                        buf = buf + ", ";
                    }
                    buf = buf + result2.getString("NAMETERR");
                }
                preparedStatement.close();
                // When the joined text already ends with ")", no closing parenthesis is added: "A
                // (B)" gives " (A (B)". When a group has no territories, the result is " ()".
                if(buf.endsWith(")"))
                    candidates.setTerrRG(" (" + buf);
                else
                    candidates.setTerrRG(" (" + buf + ")");
                buf = "";
                // personsList is created anew for each group, so IDs never carry over from one
                // group to the next.
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_148 WHERE NUMRG=? AND IDUNION=? ORDER BY NUMCANDRG");
                preparedStatement.setString(1, result.getString("NUMRG"));
                preparedStatement.setString(2, unionID);
                result2 = preparedStatement.executeQuery();
                while(result2.next()) {
                    personsList.add(result2.getString("IDPERSONA"));
                }
                preparedStatement.close();
                for (String IDPERSONA : personsList) {
                    ArrayList<String> row = new ArrayList<>();
                    buf = "";
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
                    preparedStatement.setString(1, IDPERSONA);
                    result2 = preparedStatement.executeQuery();
                    if(result2.next()) {
                        if(!(result2.getString("FAM")==null || "".equals(result2.getString("FAM")))) {
                            buf = result2.getString("FAM");
                        }
                        if(!(result2.getString("IMIA")==null || "".equals(result2.getString("IMIA")))) {
                            buf = buf + " " + result2.getString("IMIA");
                        }
                        if(!(result2.getString("OTCH")==null || "".equals(result2.getString("OTCH")))) {
                            buf = buf + " " + result2.getString("OTCH");
                        }
                    }
                    preparedStatement.close();
                    // Uses the same 15-cell layout as extractRows, so a column change must be made
                    // in both methods.
                    row.add(buf);
                    if(Utils.isAttached(connection, IDPERSONA, "148", "1", false)) {
                        row.add(sAttached);
                    } else {
                        row.add(sNotAttached);
                    }
                    if(Utils.isAttached(connection, IDPERSONA, "148", "2", false)) {
                        row.add(sAttached);
                    } else {
                        row.add(sNotAttached);
                    }
                    if(Utils.isAttached(connection, IDPERSONA, "148", "3", false)) {
                        row.add(sAttached);
                    } else {
                        row.add(sNotAttached);
                    }
                    if(Utils.isAttached(connection, IDPERSONA, "148", "4", false)) {
                        row.add(sAttached);
                    } else {
                        row.add(sNotAttached);
                    }
                    if(Utils.isAttached(connection, IDPERSONA, "148", "6", false)) {
                        row.add(sAttached);
                    } else {
                        row.add(sNotAttached);
                    }
                    row.add(sNotAttached);
                    if(Utils.isAttached(connection, IDPERSONA, "148", "5", false)) {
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
            // The outer group query is only reachable through result, since preparedStatement now
            // refers to the last inner statement.
            result.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // When no groups are found, a single PersonsList is added with its number and territory
        // left unset and one row of 15 empty strings, so the template still gets a block.
        if(dataList.isEmpty()) {
            ArrayList<String> row = new ArrayList<>();
            PersonsList candidates = new PersonsList();
            for(int i=0;i<15;i++) {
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
        TreeMap<String, ArrayList<PersonsList>> arrayList = new TreeMap<>();
        return arrayList;
    }
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySubList = new TreeMap<>();
        return arraySubList;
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
