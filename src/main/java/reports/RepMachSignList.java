/*
 * Supplies a machine table of T_305 records for one union, plus a name prefix taken from the
 * person linked to that union. getName and extractRows each query with the union ID and are
 * independent of each other. The remaining extract methods return empty maps.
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

public class RepMachSignList implements ReportInterface {
    ResultSet result;
    Connection connection;
    String unionID;
    PreparedStatement preparedStatement;
    static String fileOutput = "Листы поддержки кандидата (маш)";

    public RepMachSignList(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        try {
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA a, (SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?) b WHERE a.IDPERSONA=b.IDPERSONA");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf = result.getString("FAM");
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf = buf + " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf = buf + " " + result.getString("OTCH");
                }
                if (buf != null && !"".equals(buf)) {
                    buf = buf + " - ";
                }
                return buf;
            }
            return "";
        } catch (SQLException ex) {
            Logger.getLogger(RepMachSignList.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        } finally {
            Utils.close(preparedStatement);
        }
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
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, NAMEORGVL, NAMTERR1, NAMTERR2, VIDDOLJ, DOLJ, DATEPODP FROM T_305 WHERE IDUNION=? ORDER BY NAMTERR2, VIDDOLJ, FAM, IMIA, OTCH");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<>();
                row.add(result.getString("FAM"));
                row.add(result.getString("IMIA"));
                row.add(result.getString("OTCH"));
                // A date is formatted with RU_DATE only when present; a missing date becomes an
                // empty string, so no null date reaches the formatter.
                if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                    row.add(RU_DATE.format(result.getDate("DATEROJ")));
                } else {
                    row.add("");
                }
                row.add(result.getString("NAMEORGVL"));
                row.add(result.getString("NAMTERR1"));
                row.add(result.getString("NAMTERR2"));
                row.add(result.getString("VIDDOLJ"));
                row.add(result.getString("VIDDOLJ"));
                row.add(result.getString("DOLJ"));
                if (result.getString("DATEPODP") != null && !"".equals(result.getString("DATEPODP"))) {
                    row.add(RU_DATE.format(result.getDate("DATEPODP")));
                } else {
                    row.add("");
                }
                dataTableRow.add(row);
            }
            // With no records, one row of eleven empty strings is added, matching the eleven
            // values of a data row.
            if (dataTableRow.isEmpty()) {
                ArrayList<String> row = new ArrayList<>();
                for (int i = 0; i < 11; i++) {
                    row.add("");
                }
                dataTableRow.add(row);
            }
            arrayTableRow.put("<row1>", dataTableRow);
        } catch (SQLException ex) {
            Logger.getLogger(RepMachSignList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            // Runs whether the query succeeds or fails, closing the T_305 statement.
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
