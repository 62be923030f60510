/*
 * Builds the data for a report listing a union's approved (PRPP='1') candidates. The constructor
 * reads the union's IDVBR and then uses it to load the group-naming pattern and to set two flags:
 * whether approved candidates sit in group 0 and whether any sit in other groups. extractText and
 * extractCells then return placeholder-to-text maps. extractLists and extractSubLists return
 * numbered candidate lines, first the general list and then one block per regional group. All
 * methods reuse the same statement, result and counter fields, so calls on one instance run one
 * after another, and the constructor must finish first.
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
 * Several template hooks return empty maps; this report fills only text, cells, the general list
 * and the group sublists.
 */
public class RepPartyMembList implements ReportInterface {
    Connection connection;
    /**
     * IDVBR is read from the union row and is the key for every VBRS and DOCPARAMNASTR lookup.
     */
    String unionID, IDVBR, UROVPROVED;
    PreparedStatement preparedStatement;
    ResultSet result;
    /**
     * Fixed output name returned by getFileOutput.
     */
    static String fileOutput = "Список членов партии";
    /**
     * Running entry number shared by extractLists and extractSubLists, so numbering carries over
     * from one call to the next on the same instance.
     */
    int nRow = 1;
    /**
     * Set by the constructor and read by extractText to decide whether the group 0 and regional
     * group headings are filled.
     */
    boolean isNAMENULLRG, isNAMETERRG;
    String NAMETERRGROUPPROP;

