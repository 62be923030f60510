/*
 * Builds the placeholder values for a document that lists the proxies of one election candidate,
 * drawing on the election, candidate, district and proxy tables over a shared JDBC connection. The
 * constructor resolves a chain of keys in a fixed order: the election from the union, the election
 * type from the election, the candidate from either the union or a T_316 row, then the nomination
 * form and district names. extractText turns these keys into "<text_...>" entries for commission,
 * election, candidate, nominator and district wording. extractLists reads a per-election field
 * layout, builds the proxy query from it, and renders each proxy as one formatted line. The other
 * extract methods return empty maps.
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

/**
 * Implements ReportInterface for the candidate proxy list; values resolved in the constructor are
 * kept in fields and read by getName, extractText and extractLists.
 */
public class RepProxyCandList implements ReportInterface {

    /**
     * Day-of-month formatter; its output and date2's are joined with a space, so a birth date
     * gives "5" plus a space plus date2's month name and year.
     */
    SimpleDateFormat date1;
    /**
     * Formats the month name and four-digit year using RU_SYMBOLS, whose months the constructor
     * sets just before this formatter is built.
     */
    SimpleDateFormat date2;
    Connection connection;
    String unionID;
    String IDVBR;
    /**
     * Election type; the code treats "1" as election to a post ("на должность") and "2" as
     * election of deputies ("в депутаты"), and it drives most branches below.
     */
    String UROVPROVED;
    String VIDVIBREF;
    String IDPERSONA; //кандидат
    String CODESUBJVIDV = ""; //форма выдвижения	
    String NAMEIZBIROBJ; // наименование ИО 	
    String NUMOKR; //номер округа
    String NAMOKR = ""; //именительный падеж
    String NAMROD = ""; //родительный падеж
    String NAMDAT = ""; //дательный падеж
    String typeComission;
    /**
     * Statement and result set are shared fields reused by every method, so each step closes the
     * current statement before assigning a new one.
     */
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Список доверенных лиц кандидата";
    /**
     * Tail of the proxy query with two placeholders, union then candidate; extractLists prepends
     * the selected columns to it.
     */
    String select;

    /**
     * These five lists run in parallel: index i in each describes the same configured field, and
     * field i maps to result column i + 1 in extractLists.
     */
    ArrayList<String> nameFields = new ArrayList<>();
    ArrayList<String> typeField = new ArrayList<>();
    ArrayList<String> namePrint = new ArrayList<>();
    ArrayList<String> numField = new ArrayList<>();
    ArrayList<String> isUppercase = new ArrayList<>();

    /**
     * The queries must run in this order, since each one binds a value found by an earlier one; on
     * SQLException the error is only logged and any remaining fields keep their defaults, null or
     * "".
     */
    public RepProxyCandList(Connection connection, String unionID, String ID, String sCommision) {
        this.connection = connection;
        this.unionID = unionID;
        // Must run before date2 is constructed so that formatter picks up these month names.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        this.typeComission = sCommision;
        try {
            //IDVBR
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            // If the union has no row, IDVBR stays null and every later query that binds it finds
            // nothing.
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
            preparedStatement.close();
            //UROVPROVED	 VIDVIBREF
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED, VIDVIBREF FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
                VIDVIBREF = result.getString("VIDVIBREF");
            }
            preparedStatement.close();
            // Post elections keep the candidate on the union row itself; otherwise the candidate
            // comes from the T_316 row given by the ID argument.
            if ("1".equals(VIDVIBREF)) {
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);
            } else {
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_316 WHERE ID=?");
                preparedStatement.setString(1, ID);
            }
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDPERSONA = result.getString("IDPERSONA");
            }
            preparedStatement.close();
            //NAMEIZBIROBJ
            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                NAMEIZBIROBJ = result.getString("NAMEIZBIROBJ");
            } else {
                // Set to "" on a missing row so the startsWith and concatenation in extractText
                // work on a string.
                NAMEIZBIROBJ = "";
            }
            preparedStatement.close();
            //CODESUBJVIDV
            if ("1".equals(VIDVIBREF)) {
                preparedStatement = connection.prepareStatement("SELECT CODESUBJVIDV FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, this.unionID);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    CODESUBJVIDV = result.getString("CODESUBJVIDV");
                }
            } else {
                preparedStatement = connection.prepareStatement("SELECT DISTRMODE FROM KD_CONFIG");
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if ("0".equals(result.getString("DISTRMODE"))) {
                        CODESUBJVIDV = "ПП";
                    } else {
                        // The DISTRMODE statement is closed before the variable is reassigned; the
                        // later close only reaches the newest statement.
                        preparedStatement.close();
                        // DECODE maps the lowercase text "политическая партия" to "ПП" and
                        // "самовыдвижение" to "СМ"; any other value becomes ''.
                        preparedStatement = connection.prepareStatement("SELECT DECODE(lower(CODESUBJVIDV), 'политическая партия', 'ПП', 'самовыдвижение', 'СМ', '') CODESUBJVIDV FROM T_316 WHERE IDUNION=? AND IDPERSONA=?");
                        preparedStatement.setString(1, this.unionID);
                        preparedStatement.setString(2, IDPERSONA);
                        result = preparedStatement.executeQuery();
                        if (result.next()) {
                            CODESUBJVIDV = result.getString("CODESUBJVIDV");
                        }
                    }
                }

            }
            // Closes whichever statement the branch above left in the field.
            preparedStatement.close();
