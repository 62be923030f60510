/*
 * Builds the data for a report of a union's regional groups as keyed maps for the ReportInterface
 * template filler. The constructor resolves IDVBR, loads UROVPROVED and VIDVIBREF for it, and
 * loads NAMETERRGROUPPROP. extractText fills the party wording and the quoted union name.
 * extractLists makes one PersonsList per regional group, with a group label and a bracketed list
 * of its territories. The territory query depends on the two codes. The other extract methods
 * return empty maps.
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

public class RepRegGr implements ReportInterface {

    ResultSet result;
    Connection connection;
    /**
     * Filled by the constructor; they stay null if a lookup throws, and IDVBR, UROVPROVED and
     * VIDVIBREF also stay null when no row is found.
     */
    String unionID, IDVBR, UROVPROVED, VIDVIBREF, NAMETERRGROUPPROP;
    PreparedStatement preparedStatement;
    static String fileOutput = "Региональные группы";

    public RepRegGr(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
        try {
            // IDVBR            
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
            preparedStatement.close();

            // Both codes come from the same VBRS row, so they are either set together or left null
            // together.
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED, VIDVIBREF FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
                VIDVIBREF = result.getString("VIDVIBREF");
            }
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT NAMETERRGROUPPROP FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                NAMETERRGROUPPROP = result.getString("NAMETERRGROUPPROP");
            } else {
                // With no settings row the property is "", not null, before it is passed to
                // Utils.ParseTerrGroup.
                NAMETERRGROUPPROP = "";
            }
            
        } catch (SQLException ex) {
            // Only logged, so the report object is still built.
            Logger.getLogger(RepRegGr.class.getName()).log(Level.SEVERE, null, ex);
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
            // <text1> ; <text_ppio>
            if ("1".equals(UROVPROVED)) {
                arrayText.put("<text1>", "политической партии");
                arrayText.put("<text_ppio>", "политической партии");
            } else {
                arrayText.put("<text1>", "избирательного объединения");
                arrayText.put("<text_ppio>", "избирательного объединения");
            }
            // <text2> ; <text_nameizbirobj>            
            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf;
                if (result.getString("NAMEIZBIROBJ") != null
                        && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    // The same quoting rule as elsewhere: Name and "Name both become "Name".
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
                arrayText.put("<text2>", buf);
                arrayText.put("<text_nameizbirobj>", buf);
            } else {
                arrayText.put("<text2>", "");
                arrayText.put("<text_nameizbirobj>", "");
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepRegGr.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return arrayText;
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
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<String, ArrayList<PersonsList>>();
        return arraySubRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {

        ArrayList<PersonsList> dataList = new ArrayList<PersonsList>();
        TreeMap<String, ArrayList<PersonsList>> arrayList = new TreeMap<String, ArrayList<PersonsList>>();
        String buf;

        try {
            preparedStatement = connection.prepareStatement("SELECT NUMREGR, NAMEREGGR, IDRG FROM REGGR WHERE "
                    + "IDUNION=? AND NUMREGR<>0 ORDER BY NUMREGR, NUMPP");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();

            while (result.next()) {
                PersonsList regGroup = new PersonsList();
                // The group label comes from Utils.ParseTerrGroup, using the settings property,
                // the group name and its number.
                regGroup.setNumRG(Utils.ParseTerrGroup(NAMETERRGROUPPROP, result.getString("NAMEREGGR"), result.getString("NUMREGR")));
                
                ResultSet result2;
                // Only when UROVPROVED is "1" and VIDVIBREF is "2" are territories joined with TVD
                // to get VIDTVD and NUMOKR; the other query returns VIDTVD as 1 and NUMOKR as
                // NULL, so its rows never get a district suffix.
                if ("1".equals(UROVPROVED) && "2".equals(VIDVIBREF)) {
                    preparedStatement = connection.prepareStatement("SELECT DISTINCT T.NUM65, R.NUMPP, R.NAMETERR, (SELECT VIDTVD "
                            + "FROM TVD WHERE NAMOKR=R.NAMETERR AND NAMOKR IS NOT NULL AND R.NUMTERR=T.SUBJCODE AND IDVBR=T.IDVBR AND ROWNUM=1) VIDTVD, "
                            + "(SELECT NUMOKR FROM TVD WHERE NAMOKR=R.NAMETERR AND NAMOKR IS NOT NULL AND R.NUMTERR=T.SUBJCODE AND IDVBR=T.IDVBR AND ROWNUM=1) NUMOKR "
                            + "FROM REGGRTERR R, TVD T WHERE IDRG=? AND R.NUMTERR=T.SUBJCODE AND T.IDVBR=? ORDER BY T.NUM65, NUMOKR, R.NUMPP");
                    // Parameter 2 exists only in the TVD query, so it is bound here; parameter 1,
                    // the group's IDRG, is bound below for both queries.
                    preparedStatement.setString(2, IDVBR);
                } else {
                    preparedStatement = connection.prepareStatement("SELECT RT.NUMTERR, RT.NAMETERR, 1 VIDTVD, NULL NUMOKR FROM REGGRTERR RT WHERE RT.IDRG=? ORDER BY RT.NUMPP");
                }
                preparedStatement.setString(1, result.getString("IDRG"));
                result2 = preparedStatement.executeQuery();

                buf = "";
                while (result2.next()) {
                    // Territories are joined with ", ", e.g. A then B gives "A, B".
                    if (!"".equals(buf)) {
                        buf += ", ";
                    }
                    buf += result2.getString("NAMETERR");
                    // Rows with VIDTVD "3" get the single-member district text and NUMOKR after
                    // the territory name.
                    if ("3".equals(result2.getString("VIDTVD"))) {
                        buf += " одномандатный избирательный округ № " + result2.getString("NUMOKR");
                    }
                }
                preparedStatement.close();
                // Wraps the list as " (A, B)"; when the text already ends with ")" only the
                // opening bracket is added, and no territories give " ()".
                if (buf.endsWith(")")) {
                    regGroup.setTerrRG(" (" + buf);
                } else {
                    regGroup.setTerrRG(" (" + buf + ")");
                }
                buf = "";
                dataList.add(regGroup);
            }
            // preparedStatement now points to the last territory statement, so the group query's
            // statement is closed through its result set.
            result.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepRegGr.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        arrayList.put("<list>", dataList);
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