    /**
     * The lookups depend on one another: if T_UNION has no row, IDVBR stays null and the VBRS and
     * DOCPARAMNASTR queries bind SQL NULL and match nothing. UROVPROVED then stays null,
     * NAMETERRGROUPPROP falls back to "", and the flags are still computed from unionID.
     */
    public RepPartyMembList(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                this.IDVBR = result.getString("IDVBR");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, this.IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                this.UROVPROVED = result.getString("UROVPROVED");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT NAMETERRGROUPPROP FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, this.IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                this.NAMETERRGROUPPROP = result.getString("NAMETERRGROUPPROP");
            } else {
                // An empty pattern rather than null is what extractSubLists passes to
                // Utils.ParseTerrGroup when no settings row exists.
                this.NAMETERRGROUPPROP = "";
            }
            preparedStatement.close();
            // True when at least one approved candidate belongs to group 0, the general list.
            preparedStatement = connection.prepareStatement("SELECT * FROM T_148 WHERE IDUNION=? AND NUMRG=0 AND PRPP='1'");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                this.isNAMENULLRG = true;
            }
            preparedStatement.close();

            // True when at least one approved candidate belongs to a numbered regional group.
            preparedStatement = connection.prepareStatement("SELECT * FROM T_148 WHERE IDUNION=? AND NUMRG<>0 AND PRPP='1'");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                this.isNAMETERRG = true;
            }

        } catch (SQLException ex) {
            Logger.getLogger(RepPartyMembList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closes the last statement; the earlier ones are closed right after each read.
            Utils.close(preparedStatement);
        }
    }

    @Override
    public String getFileOutput() {
        return this.fileOutput;
    }

    @Override
    public String getName() {
        // Returns an empty name.
        return "";
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        // Each value is stored under a numbered key and a named key, e.g. <text0> and
        // <text_komiss>, so templates using either placeholder form get the same text.
        TreeMap<String, String> arrayText = new TreeMap<String, String>();
        String buf = "", namIOUp = "";
        try {
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, this.IDVBR);
            result = preparedStatement.executeQuery();
            // buf stays "" when the row is missing or the column is null or empty, so <text0> is
            // blank.
            if (result.next()) {
                if (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN"))) {
                    buf = "В " + result.getString("KOMISSORGNAMEVN");
                }
            }
            arrayText.put("<text0>", buf);
            arrayText.put("<text_komiss>", buf);
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    namIOUp = result.getString("NAMEIZBIROBJ");
                    // Wraps the name in double quotes without doubling them: Foo becomes "Foo",
                    // and "Foo (leading quote only) keeps its start and gains a closing quote,
                    // giving "Foo".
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
                arrayText.put("<text1>", buf);
                preparedStatement.close();

                // Finds the row whose trimmed, upper-cased name equals namIOUp, takes its
                // NUMREGUP, and returns the name of the object whose NUMREGOO equals that value.
                // When no such row is found, the object's own name is used for <text_namioup>.
                preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM IZBIROBJ, "
                        + "(SELECT NUMREGUP FROM IZBIROBJ WHERE TRIM(UPPER(NAMEIZBIROBJ))=TRIM(UPPER(?))) a"
                        + " WHERE NUMREGOO=a.NUMREGUP");
                preparedStatement.setString(1, namIOUp);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    arrayText.put("<text_namioup>", result.getString("NAMEIZBIROBJ"));
                } else {
                    arrayText.put("<text_namioup>", namIOUp);
                }
            } else {
                arrayText.put("<text1>", "");
                arrayText.put("<text_namioup>", "");
            }
            // Closes the parent lookup, or the T_UNION statement when the union row was missing.
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // The column value is stored as read, under both keys.
                arrayText.put("<text3>", result.getString("NAMESOZIVROD"));
                arrayText.put("<text_namesozivrod>", result.getString("NAMESOZIVROD"));
            } else {
                arrayText.put("<text3>", "");
                arrayText.put("<text_namesozivrod>", "");
            }
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT NAMESPISRG, NAMENULLRG, NAMETERRG FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // The list title is lower-cased; a null column gives "".
                arrayText.put("<text2>", result.getString("NAMESPISRG") != null ? result.getString("NAMESPISRG").toLowerCase() : "");
                arrayText.put("<text_namespisrg>", result.getString("NAMESPISRG") != null ? result.getString("NAMESPISRG").toLowerCase() : "");
                // Headings are filled only for sections the constructor found candidates for, so
                // an empty section gets a blank heading even when DOCPARAMNASTR defines one.
                if (this.isNAMENULLRG) {
                    arrayText.put("<text4>", result.getString("NAMENULLRG"));
                    arrayText.put("<text_namenullrg>", result.getString("NAMENULLRG"));
                } else {
                    arrayText.put("<text4>", "");
                    arrayText.put("<text_namenullrg>", "");
                }
                if (this.isNAMETERRG) {
                    arrayText.put("<text5>", result.getString("NAMETERRG"));
                    arrayText.put("<text_nameterrg>", result.getString("NAMETERRG"));
                } else {
                    arrayText.put("<text5>", "");
                    arrayText.put("<text_nameterrg>", "");
                }
            } else {
                // With no settings row every key is still present, with empty strings.
                arrayText.put("<text2>", "");
                arrayText.put("<text4>", "");
                arrayText.put("<text5>", "");
                arrayText.put("<text_namespisrg>", "");
                arrayText.put("<text_namenullrg>", "");
                arrayText.put("<text_nameterrg>", "");
            }

            // Returning inside try still runs finally, which closes the last statement.
            return arrayText;
        } catch (SQLException ex) {
            Logger.getLogger(RepPartyMembList.class.getName()).log(Level.SEVERE, null, ex);
            // Unlike the constructor, failures here are rethrown, wrapped, to the caller.
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        // Every key is present in the result: a null or empty column, or a missing union row,
        // gives "".
        TreeMap<String, String> arrayTableCell = new TreeMap<String, String>();
        try {
            preparedStatement = connection.prepareStatement("SELECT DOLJPR, FIOPR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("DOLJPR") != null && !"".equals(result.getString("DOLJPR"))) {
                    arrayTableCell.put("<cell1>", result.getString("DOLJPR"));
                    arrayTableCell.put("<cell_dolj>", result.getString("DOLJPR"));
                } else {
                    arrayTableCell.put("<cell1>", "");
                    arrayTableCell.put("<cell_dolj>", "");
                }
                if (result.getString("FIOPR") != null && !"".equals(result.getString("FIOPR"))) {
                    arrayTableCell.put("<cell2>", result.getString("FIOPR"));
                    arrayTableCell.put("<cell_fio>", result.getString("FIOPR"));
                } else {
                    arrayTableCell.put("<cell2>", "");
                    arrayTableCell.put("<cell_fio>", "");
                }
            } else {
                arrayTableCell.put("<cell1>", "");
                arrayTableCell.put("<cell2>", "");
                arrayTableCell.put("<cell_dolj>", "");
                arrayTableCell.put("<cell_fio>", "");
            }
            return arrayTableCell;
        } catch (SQLException ex) {
            Logger.getLogger(RepPartyMembList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        // Returns an empty map; this report supplies no table rows.
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<String, ArrayList<ArrayList<String>>>();
        return arrayTableRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        // Returns an empty map; this report supplies no sub-rows.
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<String, ArrayList<PersonsList>>();
        return arraySubRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<String, ArrayList<PersonsList>>();
        try {
            PersonsList candidates = new PersonsList();
            // If the union has any REGGR rows, the general list takes only group 0 candidates,
            // because the numbered groups are listed by extractSubLists. Otherwise every approved
            // candidate goes into this one list.
            preparedStatement = connection.prepareStatement("SELECT * FROM REGGR WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, NUMCANDRG FROM T_148, PERSONA"
                        + " WHERE NUMRG=0 AND T_148.IDPERSONA=PERSONA.IDPERSONA AND IDUNION=? AND PRPP='1'"
                        + " ORDER BY NUMCANDRG");
            } else {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, NUMCANDRG FROM T_148, PERSONA"
                        + " WHERE T_148.IDPERSONA=PERSONA.IDPERSONA AND IDUNION=? AND PRPP='1'"
                        + " ORDER BY NUMCANDRG");
            }
            // preparedStatement already holds the new statement, so the REGGR statement can only
            // be reached and closed through its result set before result is replaced.
            result.getStatement().close();
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                // Each line is the running number, then each non-empty name part after a space,
                // then the group position. For example, parts A, B, C at position 3 give "1. A B
                // C, №3"; with C missing the line is "1. A B, №3".
                String buf = String.valueOf(nRow) + ".";
                nRow++;
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                    buf = buf + " " + result.getString("FAM");
                }
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf = buf + " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf = buf + " " + result.getString("OTCH");
                }
                if (result.getString("NUMCANDRG") != null && !"".equals(result.getString("NUMCANDRG"))) {
                    buf = buf + ", №" + result.getString("NUMCANDRG");
                }
                candidates.getDataLists().add(buf);
            }
            // All lines go into a single PersonsList, so even with no candidates <list> holds one
            // empty PersonsList.
            dataList.add(candidates);
        } catch (SQLException ex) {
            Logger.getLogger(RepPartyMembList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        arrayLists.put("<list>", dataList);
        return arrayLists;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<String, ArrayList<PersonsList>>();
        try {
            // Yields one row per distinct group number that has rows in T_148 and a matching REGGR
            // row, in ascending NUMRG order. The query has no PRPP filter, so a group whose rows
            // are all unapproved still gets a block with no lines.
            preparedStatement = connection.prepareStatement("SELECT DISTINCT T.NUMRG, R.NAMEREGGR, R.IDRG FROM "
                    + "T_148 T, REGGR R WHERE R.NUMREGR=T.NUMRG AND R.IDUNION=T.IDUNION AND T.NUMRG<>0 AND T.IDUNION=? ORDER BY T.NUMRG");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                PersonsList candidates = new PersonsList();
                // The block heading comes from Utils.ParseTerrGroup, given the constructor's
                // pattern, the group name and the group number.
                candidates.setNumRG(Utils.ParseTerrGroup(NAMETERRGROUPPROP, result.getString("NAMEREGGR"), result.getString("NUMRG")));
                // The inner query reassigns the shared statement field while the outer result
                // stays open; the outer statement is closed later through result.getStatement().
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, NUMCANDRG FROM T_148, PERSONA"
                        + " WHERE NUMRG=? AND T_148.IDPERSONA=PERSONA.IDPERSONA AND IDUNION=? AND PRPP='1'"
                        + " ORDER BY NUMCANDRG");
                preparedStatement.setString(1, result.getString("NUMRG"));
                preparedStatement.setString(2, unionID);
                ResultSet result2 = preparedStatement.executeQuery();
                while (result2.next()) {
                    // Numbering continues from nRow. For example, if extractLists already produced
                    // three lines on this instance, the first entry here is "4.".
                    String buf = String.valueOf(nRow) + ".";
                    nRow++;
                    if (result2.getString("FAM") != null && !"".equals(result2.getString("FAM"))) {
                        buf = buf + " " + result2.getString("FAM");
                    }
                    if (result2.getString("IMIA") != null && !"".equals(result2.getString("IMIA"))) {
                        buf = buf + " " + result2.getString("IMIA");
                    }
                    if (result2.getString("OTCH") != null && !"".equals(result2.getString("OTCH"))) {
                        buf = buf + " " + result2.getString("OTCH");
                    }
                    if (result2.getString("NUMCANDRG") != null && !"".equals(result2.getString("NUMCANDRG"))) {
                        buf = buf + ", №" + result2.getString("NUMCANDRG");
                    }
                    candidates.getDataLists().add(buf);
                }
                // Each group's inner statement is closed before the next group is read.
                preparedStatement.close();
                dataList.add(candidates);
            }
            result.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepPartyMembList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            // Closes the statement left open if an exception interrupts the loop.
            Utils.close(preparedStatement);
        }
        arraySublists.put("<sublist>", dataList);
        return arraySublists;
    }

    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        // Returns an empty map; this report has no signatory tables.
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<String, ArrayList<SignatoryList>>();
        return arrayTabList;
    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        // Returns an empty map; this report supplies no Machine data.
        TreeMap<String, ArrayList<Machine>> arrayTableRow = new TreeMap<String, ArrayList<Machine>>();
        return arrayTableRow;
    }
}
