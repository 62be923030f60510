/*
 * Builds a single table-style "machine" report for one union record, picked by a numeric report
 * code. The constructor runs a chain of lookups: the campaign ID from T_UNION keys the later
 * campaign queries, and a person is found for the FIO text. It then picks the data code, the query
 * tail and the header placeholder texts for the code. extractMachine then reads the report name,
 * the column layout from INFOBJECT_TXT and the data rows, and fills in education and conviction
 * summaries for each person or record. All methods share the preparedStatement and result fields,
 * so the constructor must finish before extractMachine runs.
 */
package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Of the interface methods, only getFileOutput and extractMachine return content; the other
 * extract methods return new empty maps and getName returns an empty string.
 */
public class RepMach implements ReportInterface {
    /**
     * Shared cursor that each query overwrites; the helper methods use local result sets so the
     * data cursor in extractMachine is not replaced while it is being read.
     */
    ResultSet result;
    Connection connection;
    String unionID;
    /**
     * Campaign ID read from T_UNION; it keys DOCPARAMNASTR, VBRS and INFOBJECT_TXT, so it stays
     * null if the union row is missing.
     */
    String IDVBR;
    String NAMESPISRG;
    String NAMESOZIVROD;
    /**
     * "1" selects the party wording in the header texts; any other value, including null, selects
     * the union wording.
     */
    String UROVPROVED;
    /**
     * "1" makes the person come from T_UNION itself; "1" and "2" also choose the wording of some
     * header texts.
     */
    String VIDVIBREF;
    /**
     * Stored wrapped in double quotes, or as "" when the column is null or empty.
     */
    String NAMEIZBIROBJ;
    String IDPERSONA;
    /**
     * Starts empty because the surname, first name and patronymic are appended to it one after
     * another.
     */
    String FIO = "";
    /**
     * Data object code chosen per report; it filters INFOBJECT_TXT, PERSONA_OBR and PERSONA_SUDIM
     * and is the second parameter of the T_DOVERUPOL queries.
     */
    String SHIFR;
    /**
     * Query tail beginning with ", <id column> FROM"; extractMachine passes it to
     * Utils.generateSelect to get the full data query.
     */
    String select;
    String reportCode;
    boolean isVertical;
    /**
     * Reassigned by every method, including the helpers called while the data query is still open.
     */
    PreparedStatement preparedStatement;
    /**
     * Static, so its value is shared by all instances and kept from an earlier call when a lookup
     * finds no row.
     */
    static String fileOutput;
    /**
     * nameorg through typeoff hold the comma-joined values for the current person; they are reset
     * and refilled for each new ID before its row is built.
     */
    String nameorg;
    String yearendobr;
    String numdoc;
    String textsudim;
    String typeoff;

    /**
     * Maps header tags such as <text1> to their text; only generateHeader reads it, and a tag with
     * no entry stays in the header as written.
     */
    TreeMap<String, String> arrayText = new TreeMap<>();