//NUMOKR, NAMOKR, NAMROD, NAMDAT
            preparedStatement = connection.prepareStatement("SELECT T1.NUMOKR, T2.NAMOKR, T2.NAMROD, T2.NAMDAT "
                    + "FROM T_316 T1, KOMISSOKRMAJ  T2 WHERE T1.IDPERSONA=? AND T1.IDUNION=? AND T2.IDVBR=? AND T1.NUMOKR=T2.NUMOKR");
            preparedStatement.setString(1, IDPERSONA);
            preparedStatement.setString(2, unionID);
            preparedStatement.setString(3, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // Only non-empty values overwrite the "" defaults, so extractText can concatenate
                // these names without null checks.
                if (result.getString("NAMOKR") != null && !"".equals(result.getString("NAMOKR"))) {
                    NAMOKR = result.getString("NAMOKR");
                }
                if (result.getString("NAMROD") != null && !"".equals(result.getString("NAMROD"))) {
                    NAMROD = result.getString("NAMROD");
                }
                if (result.getString("NAMDAT") != null && !"".equals(result.getString("NAMDAT"))) {
                    NAMDAT = result.getString("NAMDAT");
                }
                if (result.getString("NUMOKR") != null && !"".equals(result.getString("NUMOKR"))) {
                    NUMOKR = result.getString("NUMOKR");
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(RepProxyCandList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Statements closed inline above are done; this closes the last one, including when an
            // exception cut the sequence short.
            Utils.close(preparedStatement);
        }
        // SHIFR 145 matches SHIFROBJ 145 in the layout query; NUMDOVERUPOL > 0 drops rows numbered
        // zero or below, and the list comes out in proxy number order.
        select = " FROM T_DOVERUPOL "
                + "LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC "
                + "WHERE SHIFR=145 AND IDUNION=? AND IDPERSONA=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    /**
     * Returns "FAM IMIA OTCH - " for the candidate, adding each optional part with a leading space
     * only when it is non-empty, so FAM "A", IMIA empty, OTCH "C" yields "A C - "; returns "" when
     * there is no row or the query fails.
     */
    @Override
    public String getName() {
        try {
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA  WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf = result.getString("FAM");
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH");
                }
                if (buf != null && !"".equals(buf)) {
                    buf += " - ";
                }
                return buf;
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepProxyCandList.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        } finally {
            Utils.close(preparedStatement);
        }
        return "";
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        String buf = "";
        String buf2 = "";
        String candID = "";
        try {

            //text_komiss
            if ("ORG".equals(typeComission)) {
                preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                result = preparedStatement.executeQuery();
                if (result.next() && (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN")))) {
                    buf = "В " + result.getString("KOMISSORGNAMEVN");
                }
            } else {
                preparedStatement = connection.prepareStatement("SELECT NAMIKVN FROM KOMISSOKRMAJ WHERE IDVBR=? AND NUMOKR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.setString(2, NUMOKR);
                result = preparedStatement.executeQuery();
                if (result.next() && (result.getString("NAMIKVN") != null && !"".equals(result.getString("NAMIKVN")))) {
                    buf = "В " + result.getString("NAMIKVN");
                }
            }
            preparedStatement.close();
            arrayText.put("<text_komiss>", buf);

            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // Deputy elections need two case forms: "в депутаты X" for the nominated-to phrase
                // and "депутатов X" for the of-phrase; post elections use "на должность X" for
                // both.
                if ("2".equals(this.VIDVIBREF)) {
                    buf = "в депутаты " + result.getString("NAMESOZIVROD");
                    buf2 = "депутатов " + result.getString("NAMESOZIVROD");
                    arrayText.put("<text_vidvib>", "в депутаты");
                    arrayText.put("<text_vidvib2>", "депутатов");
                } else if ("1".equals(this.VIDVIBREF)) {
                    buf = buf2 = "на должность " + result.getString("NAMESOZIVROD");
                    arrayText.put("<text_vidvib>", "на должность");
                    arrayText.put("<text_vidvib2>", "на должность");
                }
                arrayText.put("<text_namesoziv>", buf);
                arrayText.put("<text_namesoziv2>", buf2);
                arrayText.put("<text_namesozivrod>", result.getString("NAMESOZIVROD"));
            } else {
                arrayText.put("<text_namesoziv>", "");
                arrayText.put("<text_namesoziv2>", "");
                arrayText.put("<text_vidvib>", "");
                arrayText.put("<text_vidvib2>", "");
                arrayText.put("<text_namesozivrod>", "");
            }
            preparedStatement.close();
            // Only for post elections at UROVPROVED "1": the candidate's genitive names come from
            // the union row, each part prefixed by a space, giving " F I O".
            if ("1".equals(this.VIDVIBREF) && "1".equals(this.UROVPROVED)) {
                buf2 = "";
                preparedStatement = connection.prepareStatement("SELECT FAMILROD, IMIAROD, OTCHROD, IDPERSONA FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if (result.getString("FAMILROD") != null && !"".equals(result.getString("FAMILROD"))) {
                        buf2 += " " + result.getString("FAMILROD");
                    }
                    if (result.getString("IMIAROD") != null && !"".equals(result.getString("IMIAROD"))) {
                        buf2 += " " + result.getString("IMIAROD");
                    }
                    if (result.getString("OTCHROD") != null && !"".equals(result.getString("OTCHROD"))) {
                        buf2 += " " + result.getString("OTCHROD");
                    }
                    arrayText.put("<text_fiocand>", buf2);

                    if (result.getString("IDPERSONA") != null && !"".equals(result.getString("IDPERSONA"))) {
                        // candID stays "" if the union row has no candidate, so the birth date
                        // lookup below finds no match and text_drcand is "".
                        candID = result.getString("IDPERSONA");
                    }
                } else {
                    arrayText.put("<text_fiocand>", "");
                }
                preparedStatement.close();

                //DATEROJ
                preparedStatement = connection.prepareStatement("SELECT DATEROJ FROM PERSONA WHERE IDPERSONA=?");
                preparedStatement.setString(1, candID);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                        // A date of 5 March 1970 becomes ", 5 " followed by date2's month name, "
                        // 1970 г.р.".
                        buf2 = ", "
                                + date1.format(result.getDate("DATEROJ")) + " " + date2.format(result.getDate("DATEROJ")) + " г.р.";
                        arrayText.put("<text_drcand>", buf2);
                    } else {
                        arrayText.put("<text_drcand>", "");
                    }
                } else {
                    arrayText.put("<text_drcand>", "");
                }
                preparedStatement.close();
            } else {
                arrayText.put("<text_fiocand>", "");
                arrayText.put("<text_drcand>", "");
            }
            //CANDFIO
            buf2 = "";
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if ("2".equals(this.VIDVIBREF)) {
                    buf = "в депутаты ";
                } else if ("1".equals(this.VIDVIBREF)) {
                    buf = "на должность ";
                }
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                    buf += result.getString("FAM");
                    buf2 += result.getString("FAM");
                }
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA");
                    buf2 += " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH");
                    buf2 += " " + result.getString("OTCH");
                }
                // Three variants from one row: text_candfio is the bare name, text_canddateroj the
                // bare birth date, text_candinfo the phrase, name and date together.
                arrayText.put("<text_candfio>", buf2);
                if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                    buf += ", "
                            + date1.format(result.getDate("DATEROJ")) + " " + date2.format(result.getDate("DATEROJ")) + " г.р.";
                    buf2 = date1.format(result.getDate("DATEROJ")) + " " + date2.format(result.getDate("DATEROJ")) + " г.р.";
                } else {
                    buf2 = "";
                }
                arrayText.put("<text_canddateroj>", buf2);
                arrayText.put("<text_candinfo>", buf);
            } else {
                arrayText.put("<text_candinfo>", "");
                arrayText.put("<text_candfio>", "");
                arrayText.put("<text_canddateroj>", "");
            }

            // Party nominees get "политической партией" at UROVPROVED "1", otherwise
            // "избирательным объединением", followed by the quoted association name.
            if ("ПП".equals(CODESUBJVIDV)) {
                if ("1".equals(UROVPROVED)) {
                    buf = "политической партией ";
                } else {
                    buf = "избирательным объединением ";
                }
                // Quotes are added only where missing: Abc becomes "Abc", "Abc" stays unchanged,
                // and "Abc gets its closing quote.
                if (NAMEIZBIROBJ.startsWith("\"")) {
                    buf += NAMEIZBIROBJ;
                } else {
                    buf += "\"" + NAMEIZBIROBJ;
                }
                if (!buf.endsWith("\"")) {
                    buf += "\"";
                }
                arrayText.put("<text_nameizbirobj>", buf);
            } else if ("СМ".equals(CODESUBJVIDV)) {
                arrayText.put("<text_nameizbirobj>", "в порядке самовыдвижения");
            } else {
                arrayText.put("<text_nameizbirobj>", "");
            }

            buf = "";
            // District placeholders apply only to deputy elections; for any other type they are
            // set to "" so the template has no stray keys.
            if ("2".equals(VIDVIBREF)) {
                arrayText.put("<text_okrname>", " по " + NAMDAT + " ");
                arrayText.put("<text_okrnam>", NAMOKR);
                arrayText.put("<text_okrrod>", NAMROD);
                arrayText.put("<text_okrdat>", NAMDAT);

                arrayText.put("<text_mandokrname>", Utils.getNumMandate(connection, IDVBR, NUMOKR, Padej.DatEd));
                arrayText.put("<text_okrnum>", " избирательному округу №\u00a0" + NUMOKR);
                arrayText.put("<text_okrnumb>", NUMOKR);
            } else {
                arrayText.put("<text_okrname>", "");
                arrayText.put("<text_okrnam>", "");
                arrayText.put("<text_okrrod>", "");
                arrayText.put("<text_okrdat>", "");
                arrayText.put("<text_mandokrname>", "");
                arrayText.put("<text_okrnum>", "");
                arrayText.put("<text_okrnumb>", "");
            }

        } catch (SQLException ex) {
            Logger.getLogger(RepProxyCandList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return arrayText;
    }

    /**
     * This report has no table cells, rows, sub-rows, sub-lists, signatory tables or machine data;
     * these methods return empty maps.
     */
    @Override
    public TreeMap<String, String> extractCells() throws Exception {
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

    /**
     * Works in two passes: first it loads the printable field layout for object 145 of this
     * election, then it runs the proxy query built from that layout and renders one string per
     * proxy.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        String buf = "";
        try {
            // PRPRINT=1 keeps only fields marked for printing, and NUMPRINT sets their order,
            // which is also the column order of the generated query.
            preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMFIL, PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=145 AND PRPRINT=1 ORDER BY NUMPRINT");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                if (result.getString("NAMEPRINT") != null && !"".equals(result.getString("NAMEPRINT"))) {
                    // Hyphens in labels are replaced by en dashes; a missing label is stored as ""
                    // so the indexes stay aligned with nameFields.
                    namePrint.add(result.getString("NAMEPRINT").replace("-", "\u2013"));
                } else {
                    namePrint.add("");
                }
                // NUMFIL is kept as text; the value "1" marks the numbering field, which is
                // printed as the value plus a period, for example "3.".
                numField.add(String.valueOf(result.getInt("NUMFIL")));
                isUppercase.add(result.getString("PRUPPERCASE"));
            }
            preparedStatement.close();
            // The generated query replaces select and is bound with union then candidate, so it
            // must keep the two placeholders of the tail in that order.
            select = Utils.generateSelect(nameFields, isUppercase, select);

            PersonsList agents = new PersonsList();
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, this.unionID);
            preparedStatement.setString(2, this.IDPERSONA);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                // Fields with empty or null values add nothing, label included, except the
                // numbering field, which is always written.
                for (int i = 0; i < nameFields.size(); i++) {
                    if ("1".equals(numField.get(i))) {
                        buf += result.getString(i + 1) + ".";
                    } else if (result.getString(i + 1) != null && !"".equals(result.getString(i + 1))) {
                        if ("T_DOVERUPOL.IDSTATE".equals(nameFields.get(i))) {
                            // Citizenship is left out when it reads РОССИЯ in any letter case, for
                            // example "Россия"; any other state is printed with its label.
                            if (!"РОССИЯ".equals(result.getString(i + 1).toUpperCase())) {
                                buf += namePrint.get(i) + result.getString(i + 1);
                            }
                        } else if ("T_DOVERUPOL.DOLRAB".equals(nameFields.get(i))) {

                            // без собственной подписи должность выводится с подписью места работы, если оно пустое
                            if (Utils.isAlphabet(namePrint.get(i))) {
                                buf += namePrint.get(i) + result.getString(i + 1);
                            } else if ("T_DOVERUPOL.MESTORAB".equals(nameFields.get(i - 1)) && (result.getString(i) == null || "".equals(result.getString(i)))) {
                                buf += namePrint.get(i - 1) + result.getString(i + 1);
                            } else {
                                buf += namePrint.get(i) + result.getString(i + 1);
                            }
                        } else if ("T_DOVERUPOL.DATEROJ".equals(nameFields.get(i))) {
                            // Birth date reads as label, day, month name and year, then " года",
                            // for example "5 " plus the month and " 1970 года".
                            buf += namePrint.get(i) + date1.format(result.getDate(i + 1)) + " "
                                    + date2.format(result.getDate(i + 1)) + " года";
                        } else if ("D".equals(typeField.get(i))) {
                            // Other fields of type "D" are formatted with RU_DATE.
                            buf += namePrint.get(i) + RU_DATE.format(result.getDate(i + 1));
                        } else {
                            buf += namePrint.get(i) + result.getString(i + 1);
                        }

                    }
                }
                // All proxies go into one PersonsList as separate strings; buf is cleared so each
                // row starts fresh.
                agents.getDataLists().add(buf);
                buf = "";
            }
            dataList.add(agents);
        } catch (SQLException ex) {
            Logger.getLogger(RepProxyCandList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // The whole proxy list is returned under the single placeholder "<list>".
        arrayLists.put("<list>", dataList);
        return arrayLists;
    }

    /**
     * No sub-lists for this report; returns an empty map.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        return arraySublists;
    }

    /**
     * No signatory tables for this report; returns an empty map.
     */
    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<>();
        return arrayTabList;
    }

    /**
     * No machine data for this report; returns an empty map.
     */
    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        TreeMap<String, ArrayList<Machine>> arrayTableRow = new TreeMap<>();
        return arrayTableRow;
    }

}
