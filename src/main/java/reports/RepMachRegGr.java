/*
 * Supplies the rows of a machine table of regional groups for one union. Each group with a
 * non-zero number becomes a row holding its number, its name and a comma-separated list of its
 * territories. Only extractRows reads the database; getName returns an empty string and the other
 * extract methods return empty maps.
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

public class RepMachRegGr implements ReportInterface {
    ResultSet result;
    Connection connection;
    String unionID;
    PreparedStatement preparedStatement;
    static String fileOutput = "Региональные группы (маш)";

    public RepMachRegGr(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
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
        return arrayText;
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        return arrayTableCell;
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        ArrayList<ArrayList<String>> dataTableRow = new ArrayList<>();
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        try {
            preparedStatement = connection.prepareStatement("SELECT NUMREGR, NAMEREGGR, IDRG FROM REGGR WHERE IDUNION=? AND NUMREGR<>0 ORDER BY NUMPP");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<>();
                row.add(result.getString("NUMREGR"));
                row.add(result.getString("NAMEREGGR"));
                // Reassigns the shared statement field for each group while the group result set
                // is still open, so the outer statement is closed later through
                // result.getStatement().
                preparedStatement = connection.prepareStatement("SELECT NAMETERR FROM REGGRTERR WHERE IDRG=? ORDER BY NUMPP");
                preparedStatement.setString(1, result.getString("IDRG"));
                ResultSet result2 = preparedStatement.executeQuery();
                String buf = "";
                while (result2.next()) {
                    // A separator goes before every territory except the first: A, B and C give
                    // "A, B, C". A group with no territories gets an empty string.
                    if (!"".equals(buf)) {
                        buf = buf + ", ";
                    }
                    buf = buf + result2.getString("NAMETERR");
                }
                preparedStatement.close();
                row.add(buf);
                dataTableRow.add(row);
            }
            result.getStatement().close();
            // With no groups, <row1> gets one row of three empty strings, as wide as a data row.
            if (dataTableRow.isEmpty()) {
                ArrayList<String> row = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    row.add("");
                }
                dataTableRow.add(row);
            }
            arrayTableRow.put("<row1>", dataTableRow);
        } catch (SQLException ex) {
            Logger.getLogger(RepMachRegGr.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            // Closes the last statement stored in the field: the last territory query, or the
            // group query when no group was read.
            Utils.close(preparedStatement);
        }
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
