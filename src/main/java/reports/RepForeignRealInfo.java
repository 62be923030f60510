/*
 * Builds the one table of the foreign real estate report for the declaration IDDI held by the
 * parent class. extractRows reads T_DI_332 rows with SHIFRREALTY 332, PRFZ67 equal to 1 and
 * IDSTATE other than '643', in NUMPP order. Each row becomes six text cells: row number, kind,
 * country, address, area and source of funds. The list is returned under the single key "<row1>",
 * or holds one placeholder row when nothing matches. SQL errors are logged and rethrown wrapped,
 * and the statement is closed in every case.
 */
package reports;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Сведения о принадлежащем кандидату, его супруге (супругу) и несовершеннолетним детям недвижимом имуществе,
 * находящемся за пределами территории Российской Федерации, об источниках получения средств,
 * за счет которых приобретено указанное имущество. Шапка и общие сведения - как в справке о расходах.
 */
public class RepForeignRealInfo extends RepCostInfo {

    /**
     * Static and not final, so every instance shares this one value.
     */
    static String fileOutput = "Сведения о недвижимом имуществе за пределами РФ";

    public RepForeignRealInfo(Connection connection, String unionID, String IDPERSONA, String SHIFR, String typeElection) {
        super(connection, unionID, IDPERSONA, SHIFR, typeElection);
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    /**
     *
     * @return * недвижимое имущество за пределами РФ и источники средств на его приобретение
     */
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        ArrayList<ArrayList<String>> dataTableRow = new ArrayList<ArrayList<String>>();
        String buf = "";
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<String, ArrayList<ArrayList<String>>>();
        try {
            // Output numbering starts at 1 on each call and does not copy NUMPP.
            int nRow = 1;
            // Недвижимое имущество за пределами РФ (страна не 643)
            preparedStatement = connection.prepareStatement("SELECT VIDNEDV, DEFVIDNEDV, NEKONFADR, KONFADR, SQUARENEDV, INCTRADE, DEFINCTRADE,"
                    + " (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T_DI_332.IDSTATE) STATE FROM T_DI_332 WHERE SHIFRREALTY=332 AND IDSTATE<>'643' AND PRFZ67=1 AND IDDI=? ORDER BY NUMPP");
            // The query above also leaves out rows whose IDSTATE is NULL, because NULL <> '643' is
            // not true in SQL.
            preparedStatement.setString(1, IDDI);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<String>();
                row.add(String.valueOf(nRow));
                nRow++;
                // вид имущества
                buf = "";
                // The explicit DEFVIDNEDV wins over VIDNEDV, and both empty gives "". Example:
                // VIDNEDV 'Квартира' with DEFVIDNEDV NULL gives "Квартира".
                if (result.getString("DEFVIDNEDV") != null && !"".equals(result.getString("DEFVIDNEDV"))) {
                    buf = result.getString("DEFVIDNEDV");
                } else if (result.getString("VIDNEDV") != null && !"".equals(result.getString("VIDNEDV"))) {
                    buf = result.getString("VIDNEDV");
                }
                row.add(buf);
                // страна
                if (result.getString("STATE") != null && !"".equals(result.getString("STATE"))) {
                    // STATE is the DIC name of the country code in class 0. A code with no entry
                    // gives NULL and an empty cell.
                    row.add(result.getString("STATE"));
                } else {
                    row.add("");
                }
                // адрес
                buf = "";
                // ", " is added only when both parts are non-empty, so a lone KONFADR has no
                // leading comma.
                if (result.getString("NEKONFADR") != null && !"".equals(result.getString("NEKONFADR"))) {
                    buf = result.getString("NEKONFADR");
                }
                if (result.getString("KONFADR") != null && !"".equals(result.getString("KONFADR"))) {
                    if (!"".equals(buf)) {
                        buf = buf + ", ";
                    }
                    buf = buf + result.getString("KONFADR");
                }
                row.add(buf);
                // площадь, кв.м
                if (result.getString("SQUARENEDV") != null && !"".equals(result.getString("SQUARENEDV"))) {
                    // Grouped and without fixed decimals, so 54.30 becomes "54,3" and 40 stays
                    // "40".
                    row.add(Utils.DecToStr(result.getBigDecimal("SQUARENEDV"), true, false));
                } else {
                    row.add("");
                }
                // источник получения средств
                buf = "";
                // Same precedence as the kind, so DEFINCTRADE 'Кредит банка' wins over INCTRADE
                // 'прочее'.
                if (result.getString("DEFINCTRADE") != null && !"".equals(result.getString("DEFINCTRADE"))) {
                    buf = result.getString("DEFINCTRADE");
                } else if (result.getString("INCTRADE") != null && !"".equals(result.getString("INCTRADE"))) {
                    buf = result.getString("INCTRADE");
                }
                row.add(buf);
                dataTableRow.add(row);
            }
            // нет ни одной строки таблицы
            if (dataTableRow.isEmpty()) {
                // Keeps the six-cell width of a data row: an empty number, the sentence in the
                // kind column, then four empty cells.
                ArrayList<String> row = new ArrayList<String>();
                row.add("");
                row.add("Недвижимого имущества, находящегося за пределами территории Российской Федерации, не имеется");
                for (int i = 0; i < 4; i++) {
                    row.add("");
                }
                dataTableRow.add(row);
            }
            arrayTableRow.put("<row1>", dataTableRow);
            return arrayTableRow;
        } catch (SQLException ex) {
            // Logged with no message, then rethrown with the SQLException as its cause.
            Logger.getLogger(RepForeignRealInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            // Closing the statement also closes the result set it produced, as JDBC requires.
            Utils.close(preparedStatement);
        }
    }
}
