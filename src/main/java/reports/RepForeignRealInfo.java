package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RepForeignRealInfo implements ReportInterface {

    ResultSet result;
    Connection connection;
    String unionID;
    String IDVBR;
    String IDDI;
    String IDPERSONA;
    String SHIFR;
    boolean isCandidate = true;
    String typeElection;
    PreparedStatement preparedStatement;

    static String fileOutput = "Сведения о недвижимом имуществе за пределами РФ";

    public RepForeignRealInfo(Connection connection, String unionID, String IDPERSONA, String SHIFR, String typeElection) {
        this.connection = connection;
        this.unionID = unionID;
        this.IDPERSONA = IDPERSONA;
        this.SHIFR = SHIFR;
        this.typeElection = typeElection;
        try {
            preparedStatement = connection.prepareStatement("SELECT IDPERSONARO FROM PERSONA_RO WHERE IDPERSONARO=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next() && result.getString("IDPERSONARO") != null) {
                isCandidate = false;
            }
            if (isCandidate) {
                preparedStatement = connection.prepareStatement("SELECT IDDI FROM T_DI WHERE IDPERSONA=? AND IDPERSONARO IS NULL");
            } else {
                preparedStatement = connection.prepareStatement("SELECT IDDI FROM T_DI WHERE IDPERSONARO=?");
            }
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next() && result.getString("IDDI") != null) {
                IDDI = result.getString("IDDI");
            } else {
                IDDI = "0";
            }
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepForeignRealInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     *
     * @return * функция передачи имени выходного файла
     */
    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    /**
     *
     * @return * функция передачи имени кандидата
     */
    @Override
    public String getName() {
        String buf;
        try {
            if (isCandidate) {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            } else {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA_RO WHERE IDPERSONARO=?");
            }
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = result.getString("FAM");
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
            } else {
                return "";
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepForeignRealInfo.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }

    /**
     *
     * @return * сведения о недвижимом имуществе за пределами РФ
     */
    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<String, String>();
        String buf = "";

        try {
            if (isCandidate) {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            } else {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA IN (SELECT IDPERSONA FROM PERSONA_RO WHERE IDPERSONARO=?)");
            }
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = result.getString("FAM");
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf = buf + " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf = buf + " " + result.getString("OTCH");
                }
                arrayText.put("<text1>", buf);
                arrayText.put("<text_fio>", buf);
            } else {
                arrayText.put("<text1>", "");
                arrayText.put("<text_fio>", "");
            }
            buf = "";
            preparedStatement = connection.prepareStatement("SELECT VIDVIBREF, NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next() && result.getString("NAMESOZIVROD") != null && !"".equals(result.getString("NAMESOZIVROD"))) {
                if ("1".equals(result.getString("VIDVIBREF"))) {
                    buf = "на должность " + result.getString("NAMESOZIVROD");
                } else if ("2".equals(result.getString("VIDVIBREF"))) {
                    buf = "в депутаты " + result.getString("NAMESOZIVROD");
                }
                arrayText.put("<text2>", buf);
                arrayText.put("<text_namesozivrod>", buf);
            } else {
                arrayText.put("<text2>", "\nв (на) ______________________________________________________________________________________");
                arrayText.put("<text_namesozivrod>", "\nв (на) ______________________________________________________________________________________");
            }
            return arrayText;
        } catch (SQLException ex) {
            Logger.getLogger(RepForeignRealInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }

    /**
     *
     * @return * + Общие сведения (кандидат)
     */
    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        String buf;
        TreeMap<String, String> arrayTableCell = new TreeMap<String, String>();

        try {
            if (isCandidate) {
                if ("1".equals(typeElection)) {
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, MESTOROJDL AS MESTOROJ, VIDDOC, SERDOC, NUMDOC, DATEDOC, INN, NEKONFADR, KONFADR FROM T_UNION, PERSONA WHERE T_UNION.IDPERSONA=PERSONA.IDPERSONA AND T_UNION.IDUNION=?");
                    preparedStatement.setString(1, unionID);
                } else if ("2".equals(typeElection)) {
                    String shifr = checkedShifr(SHIFR);
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, MESTOROJ, VIDDOC, SERDOC, NUMDOC, DATEDOC, INN, NEKONFADR, KONFADR FROM T_" 
                            + shifr + ", PERSONA WHERE T_" + shifr + ".IDUNION=? AND T_" + shifr + ".IDPERSONA=PERSONA.IDPERSONA AND PERSONA.IDPERSONA=?");
                    preparedStatement.setString(1, unionID);
                    preparedStatement.setString(2, IDPERSONA);
                }
                result = preparedStatement.executeQuery();
            } else {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, VIDRO, DATEROJ, MESTOROJ, VIDDOC, SERDOC, NUMDOC, DATEDOC, INN, NEKONFADR, KONFADR FROM PERSONA_RO WHERE IDPERSONARO=?");
                preparedStatement.setString(1, IDPERSONA);
                result = preparedStatement.executeQuery();
            }
            if (result.next()) {
                buf = result.getString("FAM");
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf = buf + " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf = buf + " " + result.getString("OTCH");
                }
                arrayTableCell.put("<cell1>", buf);
                if (isCandidate) {
                    arrayTableCell.put("<cell2>", "");
                } else {
                    arrayTableCell.put("<cell2>", result.getString("VIDRO"));
                }
                if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                    arrayTableCell.put("<cell3>", RU_DATE.format(result.getDate("DATEROJ")));
                } else {
                    arrayTableCell.put("<cell3>", "");
                }
                arrayTableCell.put("<cell4>", result.getString("MESTOROJ"));
                buf = result.getString("VIDDOC");
                if (result.getString("SERDOC") != null && !"".equals(result.getString("SERDOC"))) {
                    buf = buf + ", серия " + result.getString("SERDOC");
                }
                if (result.getString("NUMDOC") != null && !"".equals(result.getString("NUMDOC"))) {
                    buf = buf + " номер " + result.getString("NUMDOC");
                }
                if (result.getString("DATEDOC") != null && !"".equals(result.getString("DATEDOC"))) {
                    buf = buf + ", выдан " + RU_DATE.format(result.getDate("DATEDOC"));
                }
                arrayTableCell.put("<cell5>", buf);
                arrayTableCell.put("<cell6>", result.getString("INN"));
                buf = result.getString("NEKONFADR");
                if (result.getString("KONFADR") != null && !"".equals(result.getString("KONFADR"))) {
                    buf = buf + ", " + result.getString("KONFADR");
                }
                arrayTableCell.put("<cell7>", buf);
            } else {
                arrayTableCell.put("<cell1>", "");
                arrayTableCell.put("<cell2>", "");
                arrayTableCell.put("<cell3>", "");
                arrayTableCell.put("<cell4>", "");
                arrayTableCell.put("<cell5>", "");
                arrayTableCell.put("<cell6>", "");
                arrayTableCell.put("<cell7>", "");
            }
            return arrayTableCell;
        } catch (SQLException ex) {
            Logger.getLogger(RepForeignRealInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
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
            int nRow = 1;
            // Недвижимое имущество за пределами РФ (страна не 643)
            preparedStatement = connection.prepareStatement("SELECT VIDNEDV, DEFVIDNEDV, NEKONFADR, KONFADR, SQUARENEDV, INCTRADE, DEFINCTRADE,"
                    + " (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T_DI_332.IDSTATE) STATE FROM T_DI_332 WHERE SHIFRREALTY=332 AND IDSTATE<>'643' AND IDDI=? ORDER BY NUMPP");
            preparedStatement.setString(1, IDDI);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<String>();
                row.add(String.valueOf(nRow));
                nRow++;
                // вид имущества
                buf = "";
                if (result.getString("DEFVIDNEDV") != null && !"".equals(result.getString("DEFVIDNEDV"))) {
                    buf = result.getString("DEFVIDNEDV");
                } else if (result.getString("VIDNEDV") != null && !"".equals(result.getString("VIDNEDV"))) {
                    buf = result.getString("VIDNEDV");
                }
                row.add(buf);
                // страна
                if (result.getString("STATE") != null && !"".equals(result.getString("STATE"))) {
                    row.add(result.getString("STATE"));
                } else {
                    row.add("");
                }
                // адрес
                buf = "";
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
                    row.add(Utils.DecToStr(result.getBigDecimal("SQUARENEDV"), true, false));
                } else {
                    row.add("");
                }
                // источник получения средств
                buf = "";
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
            Logger.getLogger(RepForeignRealInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }

    private static String checkedShifr(String shifr) throws SQLException {
        if (shifr == null || shifr.isEmpty()) {
            throw new SQLException("Invalid table code: " + shifr);
        }
        for (int i = 0; i < shifr.length(); i++) {
            char c = shifr.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                throw new SQLException("Invalid table code: " + shifr);
            }
        }
        return shifr;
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
