/*
 * Builds the data for a report that lists Federation Council candidates for one T_UNION record: a
 * few header placeholders and one numbered list of candidate descriptions. The constructor looks
 * up the election and person IDs from T_UNION. On first use it seeds per-election field metadata
 * in INFOBJECT_TXT, adjusts that metadata when SUBJCOD is "28", and stores the FROM/WHERE/ORDER
 * tail of the candidate query in select. extractText fills the commission and candidate-name
 * placeholders. extractLists reads the printable metadata rows in NUMPRINT order, builds the
 * candidate query from them, and joins each candidate's non-empty values with their labels into
 * one line. Both extract methods rely on IDVBR and IDPERSONA set by the constructor, and all
 * methods share the preparedStatement and result fields.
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

public class RepSenatorsList implements ReportInterface {

    /**
     * Together date1 and date2 print "day month year": date1 gives the day without a leading zero
     * (5, not 05), and date2 gives the month name from RU_SYMBOLS and a four-digit year.
     */
    SimpleDateFormat date1;
    SimpleDateFormat date2;
    Connection connection;
    /**
     * Key of the T_UNION row passed to the constructor; it is also bound as the single parameter
     * of the candidate query in extractLists.
     */
    String unionID;
    /**
     * IDVBR and IDPERSONA are set by the constructor from the first matching T_UNION row and stay
     * null if there is none.
     */
    String IDVBR;
    String IDPERSONA;
    /**
     * Defaults to empty, so the "28" comparison in the constructor is false when VBRS has no row
     * for IDVBR.
     */
    String SUBJCOD = "";
    /**
     * Shared by every method and reassigned on each query, so calls on one instance must not
     * interleave.
     */
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Список кандидатов в Совет Федерации";
    /**
     * Holds the query tail built in the constructor until extractLists replaces it with the full
     * query from Utils.generateSelect.
     */
    String select;
    /**
     * These five lists are parallel and filled by extractLists, one entry per printable
     * INFOBJECT_TXT row in NUMPRINT order. Index i in each list matches column i + 1 of the
     * candidate query.
     */
    ArrayList<String> nameFields = new ArrayList<>();
    ArrayList<String> typeField = new ArrayList<>();
    ArrayList<String> namePrint = new ArrayList<>();
    ArrayList<String> numField = new ArrayList<>();
    ArrayList<String> isUppercase = new ArrayList<>();

    public RepSenatorsList(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
        // Must run before date2 is built, because SimpleDateFormat keeps its own copy of the
        // symbols it is given.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR, IDPERSONA FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // Only the first matching row is read; with no match, IDPERSONA and IDVBR stay null.
            if (result.next()) {
                IDPERSONA = result.getString("IDPERSONA");
                IDVBR = result.getString("IDVBR");
            }
            preparedStatement.close();
            //SHIFROBJ = "376" Сведения о члене допустимого к регистрации списка кандидатов (СФ)
            preparedStatement = connection.prepareStatement("SELECT * FROM INFOBJECT_TXT WHERE SHIFROBJ=376 AND IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // Seeding runs only when no row exists for this IDVBR, so existing or edited metadata
            // is never overwritten. It inserts 17 rows with NUMFIL and NUMPRINT both running 2 to
            // 18. All rows have TYPEFIL 'S' except the date of issue ('D'). NAMEPRINT is the text
            // printed before each value.
            if (!result.next()) {
                //NUMFIL | NAMFIL | NAMEFIELDDB | TYPEFIL | NAMEPRINT | PRPRINT | PRUPPERCASE | IDVBR | SHIFROBJ | NUMPRINT
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Фамилия', ?, '376', '1', 'T_DOVERUPOL.FAM', 'S', ' ', 2, 2, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Имя', ?, '376', '1', 'T_DOVERUPOL.IMIA', 'S', ' ', 3, 3, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Отчество', ?, '376', '1', 'T_DOVERUPOL.OTCH', 'S', ' ', 4, 4, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                // The birth date label is later followed by date1/date2 output and " года" in
                // extractLists, not by the raw column value.
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Дата рождения', ?, '376', '1', 'T_DOVERUPOL.DATEROJ', 'S', ', дата рождения - ', 5, 5, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Место рождения', ?, '376', '1', 'T_DOVERUPOL.MESTOROJ', 'S', ', место рождения - ', 6, 6, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                // PRPRINT '0' keeps the subject name out of extractLists by default, since that
                // method selects PRPRINT=1 rows only.
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Наименование субъекта РФ', ?, '376', '0', 'T_DOVERUPOL.SUBJCODE', 'S', ', ', 7, 7, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Район, город, иной населенный пункт', ?, '376', '1', 'T_DOVERUPOL.NEKONFADR', 'S', ', адрес места жительства - ', 8, 8, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Улица, дом, корпус, квартира', ?, '376', '1', 'T_DOVERUPOL.KONFADR', 'S', ', ', 9, 9, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Вид документа', ?, '376', '1', 'T_DOVERUPOL.VIDDOC', 'S', ', вид документа - ', 10, 10, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                // The label ends with a tab, which goes into the output ahead of the series.
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Серия документа', ?, '376', '1', 'T_DOVERUPOL.SERDOC', 'S', ', данные документа, удостоверяющего личность, -\t', 11, 11, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Номер документа', ?, '376', '1', 'T_DOVERUPOL.NUMDOC', 'S', ' ', 12, 12, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                // Here NAMEFIELDDB holds an expression rather than a column; doubled quotes are
                // escaped quotes inside the SQL literal. DECODE yields null when DOCTYPES.VNKOD is
                // '8' or '14', and otherwise DATEDOC formatted as ddMMyyyy and parsed back to a
                // date. A null value is skipped in extractLists, so for those two codes the ",
                // выдан - " label disappears as well.
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Дата выдачи документа', ?, '376', '1', 'PARSEDATETIME(DECODE(DOCTYPES.VNKOD, ''8'', null, ''14'', null, FORMATDATETIME(DATEDOC, ''ddMMyyyy'')), ''ddMMyyyy'')', 'D', ', выдан - ', 13, 13, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Наименование органа', ?, '376', '1', 'T_DOVERUPOL.ORGDOC', 'S', ', ', 14, 14, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Код органа', ?, '376', '1', 'T_DOVERUPOL.CODEORGDOC', 'S', ', ', 15, 15, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                // When PRNATIONRF is '1', the value is "Российская Федерация" plus ", " and
                // NATIONALITY, but only if NATIONALITY is non-empty: NULLIF turns '' into null,
                // and NVL2 then returns ''. Any other PRNATIONRF yields NATIONALITY alone.
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Гражданство', ?, '376', '1', "
                        + "'DECODE(T_DOVERUPOL.PRNATIONRF, ''1'', ''Российская Федерация'' || NVL2(NULLIF(T_DOVERUPOL.NATIONALITY, ''''),  '', ''||T_DOVERUPOL.NATIONALITY, ''''), T_DOVERUPOL.NATIONALITY )', 'S', ', гражданство - ', 16, 16, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                // The long header lives on MESTORAB while DOLRAB's label is just ", ".
                // extractLists moves this header onto DOLRAB when MESTORAB is empty.
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Место работы или службы', ?, '376', '1', 'T_DOVERUPOL.MESTORAB', 'S', ', основное место работы или службы, занимаемая должность / род занятий - ', 17, 17, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("INSERT INTO INFOBJECT_TXT(NAMFIL, IDVBR, SHIFROBJ, PRPRINT, NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, NUMPRINT, PRUPPERCASE) "
                        + "VALUES('Занимаемая должность', ?, '376', '1', 'T_DOVERUPOL.DOLRAB', 'S', ', ', 18, 18, '')");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }
            // result still belongs to the existence-check SELECT even after the inserts reassigned
            // preparedStatement, so that statement is closed through the result.
            result.getStatement().close();
            preparedStatement = connection.prepareStatement("SELECT SUBJCOD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                SUBJCOD = result.getString("SUBJCOD");
            }
            preparedStatement.close();
            // For SUBJCOD "28" this branch hides NUMPRINT 6 and 10 through 16 (PRPRINT '0') and
            // relabels 8 and 17. It matches rows by NUMPRINT, so it acts on whichever rows carry
            // those numbers, and it reruns on every construction.
            if ("28".equals(SUBJCOD)) {
                preparedStatement = connection.prepareStatement("UPDATE INFOBJECT_TXT SET PRPRINT='0' WHERE SHIFROBJ=376 AND NUMPRINT=6 AND IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("UPDATE INFOBJECT_TXT SET NAMEPRINT=', место жительства - ' WHERE SHIFROBJ=376 AND NUMPRINT=8 AND IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("UPDATE INFOBJECT_TXT SET PRPRINT='0' WHERE SHIFROBJ=376 AND NUMPRINT=10 AND IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("UPDATE INFOBJECT_TXT SET PRPRINT='0' WHERE SHIFROBJ=376 AND NUMPRINT=11 AND IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("UPDATE INFOBJECT_TXT SET PRPRINT='0' WHERE SHIFROBJ=376 AND NUMPRINT=12 AND IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("UPDATE INFOBJECT_TXT SET PRPRINT='0' WHERE SHIFROBJ=376 AND NUMPRINT=13 AND IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("UPDATE INFOBJECT_TXT SET PRPRINT='0' WHERE SHIFROBJ=376 AND NUMPRINT=14 AND IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("UPDATE INFOBJECT_TXT SET PRPRINT='0' WHERE SHIFROBJ=376 AND NUMPRINT=15 AND IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                preparedStatement = connection.prepareStatement("UPDATE INFOBJECT_TXT SET PRPRINT='0' WHERE SHIFROBJ=376 AND NUMPRINT=16 AND IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                // The statement of this last update is not closed inside the branch; the finally
                // block closes it.
                preparedStatement = connection.prepareStatement("UPDATE INFOBJECT_TXT SET NAMEPRINT=', основное место работы или службы, занимаемая должность (в случае отсутствия основного места работы или службы - род занятий) - ' WHERE SHIFROBJ=376 AND NUMPRINT=17 AND IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.executeUpdate();
                connection.commit();
            }
        } catch (SQLException ex) {
            // SQL errors are logged and not rethrown here, so the object is still built, with
            // IDVBR, IDPERSONA or SUBJCOD possibly left at their defaults.
            Logger.getLogger(RepSenatorsList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // Only the tail from FROM onward, with one "?" for IDUNION; Utils.generateSelect puts the
        // column list in front of it. Rows come sorted by surname, first name and patronymic.
        select = " FROM T_DOVERUPOL "
                + "LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC WHERE SHIFR=376 AND IDUNION=? "
                + "ORDER BY FAM, IMIA, OTCH";
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        // This report has no name and returns an empty string.
        return "";
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        // Fills three keys: "<text_komiss>", "<text_fiocand>" and "<text_drcand>".
        TreeMap<String, String> arrayText = new TreeMap<>();
        String buf = "";
        try {
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // "В " is prefixed only when the commission name is non-empty; otherwise the key
                // still gets "".
                if (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN"))) {
                    buf = "В " + result.getString("KOMISSORGNAMEVN");
                }
            }
            arrayText.put("<text_komiss>", buf);
            // buf is reset because it is reused to build the name.
            buf = "";
            preparedStatement.close();
            // fio
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            // Non-empty surname, first name and patronymic are joined with single spaces.
            if (result.next()) {
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                    buf += result.getString("FAM");
                }
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH");
                }
                arrayText.put("<text_fiocand>", buf);
                // Produces ", <day> <month> <year> г.р."; an empty DATEROJ gives "".
                if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                    buf = ", " + date1.format(result.getDate("DATEROJ")) + " " + date2.format(result.getDate("DATEROJ")) + " г.р.";
                } else {
                    buf = "";
                }
                arrayText.put("<text_drcand>", buf);
            } else {
                arrayText.put("<text_fiocand>", "");
                arrayText.put("<text_drcand>", "");
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepSenatorsList.class.getName()).log(Level.SEVERE, null, ex);
            // Unlike the constructor, errors here are wrapped and rethrown to the caller.
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return arrayText;
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        // This report uses only text placeholders and the "<list>" entry, so this method and the
        // other table extractors below return empty maps.
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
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
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        String buf = "";
        // Running number shared by all candidates, starting at 1.
        int nP = 1;
        try {
            preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMPRINT, PRUPPERCASE "
                    + "FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=376 AND PRPRINT=1 ORDER BY NUMPRINT");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                // A null or empty label becomes "", and hyphens become en dashes, so ", дата
                // рождения - " turns into ", дата рождения – ".
                if (null != result.getString("NAMEPRINT") && !"".equals(result.getString("NAMEPRINT"))) {
                    namePrint.add(result.getString("NAMEPRINT").replace("-", "–"));
                } else {
                    namePrint.add("");
                }
                numField.add(String.valueOf(result.getInt("NUMPRINT")));
                isUppercase.add(result.getString("PRUPPERCASE"));
            }
            preparedStatement.close();
            // The built query must have exactly one parameter, bound to unionID next, and its
            // columns must be in nameFields order, because values are read by position i + 1.
            select = Utils.generateSelect(nameFields, isUppercase, select);
            // One PersonsList collects one string per candidate.
            PersonsList candidates = new PersonsList();
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                for (int i = 0; i < nameFields.size(); i++) {
                    // The number is added at i == 0 before the empty check, so every candidate
                    // gets "N." even when its first field is empty; the third row starts with
                    // "3.".
                    if (i == 0) {
                        buf += String.valueOf(nP) + ".";
                        nP++;
                    }
                    // A null or empty value is skipped together with its label.
                    if (null == result.getString(i + 1) || "".equals(result.getString(i + 1))) {
                        continue;
                    }
                    // DOLRAB is special-cased so the job header can move onto it from MESTORAB.
                    if ("T_DOVERUPOL.DOLRAB".equals(nameFields.get(i))) {
                        if (Utils.isAlphabet(namePrint.get(i))) {
                            buf += namePrint.get(i) + result.getString(i + 1);
                        } else {
                            // result.getString(i) is the previous column, since columns are
                            // 1-based. With the default labels, an empty MESTORAB was already
                            // skipped, so DOLRAB is printed after MESTORAB's long header instead
                            // of after ", ". This check also requires the previous metadata row to
                            // be MESTORAB.
                            if (("T_DOVERUPOL.MESTORAB".equals(nameFields.get(i - 1)) && (null == result.getString(i) || "".equals(result.getString(i)))))// проверяем наличие основного места работы? если null, берем NAMEPRINT[i-1]
                            {
                                buf += namePrint.get(i - 1) + result.getString(i + 1);
                            } else {
                                buf += namePrint.get(i) + result.getString(i + 1);
                            }
                        }
                    } else if ("T_DOVERUPOL.DATEROJ".equals(nameFields.get(i))) {
                        // Birth date comes out as label + "day month year" + " года", using the
                        // same formatters as extractText.
                        buf += namePrint.get(i) + date1.format(result.getDate(i + 1)) + " " + date2.format(result.getDate(i + 1)) + " года";
                    } else if ("D".equals(typeField.get(i))) {
                        // Fields with TYPEFIL 'D', such as the date of issue, are formatted with
                        // RU_DATE.
                        buf += namePrint.get(i) + RU_DATE.format(result.getDate(i + 1));
                    } else {
                        buf += namePrint.get(i) + result.getString(i + 1);
                    }
                }
                // Each candidate becomes one string, and buf is cleared for the next row.
                candidates.getDataLists().add(buf);
                buf = "";
            }
            dataList.add(candidates);
        } catch (SQLException ex) {
            Logger.getLogger(RepSenatorsList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // The list goes under the key "<list>", holding the single PersonsList built above.
        arrayLists.put("<list>", dataList);
        return arrayLists;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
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
