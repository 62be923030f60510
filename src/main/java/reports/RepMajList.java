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
 * Builds the majoritarian candidate list report: header texts, decision cells and one sublist of
 * numbered candidates per electoral district. The row, list, table and machine extractors return
 * empty maps.
 */
public class RepMajList implements ReportInterface {

    SimpleDateFormat date1;
    SimpleDateFormat date2;
    Connection connection;
    String reportCode;
    String unionID;
    String IDVBR;
    String UROVPROVED;
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Мажоритарный список кандидатов";
    String select;
    ArrayList<String> nameFields = new ArrayList<>();
    ArrayList<String> typeField = new ArrayList<>();
    ArrayList<String> namePrint = new ArrayList<>();
    ArrayList<String> isUppercase = new ArrayList<>();
    InfobjectEducation infobjectEducation;
    boolean isTextsudim;
    boolean isTypeoff;

    public RepMajList(Connection connection, String unionID, String reportCode) {
        this.connection = connection;
        this.unionID = unionID;
        this.reportCode = reportCode;
        // The month names must be set before date2 is built, because SimpleDateFormat takes its
        // own copy of the symbols it is given.
        ReportInterface.RU_SYMBOLS.setMonths(ReportInterface.RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", ReportInterface.RU_SYMBOLS);
        try {
            // IDVBR stays null when the union has no row, and every later lookup keyed by IDVBR
            // then finds nothing.
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
            }
            preparedStatement.close();
            infobjectEducation = new InfobjectEducation(connection, IDVBR, "189", Utils.TypeReport.LIST);
            // Report code 41 reads the PRPRINTZAYAV flag under the alias PRPRINT, so the loop
            // below reads one column label for both codes.
            if ("41".equals(reportCode)) {
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, PRPRINTZAYAV PRPRINT FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=189 AND NAMEFIELDDB LIKE '%PERSONA_SUDIM%'");
            } else {
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, PRPRINT FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=189 AND NAMEFIELDDB LIKE '%PERSONA_SUDIM%'");
            }
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // A flag keeps its default of false when no matching field row exists.
            while (result.next()) {
                if (result.getString("NAMEFIELDDB") != null && result.getString("NAMEFIELDDB").contains("PERSONA_SUDIM.TEXTSUDIM")) {
                    isTextsudim = result.getBoolean("PRPRINT");
                } else if (result.getString("NAMEFIELDDB") != null && result.getString("NAMEFIELDDB").contains("PERSONA_SUDIM.DATEOFF")) {
                    isTypeoff = result.getBoolean("PRPRINT");
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(RepMajList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }

        // This is the tail of the candidate query. Utils.generateSelect puts the field columns in
        // front of it. Parameter 1 is the union ID and parameter 2 is the district number. The
        // field columns come first, so extractSubLists can read them by position.
        select = ", PERSONA.IDPERSONA"
                + " FROM T_189"
                + " LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_189.VIDDOC,"
                + " PERSONA"
                + " LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA AND PERSONA_OBR.SHIFROBJ=189"
                + " LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA AND PERSONA_SUDIM.SHIFROBJ=189"
                + " WHERE T_189.IDUNION=? AND PERSONA.IDPERSONA=T_189.IDPERSONA AND NUMOKR=?"
                + " ORDER BY T_189.NUMPP";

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
        String buf = "";
        try {
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // A null or empty name gives an empty text0 and never a bare "В ".
                if (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN"))) {
                    buf = "В " + result.getString("KOMISSORGNAMEVN");
                }
            }
            arrayText.put("<text0>", buf);
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text1>", result.getString("NAMESOZIVROD"));
            } else {
                arrayText.put("<text1>", "");
            }
            preparedStatement.close();

            // UROVPROVED "1" picks the political-party wording, and any other value, null
            // included, picks the electoral-association wording.
            if ("1".equals(UROVPROVED)) {
                arrayText.put("<text2>", "политической партией");
            } else {
                arrayText.put("<text2>", "избирательным объединением");
            }

            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    // The name is wrapped in double quotes unless it already has them. Both Вперёд
                    // and "Вперёд become "Вперёд".
                    if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                        buf = result.getString("NAMEIZBIROBJ");
                    } else {
                        buf = "\"" + result.getString("NAMEIZBIROBJ");
                    }
                    if (!buf.endsWith("\"")) {
                        buf += "\"";
                    }
                } else {
                    buf = "";
                }
                arrayText.put("<text3>", buf);
            } else {
                arrayText.put("<text3>", "");
            }
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT FORMIRSPISMAJ FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("FORMIRSPISMAJ") != null && !"".equals(result.getString("FORMIRSPISMAJ"))) {
                    arrayText.put("<text4>", result.getString("FORMIRSPISMAJ"));
                } else {
                    arrayText.put("<text4>", "");
                }
            } else {
                arrayText.put("<text4>", "");
            }

            // The finally block closes the DOCPARAMNASTR statement, which is not closed on this
            // path.
            return arrayText;
        } catch (SQLException ex) {
            Logger.getLogger(RepMajList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        try {
            preparedStatement = connection.prepareStatement("SELECT NAMEORG, NAMEIZBIROBJ, DATERESHMJ, DOLJMJ, FIOMJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf = "Приложение к решению ";
                if (result.getString("NAMEORG") != null && !"".equals(result.getString("NAMEORG"))) {
                    buf += result.getString("NAMEORG");
                } else {
                    buf += "";
                }
                if ("1".equals(UROVPROVED)) {
                    buf += " политической партии ";
                } else {
                    buf += " избирательного объединения ";
                }
                if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                        buf += result.getString("NAMEIZBIROBJ");
                    } else {
                        buf += "\"" + result.getString("NAMEIZBIROBJ");
                    }
                    // The check runs on the whole buffer, which ends with the name just appended.
                    // An empty name leaves the buffer ending in a space, so no quote is added.
                    if (!buf.endsWith("\"")) {
                        buf += "\"";
                    }
                } else {
                    buf += "";
                }
                arrayTableCell.put("<cell1>", buf);

                if (result.getString("DATERESHMJ") != null && !"".equals(result.getString("DATERESHMJ"))) {
                    // Gives "от 5 " plus the month name from RU_SYMBOLS plus " 2021 года".
                    buf = "от " + date1.format(result.getDate("DATERESHMJ")) + " " + date2.format(result.getDate("DATERESHMJ")) + " года";
                } else {
                    buf = "";
                }
                arrayTableCell.put("<cell2>", buf);

                if (result.getString("DOLJMJ") != null && !"".equals(result.getString("DOLJMJ"))) {
                    arrayTableCell.put("<cell3>", result.getString("DOLJMJ"));
                } else {
                    arrayTableCell.put("<cell3>", "");
                }

                if (result.getString("FIOMJ") != null && !"".equals(result.getString("FIOMJ"))) {
                    arrayTableCell.put("<cell4>", result.getString("FIOMJ"));
                } else {
                    arrayTableCell.put("<cell4>", "");
                }
            } else {
                arrayTableCell.put("<cell1>", "");
                arrayTableCell.put("<cell2>", "");
                arrayTableCell.put("<cell3>", "");
                arrayTableCell.put("<cell4>", "");
            }
            return arrayTableCell;
        } catch (SQLException ex) {
            Logger.getLogger(RepMajList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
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
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        String buf = "";
        // nP numbers candidates across all districts unless isNumCandSep resets it for each
        // district. nOkr numbers the districts.
        int nP = 1;
        int nOkr = 1;
        boolean isNumOkr = false;
        // Candidate numbering is on by default. It is turned off only by a NUMFIL 45 row whose
        // PRPRINT is not "1".
        boolean isNumCand = true;
        boolean isNumCandSep = false;

        try {
            preparedStatement = connection.prepareStatement("SELECT PRPRINT FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=189 AND NUMFIL=44");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                isNumOkr = "1".equals(result.getString("PRPRINT"));
            }
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT PRPRINT FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=189 AND NUMFIL=45");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                isNumCand = "1".equals(result.getString("PRPRINT"));
            }
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT PRPRINT FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=189 AND NUMFIL=46");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                isNumCandSep = "1".equals(result.getString("PRPRINT"));
            }
            preparedStatement.close();

            if ("41".equals(reportCode)) {
                // Report code 41 reads the application-form columns under the common aliases. It
                // also takes NUMFIL 4, 5 and 6 even when they are not marked for print.
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINTZAYAV NAMEPRINT, PRUPPERCASEZAYAV PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=189 AND (PRPRINTZAYAV=1 OR NUMFIL IN(4,5,6)) ORDER BY NUMPRINTZAYAV");
            } else {
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=189 AND PRPRINT=1 ORDER BY NUMPRINT");
            }
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // The four lists stay index-aligned, one entry per printed field, in print order.
            // Column i + 1 of the generated query belongs to entry i.
            while (result.next()) {
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                if (result.getString("NAMEPRINT") != null && !"".equals(result.getString("NAMEPRINT"))) {
                    // For report code 41 the birth-date label starts with ", " so the date follows
                    // the previous field on the same line.
                    if ("41".equals(reportCode) && result.getString("NAMEFIELDDB").contains("DATEROJ")) {
                        // Hyphens in labels are printed as en dashes.
                        namePrint.add(", ".concat(result.getString("NAMEPRINT").replace("-", "–")));
                    } else {
                        namePrint.add(result.getString("NAMEPRINT").replace("-", "–"));
                    }
                } else {
                    namePrint.add("");
                }
                isUppercase.add(result.getString("PRUPPERCASE"));
            }
            preparedStatement.close();
            select = Utils.generateSelect(nameFields, isUppercase, select);

            // Districts with a null number or a number of zero or less are left out.
            preparedStatement = connection.prepareStatement("SELECT DISTINCT NUMOKR, NAMEOKR FROM T_189 WHERE IDUNION=? AND NUMOKR IS NOT NULL AND NUMOKR>0 ORDER BY NUMOKR");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                PersonsList candidates = new PersonsList();
                String NAMEOKR;
                if (result.getString("NAMEOKR") != null && !"".equals(result.getString("NAMEOKR"))) {
                    NAMEOKR = result.getString("NAMEOKR") + " ";
                } else {
                    NAMEOKR = "";
                }
                String NUMOKR = result.getString("NUMOKR");

                if (isNumOkr) {
                    candidates.setNameIO(nOkr + ". ");
                    nOkr++;
                } else {
                    candidates.setNameIO("");
                }
                String nameIO = candidates.getNameIO() + NAMEOKR;
                // With district numbering off and no district name, the mandate text opens the
                // heading, so its first letter is capitalised.
                if (nameIO.isEmpty()) {
                    nameIO = Utils.firstUpperCase(Utils.getNumMandate(connection, IDVBR, NUMOKR, ReportInterface.Padej.Imen));
                } else {
                    nameIO += Utils.getNumMandate(connection, IDVBR, NUMOKR, ReportInterface.Padej.Imen);
                }
                // The non-breaking space keeps "№" on the same line as the district number.
                candidates.setNameIO(nameIO + " избирательный округ №\u00a0" + NUMOKR);
                // This reassigns preparedStatement, so the district query stays reachable only
                // through result. Closing this inner statement leaves result open.
                preparedStatement = connection.prepareStatement(select);
                preparedStatement.setString(1, unionID);
                preparedStatement.setString(2, result.getString("NUMOKR"));
                ResultSet result2 = preparedStatement.executeQuery();
                String _person = "";
                if (isNumCandSep) {
                    nP = 1;
                }
                while (result2.next()) {
                    // shift starts at 0 for each row. Once a criminal-record field is passed with
                    // isTypeoff set, every later field reads the column one to the right. With
                    // fields [A, TEXTSUDIM, B], A reads column 1, TEXTSUDIM reads column 2 and B
                    // reads column 4.
                    int shift = 0;
                    String person = result2.getString("PERSONA.IDPERSONA");
                    // Only consecutive rows are compared. Join rows of one person are merged into
                    // the first row only when they are adjacent in NUMPP order.
                    if (!_person.equals(person)) {
                        for (int i = 0; i < nameFields.size(); i++) {
                            // buf is empty only before a person's first field, so the number is
                            // put once, at the start of the entry.
                            if ("".equals(buf) && (isNumCand || isNumCandSep)) {
                                buf = nP + ". ";
                                nP++;
                            }
                            if (result2.getString(i + shift + 1) != null && !"".equals(result2.getString(i + shift + 1))) {
                                if ("PERSONA_OBR.YEARENDOBR".equals(nameFields.get(i))
                                        || "PERSONA_OBR.VIDDOCOBR".equals(nameFields.get(i))
                                        || "PERSONA_OBR.SERDOCOBR".equals(nameFields.get(i))
                                        || "PERSONA_OBR.NUMDOCOBR".equals(nameFields.get(i))
                                        || "PERSONA_OBR.DATEDOCOBR".equals(nameFields.get(i))
                                        || (nameFields.get(i) != null && nameFields.get(i).contains("PERSONA_SUDIM.DATEOFF"))) {
                                    // these fields are printed as part of the education or criminal record text
                                } else if ("PERSONA_OBR.NAMEORG".equals(nameFields.get(i))) {
                                    buf += namePrint.get(i) + Utils.generateEducation(connection, unionID, result2.getString("PERSONA.IDPERSONA"), "189", false, infobjectEducation);
                                } else if ("PERSONA_OBR.NUMDOC".equals(nameFields.get(i))) {
                                    buf += namePrint.get(i) + Utils.generateEducation(connection, unionID, result2.getString("PERSONA.IDPERSONA"), "189", true, infobjectEducation);
                                } else if (nameFields.get(i) != null && nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM")) {
                                    buf += namePrint.get(i) + Utils.generateCriminal(connection, unionID, result2.getString("PERSONA.IDPERSONA"), "189", isTextsudim, isTypeoff);
                                    if (isTypeoff) {
                                        shift = 1;
                                    }
                                } else if ("PERSONA.DATEROJ".equals(nameFields.get(i))) {
                                    // The birth date is checked before the generic "D" type so it
                                    // gets the long "d MMMM yyyy года" form and not RU_DATE.
                                    buf += namePrint.get(i) + date1.format(result2.getDate(i + shift + 1)) + " " + date2.format(result2.getDate(i + shift + 1)) + " года";
                                } else if ("D".equals(typeField.get(i))) {
                                    buf += namePrint.get(i) + ReportInterface.RU_DATE.format(result2.getDate(i + shift + 1));
                                } else if ("CheckBox_On".equals(result2.getString(i + shift + 1))) {
                                    buf += namePrint.get(i);
                                } else {
                                    buf += namePrint.get(i) + result2.getString(i + shift + 1);
                                }
                            } else if (nameFields.get(i) != null && nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM")) {
                                if (isTypeoff) {
                                    shift = 1;
                                }
                            }
                        }
                        candidates.getDataLists().add(buf);
                        buf = "";
                        _person = person;
                    }
                }
                preparedStatement.close();
                dataList.add(candidates);
            }
            // This closes the district query statement, which preparedStatement no longer points
            // to after the loop.
            result.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepMajList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        arraySublists.put("<sublist>", dataList);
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