    /**
     * ID and IDSHIFR are used only to find the person when VIDVIBREF is not "1"; reportCode must
     * parse as an integer, and a code with no case leaves SHIFR and select null.
     */
    public RepMach(Connection connection, String unionID, String ID, String IDSHIFR, String reportCode) {
        this.connection = connection;
        this.unionID = unionID;
        this.reportCode = reportCode;
        isVertical = true;

        // Stays empty when VIDVIBREF is neither "1" nor "2", so <text3> or <text1> becomes an
        // empty string.
        String buf = "";
        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR, NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);       //ID объединения
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
                // Quotes are added only where missing: a value Party becomes "Party", a value
                // starting with a quote gets only the closing one, and an already quoted value is
                // unchanged.
                if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    if (result.getString("NAMEIZBIROBJ").startsWith("\"")) NAMEIZBIROBJ = result.getString("NAMEIZBIROBJ");
                    else NAMEIZBIROBJ = "\"" + result.getString("NAMEIZBIROBJ");
                    if (!NAMEIZBIROBJ.endsWith("\"")) NAMEIZBIROBJ += "\"";
                } else NAMEIZBIROBJ = "";
            }
            // Each statement is closed before the field is reassigned, because only the last one
            // is closed in the finally block.
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT NAMESPISRG FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);             //ID избирательной кампании
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("NAMESPISRG") != null && !"".equals(result.getString("NAMESPISRG")))
                    NAMESPISRG = result.getString("NAMESPISRG");
                else NAMESPISRG = "";
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD, UROVPROVED, VIDVIBREF FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);             //ID избирательной кампании
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("NAMESOZIVROD") != null && !"".equals(result.getString("NAMESOZIVROD")))
                    NAMESOZIVROD = result.getString("NAMESOZIVROD");
                else NAMESOZIVROD = "";
                UROVPROVED = result.getString("UROVPROVED");
                VIDVIBREF = result.getString("VIDVIBREF");
            }
            preparedStatement.close();
            // With VIDVIBREF "1" the person is linked to the union itself; otherwise it is looked
            // up by record ID in the table T_ plus IDSHIFR.
            if ("1".equals(VIDVIBREF)) {
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);        //ID объединения
                result = preparedStatement.executeQuery();
                if (result.next()) IDPERSONA = result.getString("IDPERSONA");
                preparedStatement.close();
            } else if (IDSHIFR != null && IDSHIFR.matches("\\w+")) {    // шифр входит в имя таблицы, допускаются только буквы, цифры и _
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_" + IDSHIFR + " WHERE ID=?");
                preparedStatement.setString(1, ID);        //ID записи
                result = preparedStatement.executeQuery();
                if (result.next()) IDPERSONA = result.getString("IDPERSONA");
                preparedStatement.close();
            }
            // If no person was found, IDPERSONA is null; in SQL a comparison with NULL matches no
            // row, so FIO stays "".
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // Blank parts are skipped, so FAM "A", IMIA "B" and a null OTCH give "A B"; a
                // missing surname leaves a leading space.
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM")))
                    FIO += result.getString("FAM");
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA")))
                    FIO += " " + result.getString("IMIA");
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH")))
                    FIO += " " + result.getString("OTCH");
            }
        } catch (SQLException ex) {
            // Failures are only logged: the constructor goes on with whatever fields were set and
            // still runs the switch below.
            Logger.getLogger(RepMach.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // Each case sets the data code, the query tail and the placeholder texts that
        // generateHeader substitutes into the report name.
        switch (Integer.valueOf(reportCode)) {
            case 1001:
                SHIFR = "148";
                // The LEFT JOINs can return several rows for one person; extractMachine keeps only
                // the first of consecutive rows with the same PERSONA.IDPERSONA.
                select = ", PERSONA.IDPERSONA FROM T_148, PERSONA " +
                        "LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA " +
                        "LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA " +
                        "WHERE PERSONA.IDPERSONA=T_148.IDPERSONA AND T_148.IDUNION=? ORDER BY T_148.NUMRG, T_148.NUMCANDRG";
                // These keys must match the tags written in the RPTNAME of the report.
                arrayText.put("<text1>", NAMESPISRG);
                arrayText.put("<text2>", NAMESOZIVROD);
                // The phrase forms differ between cases so that each fits the grammar of its own
                // header sentence.
                if ("1".equals(UROVPROVED)) arrayText.put("<text3>", "политической партией");
                else arrayText.put("<text3>", "избирательным объединением");
                arrayText.put("<text4>", NAMEIZBIROBJ);
                break;
            case 1003:
                SHIFR = "189";
                select = ", PERSONA.IDPERSONA FROM T_189, PERSONA " +
                        "LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA " +
                        "LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA " +
                        "WHERE PERSONA.IDPERSONA=T_189.IDPERSONA AND T_189.IDUNION=? ORDER BY T_189.NUMOKR, PERSONA.FAM, PERSONA.IMIA, PERSONA.OTCH";
                arrayText.put("<text1>", NAMESOZIVROD);
                if ("1".equals(UROVPROVED)) {
                    arrayText.put("<text2>", "политической партией");
                    // <text4> is a prefix that is either a word with its trailing space or empty,
                    // so the header reads correctly in both branches.
                    arrayText.put("<text4>", "одномандатным ");
                } else {
                    arrayText.put("<text2>", "избирательным объединением");
                    arrayText.put("<text4>", "");
                }
                arrayText.put("<text3>", NAMEIZBIROBJ);
                break;
            case 1004:
                SHIFR = "144";
                // T_DOVERUPOL tails take IDUNION and SHIFR as parameters, and NUMDOVERUPOL>0 keeps
                // only rows with a positive number.
                select = ", ID FROM T_DOVERUPOL WHERE IDUNION=? AND SHIFR=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";

                if ("1".equals(UROVPROVED)) arrayText.put("<text1>", "политической партии");
                else arrayText.put("<text1>", "избирательного объединения");
                arrayText.put("<text2>", NAMEIZBIROBJ);
                if ("2".equals(VIDVIBREF)) {
                    buf = "депутатов " + NAMESOZIVROD;
                } else if ("1".equals(VIDVIBREF)) {
                    buf = "на должность " + NAMESOZIVROD;
                }
                arrayText.put("<text3>", buf);
                break;
            case 1005:
                SHIFR = "17";
                select = ", ID FROM T_DOVERUPOL WHERE IDUNION=? AND SHIFR=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";

                if ("1".equals(UROVPROVED)) arrayText.put("<text1>", "политической партии");
                else arrayText.put("<text1>", "избирательного объединения");
                arrayText.put("<text2>", NAMEIZBIROBJ);
                break;
            case 1006:
                SHIFR = "203";
                // No placeholder texts are set here, so any tags in the report name remain as
                // written.
                select = ", ID FROM T_DOVERUPOL WHERE IDUNION=? AND SHIFR=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";
                break;
            case 1009:
                SHIFR = "311";
                // This tail has a third parameter, IDPERSONA, which extractMachine binds only for
                // codes 1009 and 1011.
                select = ", ID FROM T_DOVERUPOL WHERE IDUNION=? AND SHIFR=? AND IDPERSONA=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";
                arrayText.put("<text1>", FIO);
                break;
            case 1010:
                SHIFR = "29";
                select = ", ID FROM T_DOVERUPOL WHERE IDUNION=? AND SHIFR=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";
                break;
            case 1011:
                SHIFR = "145";
                select = ", ID FROM T_DOVERUPOL WHERE IDUNION=? AND SHIFR=? AND IDPERSONA=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";
                if ("2".equals(VIDVIBREF)) {
                    buf = "в депутаты " + NAMESOZIVROD;
                } else if ("1".equals(VIDVIBREF)) {
                    buf = "на должность " + NAMESOZIVROD;
                }
                arrayText.put("<text1>", buf);
                arrayText.put("<text2>", FIO);
                break;
            case 1012:
                SHIFR = "137";
                select = ", ID FROM T_DOVERUPOL WHERE IDUNION=? AND SHIFR=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";
                break;
            case 1013:
                SHIFR = "245";
                select = ", ID FROM T_DOVERUPOL WHERE IDUNION=? AND SHIFR=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";
                break;
        }
    }

    @Override
    public String getFileOutput() {
        try {
            preparedStatement = connection.prepareStatement("SELECT PREFIXFILENAME FROM REPORT_DESCR WHERE RPTCODE=?");
            preparedStatement.setString(1, reportCode);
            result = preparedStatement.executeQuery();
            if (result.next()) fileOutput = result.getString("PREFIXFILENAME");
        } catch (SQLException ex) {
            Logger.getLogger(RepMach.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return fileOutput;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        // This local map is new and empty; it is not the arrayText field used for the header.
        TreeMap<String, String> arrayText = new TreeMap<>();

        return arrayText;
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        return arrayTableCell;
    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        Machine machine = new Machine();
        ArrayList<Machine> dataTableRow = new ArrayList<>();
        TreeMap<String, ArrayList<Machine>> arrayTableRow = new TreeMap<>();

        // nCol indexes the metadata rows as they are read; columnCount comes from COUNT(*) and
        // sizes the arrays.
        int nCol = 0;
        int columnCount = 0;

        try {
            preparedStatement = connection.prepareStatement("SELECT RPTNAME FROM REPORT_DESCR WHERE RPTCODE=?");
            preparedStatement.setString(1, reportCode);
            result = preparedStatement.executeQuery();
            // The header is set only if the report code has a REPORT_DESCR row.
            if (result.next()) machine.setHeader(generateHeader(result.getString("RPTNAME")));      // формируем заголовок
        } catch (SQLException ex) {
            Logger.getLogger(RepMach.class.getName()).log(Level.SEVERE, null, ex);
            // SQL errors are logged and rethrown wrapped, so extractMachine stops instead of
            // building a partial table.
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        try {
            preparedStatement = connection.prepareStatement("SELECT COUNT(*) FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND PRPRINTMACHINE=1");
            preparedStatement.setString(1, IDVBR);  // ID избирательной кампании
            preparedStatement.setString(2, SHIFR);  // шифр объекта данных
            result = preparedStatement.executeQuery();
            if (result.next()) columnCount = result.getInt(1);   // количество столбцов отчета
            preparedStatement.close();
            // Both INFOBJECT_TXT queries use the same filter, so the count sized here matches the
            // rows indexed by nCol below.
            machine.setTabWidths(new double[columnCount]);
            machine.setTypeField(new String[columnCount]);

            preparedStatement = connection.prepareStatement("SELECT NAMEPRINTMACHINE, NUMPRINTMACHINE, NAMEFIELDDB_MACHINE, RPTWIDTH, TYPEFIL, PRUPPERCASEMACHINE " +
                    "FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND PRPRINTMACHINE=1 ORDER BY NUMPRINTMACHINE");
            preparedStatement.setString(1, IDVBR);  // ID избирательной кампании
            preparedStatement.setString(2, SHIFR);  // шифр объекта данных
            result = preparedStatement.executeQuery();
            // row1 collects column titles and row2 the column numbers as text; three columns give
            // "1", "2", "3".
            ArrayList<String> row1 = new ArrayList<String>();
            ArrayList<String> row2 = new ArrayList<String>();
            while (result.next()) {
                row1.add(result.getString("NAMEPRINTMACHINE"));   // все названия столбцов таблицы
                row2.add(String.valueOf(nCol + 1));   // все номера столбцов таблицы
                // Field names, uppercase flags, widths and types share the index i of the column
                // in NUMPRINTMACHINE order.
                machine.getNameFields().add(result.getString("NAMEFIELDDB_MACHINE"));        // все названия полей таблицы
                machine.getIsUppercase().add(result.getString("PRUPPERCASEMACHINE"));   // в upperCase или нет
                machine.getTabWidths()[nCol] = result.getDouble("RPTWIDTH");     // ширины всех столбцов таблицы
                machine.getTypeField()[nCol] = result.getString("TYPEFIL");     // типы полей
                nCol++;
            }
            // The two title rows go in before any data row.
            machine.getDataTable().add(row1);
            machine.getDataTable().add(row2);
        } catch (SQLException ex) {
            Logger.getLogger(RepMach.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // The field list and uppercase flags are combined with the tail in select to give the full
        // data query.
        select = Utils.generateSelect(machine.getNameFields(), machine.getIsUppercase(), select);       // сформировали запрос
        try {
// определяем множественные данные (связанные таблицы)
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, unionID);        //ID объединения union

            String idName;
            // Codes 1001 to 1003 use person queries with one parameter keyed by PERSONA.IDPERSONA;
            // the T_DOVERUPOL tails also take SHIFR, plus IDPERSONA for 1009 and 1011, and are
            // keyed by ID.
            if (!"1001".equals(reportCode)  &&
                    !"1002".equals(reportCode)  &&
                    !"1003".equals(reportCode)) {
                preparedStatement.setString(2, SHIFR);             //шифр объекта данных
                if ("1009".equals(reportCode) || "1011".equals(reportCode))
                    preparedStatement.setString(3, IDPERSONA);
                idName = "ID";
            } else idName = "PERSONA.IDPERSONA";
            result = preparedStatement.executeQuery();

            String id;
            // Starting from "" means the first row is always used unless its ID is the empty
            // string.
            String _id = "";
            while (result.next()) {     //по всем строкам таблицы
                id = result.getString(idName);     //ID
                // Only consecutive rows with the same ID are merged, which absorbs the duplicates
                // made by the LEFT JOINs; the education and conviction texts come from the helper
                // queries, not from these joined rows.
                if (!_id.equals(id)) {
                    generateEducation(id);      // согласно ID, формируем образование в виде строк с разделителем; если пусто, то пусто же и остается.
                    // Fills textsudim and typeoff for this ID; it reassigns preparedStatement but
                    // reads through its own local result set.
                    generateCriminal(id);

                    ArrayList<String> row = new ArrayList<>();
                    // shift becomes 1 after a DATEOFF column, and each later column i is then read
                    // from result position i+2; for columns FAM, DATEOFF, X, the column X is read
                    // from position 4.
                    int shift = 0;
                    for (int i = 0; i < columnCount; i++) {  //по всем столбцам таблицы
                        // Education and conviction columns take the aggregated strings rather than
                        // values from the current row.
                        if ("PERSONA_OBR.NAMEORG".equals(machine.getNameFields().get(i)))
                            row.add(nameorg);
                        else if ("PERSONA_OBR.YEARENDOBR".equals(machine.getNameFields().get(i)))
                            row.add(yearendobr);
                        else if ("PERSONA_OBR.NUMDOC".equals(machine.getNameFields().get(i)))
                            row.add(numdoc);
                        else if (machine.getNameFields().get(i) != null && machine.getNameFields().get(i).contains("PERSONA_SUDIM.TEXTSUDIM"))
                            row.add(textsudim);
                        else if (machine.getNameFields().get(i) != null && machine.getNameFields().get(i).contains("PERSONA_SUDIM.DATEOFF")) {
                            row.add(typeoff);
                            shift = 1;
                        } else if (machine.getNameFields().get(i) != null && machine.getNameFields().get(i).contains("T_DOVERUPOL.GOSMUN")) {
                             // A non-empty value other than "0" prints as "Да" ("yes"); null,
                             // empty or "0" prints as "Нет" ("no").
                             if (result.getString(1 + shift + i) != null && !"".equals(result.getString(1 + shift + i)) && !"0".equals(result.getString(1 + shift + i)))
                                row.add("Да");
                            else row.add("Нет");
                        } else if ("D".equals(machine.getTypeField()[i])) {   //дата
                            // Date columns are formatted with RU_DATE; a null or empty value gives
                            // an empty cell.
                            if (result.getString(1 + shift + i) != null && !"".equals(result.getString(1 + shift + i)))
                                row.add(RU_DATE.format(result.getDate(1 + shift + i)));
                            else row.add("");
                        } else row.add(result.getString(1 + shift + i));  //значение
                    }

                    machine.getDataTable().add(row);    //добавили строку данных в таблицу
                    _id = id;
                }
            }
            // Closed through the result set because the helpers reassigned preparedStatement, so
            // the finally block no longer refers to this data statement.
            result.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepMach.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }

        dataTableRow.add(machine);
        arrayTableRow.put("<machine>", dataTableRow);
        return arrayTableRow;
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
        TreeMap<String, ArrayList<PersonsList>> arraySubList = new TreeMap<>();

        return arraySubList;
    }

    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<>();

        return arrayTabList;
    }

    /**
     * Resets the three strings so a person never inherits the previous person's values, then joins
     * the non-empty values from PERSONA_OBR in NUMPP order with ", ".
     */
    private void generateEducation(String idPersona) throws Exception {
        nameorg = "";
        yearendobr = "";
        numdoc = "";

        try {
            preparedStatement = connection.prepareStatement("SELECT NAMEORG, YEARENDOBR, NUMDOC, NUMPP FROM PERSONA_OBR WHERE IDPERSONA=? AND IDUNION=? AND SHIFROBJ=? ORDER BY NUMPP");
            preparedStatement.setString(1, idPersona);  // ID персоны
            preparedStatement.setString(2, unionID);    //ID объединения union
            preparedStatement.setString(3, SHIFR);      //шифр объекта данных
            ResultSet resultEdu = preparedStatement.executeQuery();
            // Each column is joined on its own, so rows (A, 2001, null) and (B, null, 7) give
            // nameorg "A, B", yearendobr "2001" and numdoc "7".
            while (resultEdu.next()) {
                if (resultEdu.getString("NAMEORG") != null && !"".equals(resultEdu.getString("NAMEORG"))) {
                    if (!nameorg.isEmpty()) nameorg += ", ";
                    nameorg += resultEdu.getString("NAMEORG");
                }
                if (resultEdu.getString("YEARENDOBR") != null && !"".equals(resultEdu.getString("YEARENDOBR"))) {
                    if (!yearendobr.isEmpty()) yearendobr += ", ";
                    yearendobr += resultEdu.getString("YEARENDOBR");
                }
                if (resultEdu.getString("NUMDOC") != null && !"".equals(resultEdu.getString("NUMDOC"))) {
                    if (!numdoc.isEmpty()) numdoc += ", ";
                    numdoc += resultEdu.getString("NUMDOC");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepMach.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    /**
     * Resets and refills textsudim and typeoff from PERSONA_SUDIM rows for this person, union and
     * data code, in NUMPP order.
     */
    private void generateCriminal(String idPersona) throws Exception {
        textsudim = "";
        typeoff = "";

        try {
            // DECODE turns TYPEOFF 1 and 2 into words and any other value into an empty string, so
            // only those two codes add text.
            preparedStatement = connection.prepareStatement("SELECT TEXTSUDIM, DECODE(TYPEOFF, 1, 'снята', 2, 'погашена', '') TYPEOFF, DATEOFF, NUMPP FROM PERSONA_SUDIM WHERE IDPERSONA=? AND IDUNION=? AND SHIFROBJ=? ORDER BY NUMPP");
            preparedStatement.setString(1, idPersona);  // ID персоны
            preparedStatement.setString(2, unionID);    //ID объединения union
            preparedStatement.setString(3, SHIFR);      //шифр объекта данных
            ResultSet resultCrime = preparedStatement.executeQuery();
            while (resultCrime.next()) {
                if (resultCrime.getString("TEXTSUDIM") != null && !"".equals(resultCrime.getString("TEXTSUDIM"))) {
                    if (!textsudim.isEmpty()) textsudim += ", ";
                    textsudim += resultCrime.getString("TEXTSUDIM");
                }
                if (resultCrime.getString("TYPEOFF") != null && !"".equals(resultCrime.getString("TYPEOFF"))) {
                    if (!typeoff.isEmpty()) typeoff += ", ";
                    typeoff += resultCrime.getString("TYPEOFF");
                }
                // The date is appended with a space after the type text, even when the type was
                // blank; rows (1, d1) and (3, d2) give "снята d1 d2".
                if (resultCrime.getString("DATEOFF") != null && !"".equals(resultCrime.getString("DATEOFF")))
                    typeoff += " " + RU_DATE.format(resultCrime.getDate("DATEOFF"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepMach.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    /**
     * Replaces each tag found in arrayText with its text (null becomes ""), then splits the result
     * at each '&' into header lines.
     */
    private ArrayList<String> generateHeader(String str) {
        int currPos = 0;
        int startPos;
        int endPos;
        String buf = "", searchTerm;   // переменные для поиска в строке текста <>...
        ArrayList<String> header = new ArrayList<>();
        StringBuffer newstr = new StringBuffer(str);

        while ((startPos = newstr.indexOf("<", currPos)) >= 0) {    // в исходной строке ищем слово <.*>
            // The name must close every '<' with a '>', since the closing position is used to cut
            // out the tag.
            endPos = newstr.indexOf(">", currPos); // положение закрывающего разделителя
            buf = newstr.substring(startPos, endPos + 1);   // получаем значение тега-вставки
            Iterator<String> srchIter = arrayText.keySet().iterator();
            while (srchIter.hasNext()) {
                searchTerm = srchIter.next();
                if (buf.equals(searchTerm)) {   // сравниваем с каждым элементом массива
                    // удаляем тэг <.*>, и вставляем на его место текст из arrayText
                    if (arrayText.get(searchTerm) != null) buf = arrayText.get(searchTerm);  // если значение != null, заменяем!
                    else buf = "";
                    // Example: "A <text1>&B" with <text1> mapped to "X" becomes "A X&B".
                    newstr.delete(startPos, endPos + 1);
                    newstr.insert(startPos, buf);
                }
            }
            // Scanning resumes after the inserted text, so text that contains '<' is not scanned
            // again; an unknown tag is skipped because buf still holds the tag.
            currPos = startPos + buf.length();     // дальше ищем после вставленного текста (или тега, для которого нет текста)
        }
        currPos = 0;
        // A name without '&' gives a single line; an '&' inside inserted text also splits it, so
        // "A X&B" gives "A X" and "B".
        while ((startPos = newstr.indexOf("&", currPos)) >= 0) {
            header.add(newstr.substring(currPos, startPos));
            currPos = startPos + 1;
        }
        header.add(newstr.substring(currPos, newstr.length()));

        return header;
    }

}
