/*
 * Builds the placeholder texts and a one-line data list for a candidate's consent document,
 * reading everything from the database through one shared connection. The constructor runs a fixed
 * chain of lookups: the election ID from the union row, then election attributes, the candidate's
 * person ID, the nomination code, district names and print flags. It stores them in fields, writes
 * the candidate-term value into T_UNION.REPORTTEMP and commits. extractText and extractLists then
 * read those fields, so the constructor must have run first. extractText maps placeholder keys to
 * commission, name and district wording, and extractLists joins the configured print fields into
 * one line; the other extract methods return empty maps.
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

public class RepConsCandStat implements ReportInterface {

    /**
     * date1 renders only the day number and date2 the month name and year using RU_SYMBOLS;
     * wherever they are used together they are written as day, space, month-and-year, then the
     * word "года".
     */
    SimpleDateFormat date1, date2;
    Connection connection;
    /**
     * Values cached by the constructor and read by getName, extractText and extractLists; those
     * initialised to "" stay empty when their lookup finds no row or only null or empty columns,
     * so the placeholders they fill get blank text rather than null.
     */
    String unionID, SCHEMAVIB = "", IDVBR, UROVPROVED, VIDVIBREF, NAMESOZIVROD, ORGVLNAMROD, CODESUBJVIDV = "", NAMEIZBIROBJ, IDPERSONA, SHIFR,
            NAMESPISRG_ROD = "", NUMOKR, NAMOKR = "", NAMROD = "", NAMDAT = "", sNameMandOkr = "", NAMEOTHERIZO, VIDGOL, TIPVIB1, DATEGOL, SROKCANDYEAR,
            typeComission, sPartyD;
    /**
     * Set true only when election restriction 1009 holds "ДА" (case ignored) or SCHEMAVIB is "2";
     * false otherwise, including when the restriction row is absent.
     */
    boolean noSM;
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Согласие баллотироваться";
    /**
     * Holds the FROM/WHERE tail of the candidate query, built at the end of the constructor;
     * extractLists passes it to Utils.generateSelect, and its single parameter is the person ID.
     */
    String select;
    /**
     * Four parallel lists, one entry per printable INFOBJECT_TXT row, filled together in
     * extractLists so index i describes the same field in each.
     */
    ArrayList<String> nameFields = new ArrayList<>();
    ArrayList<String> typeField = new ArrayList<>();
    ArrayList<String> namePrint = new ArrayList<>();
    ArrayList<String> isUppercase = new ArrayList<>();
    InfobjectEducation infobjectEducation;
    /**
     * PRPRINTZAYAV flags of the criminal-record fields; isTypeoff also decides whether
     * extractLists shifts its column index after the TEXTSUDIM field. Both stay false when no such
     * field is configured.
     */
    boolean isTextsudim, isTypeoff;

    /**
     * ID is used only when VIDVIBREF is not "1", as the key of the row in table T_<SHIFR>;
     * sCommision equal to "ORG" later makes extractText use the organising commission's names
     * instead of the district commission's.
     */
    public RepConsCandStat(Connection connection, String unionID, String ID, String SHIFR, String sCommision) {
        this.connection = connection;
        this.unionID = unionID;
        // The month names are set on RU_SYMBOLS before date2 is created with it, so date2 prints
        // those names.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        this.SHIFR = SHIFR;
        typeComission = sCommision;
        noSM = false;
        try {
            // The election ID is read first because nearly every later query is keyed on it; with
            // no union row it stays null and those queries find nothing.
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED, VIDVIBREF, NAMESOZIVROD, ORGVLNAMROD, VIDGOL, TIPVIB1, DATEGOL FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
                VIDVIBREF = result.getString("VIDVIBREF");
                NAMESOZIVROD = result.getString("NAMESOZIVROD");
                ORGVLNAMROD = result.getString("ORGVLNAMROD");
                VIDGOL = result.getString("VIDGOL");
                TIPVIB1 = result.getString("TIPVIB1");
                // The leading space lets the vote date be appended directly to preceding template
                // text.
                DATEGOL = " " + date1.format(result.getDate("DATEGOL")) + " " + date2.format(result.getDate("DATEGOL")) + " года";
            }
            preparedStatement.close();
            // UROVPROVED "1" selects the party wording, any other value the association wording;
            // extractText uses the same flag to choose the forms in <text_other>.
            if ("1".equals(UROVPROVED)) {
                sPartyD = "политической партии";
            } else {
                sPartyD = "избирательному объединению";
            }
            // With VIDVIBREF "1" the person is taken from the union row itself; otherwise from the
            // T_<SHIFR> row whose ID was passed in.
            if ("1".equals(VIDVIBREF)) {
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);
            } else {
                preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_" + SHIFR + " WHERE ID=?");
                preparedStatement.setString(1, ID);
            }
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDPERSONA = result.getString("IDPERSONA");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                NAMEIZBIROBJ = result.getString("NAMEIZBIROBJ");
            } else {
                NAMEIZBIROBJ = "";
            }
            preparedStatement.close();
            // With VIDVIBREF "1" the nomination code is read as stored; otherwise it comes from
            // the configuration below, staying "" if KD_CONFIG has no row.
            if ("1".equals(VIDVIBREF)) {
                preparedStatement = connection.prepareStatement("SELECT CODESUBJVIDV FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    CODESUBJVIDV = result.getString("CODESUBJVIDV");
                }
            } else {
                preparedStatement = connection.prepareStatement("SELECT DISTRMODE FROM KD_CONFIG");
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    // DISTRMODE "0" or SHIFR 148 or 189 forces the code "ПП" without a lookup; for
                    // example SHIFR "316" with DISTRMODE "1" falls through to the DECODE query,
                    // which maps 'пп' and 'политическая партия' to ПП, 'самовыдвижение' to СМ and
                    // anything else to ''.
                    if ("0".equals(result.getString("DISTRMODE"))
                            || "148".equals(SHIFR) || "189".equals(SHIFR)) {
                        CODESUBJVIDV = "ПП";
                    } else {
                        // The KD_CONFIG statement is closed here before the variable is
                        // reassigned; the decode statement is closed afterwards at the shared
                        // close below.
                        preparedStatement.close();
                        if ("1".equals(VIDVIBREF)) {
                            preparedStatement = connection.prepareStatement("SELECT DECODE(lower(CODESUBJVIDV), 'пп', 'ПП', 'политическая партия', 'ПП', 'самовыдвижение', 'СМ', '') CODESUBJVIDV FROM T_UNION WHERE IDUNION=? AND IDPERSONA=?");
                        } else {
                            preparedStatement = connection.prepareStatement("SELECT DECODE(lower(CODESUBJVIDV), 'пп', 'ПП', 'политическая партия', 'ПП', 'самовыдвижение', 'СМ', '') CODESUBJVIDV FROM T_316 WHERE IDUNION=? AND IDPERSONA=?");
                        }
                        preparedStatement.setString(1, unionID);
                        preparedStatement.setString(2, IDPERSONA);
                        result = preparedStatement.executeQuery();
                        if (result.next()) {
                            CODESUBJVIDV = result.getString("CODESUBJVIDV");
                        }
                    }
                }
            }
            // Closes whichever statement the branches above left in preparedStatement.
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT SCHEMAVIB FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                SCHEMAVIB = result.getString("SCHEMAVIB");
            }
            preparedStatement.close();
            // Restriction 1009 and SCHEMAVIB, read just above, together decide noSM.
            preparedStatement = connection.prepareStatement("SELECT VALUEUSER FROM VIBRESTRICTIONS WHERE IDRESTRICT='1009' AND IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if ("ДА".equalsIgnoreCase(result.getString("VALUEUSER")) || "2".equals(SCHEMAVIB)) {
                    noSM = true;
                }
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT NAMESPISRG_ROD FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // The null check comes before toLowerCase, so a missing or null list name leaves
            // NAMESPISRG_ROD as "".
            if (result.next() && result.getString("NAMESPISRG_ROD") != null) {
                NAMESPISRG_ROD = result.getString("NAMESPISRG_ROD").toLowerCase();
            }
            preparedStatement.close();
            // District data is read only for SHIFR 189 or 316, joining this person's row in
            // T_<SHIFR> with the district commission row of the same number; each value is
            // overwritten only when non-empty, so the "" defaults survive and NUMOKR stays null
            // when nothing matches.
            if ("189".equals(SHIFR) || "316".equals(SHIFR)) {
                preparedStatement = connection.prepareStatement("SELECT T1.NUMOKR, T2.NAMOKR, T2.NAMROD, T2.NAMDAT FROM T_" + SHIFR + " T1, KOMISSOKRMAJ T2 WHERE T1.IDPERSONA=? AND T1.IDUNION=? AND T2.IDVBR=? AND T1.NUMOKR=T2.NUMOKR");
                preparedStatement.setString(1, IDPERSONA);
                preparedStatement.setString(2, unionID);
                preparedStatement.setString(3, IDVBR);
                result = preparedStatement.executeQuery();
                if (result.next()) {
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
                    // Mandate text is added only when the dative district name lacks "округ" or
                    // contains "автономный"; for example NAMDAT "Первому округу" contains "округ"
                    // and not "автономный", so sNameMandOkr stays "".
                    if (!NAMDAT.toLowerCase().contains("округ")
                            || NAMDAT.toLowerCase().contains("автономный")) {
                        sNameMandOkr = Utils.getNumMandate(connection, IDVBR, NUMOKR, Padej.DatEd)
                                + " избирательному округу ";
                    }
                }
                preparedStatement.close();
            }
            preparedStatement = connection.prepareStatement("SELECT NAMEOTHERIZO FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                NAMEOTHERIZO = result.getString("NAMEOTHERIZO");
            }
            preparedStatement.close();
            // Built once here and reused for every education field printed in extractLists.
            infobjectEducation = new InfobjectEducation(connection, IDVBR, SHIFR, Utils.TypeReport.DECLARATION);
            // Each matching row sets one flag; if several rows match the same field, the last one
            // read wins.
            preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, PRPRINTZAYAV FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND NAMEFIELDDB LIKE '%PERSONA_SUDIM%'");
            preparedStatement.setString(1, IDVBR);
            preparedStatement.setString(2, SHIFR);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                if (result.getString("NAMEFIELDDB") != null && result.getString("NAMEFIELDDB").contains("PERSONA_SUDIM.TEXTSUDIM")) {
                    isTextsudim = result.getBoolean("PRPRINTZAYAV");
                } else if (result.getString("NAMEFIELDDB") != null && result.getString("NAMEFIELDDB").contains("PERSONA_SUDIM.DATEOFF")) {
                    isTypeoff = result.getBoolean("PRPRINTZAYAV");
                }
            }
            preparedStatement.close();
            // Reset to "" so REPORTTEMP is written as empty when no union row exists for the
            // election.
            SROKCANDYEAR = "";
            preparedStatement = connection.prepareStatement("SELECT SROKCANDYEAR FROM T_UNION WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                SROKCANDYEAR = Utils.DateToStr(result.getBigDecimal("SROKCANDYEAR"));
            }
            preparedStatement.close();
            // The UPDATE writes to every T_UNION row of this election, not only this union.
            preparedStatement = connection.prepareStatement("UPDATE T_UNION SET REPORTTEMP=? WHERE IDVBR=?");
            preparedStatement.setString(1, SROKCANDYEAR);
            preparedStatement.setString(2, IDVBR);
            preparedStatement.executeUpdate();
            // Commits everything pending on the shared connection, not just the update above.
            connection.commit();
        } catch (SQLException ex) {
            Logger.getLogger(RepConsCandStat.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // The tail starts with a comma and PERSONA.IDPERSONA, so a column list has to be put in
        // front of it, and extractLists reads that ID by column name. The LEFT JOINs keep the
        // person row even without education, document-type or record rows.
        if ("1".equals(VIDVIBREF)) {
            select = ", PERSONA.IDPERSONA FROM T_UNION LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_UNION.VIDDOC, PERSONA LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA AND PERSONA_OBR.SHIFROBJ=" + SHIFR + " LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA AND PERSONA_SUDIM.SHIFROBJ=" + SHIFR + " WHERE PERSONA.IDPERSONA=T_UNION.IDPERSONA AND PERSONA.IDPERSONA=?";
        } else {
            select = ", PERSONA.IDPERSONA FROM T_" + SHIFR + " LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_" + SHIFR + ".VIDDOC, "
                    + "PERSONA LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA AND PERSONA_OBR.SHIFROBJ=" + SHIFR + " "
                    + "LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA AND PERSONA_SUDIM.SHIFROBJ=" + SHIFR + " "
                    + "WHERE PERSONA.IDPERSONA=T_" + SHIFR + ".IDPERSONA AND PERSONA.IDPERSONA=?";
        }
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    /**
     * Returns "FAM IMIA OTCH - ", skipping empty parts and a null surname; for example FAM "A",
     * IMIA "B" and empty OTCH give "A B - ", while a null surname with IMIA "B" gives " B - ". It
     * returns "" when no row is found or the query fails.
     */
    @Override
    public String getName() {
        try {
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf = result.getString("FAM") != null ? result.getString("FAM") : "";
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
            Logger.getLogger(RepConsCandStat.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return "";
    }

    /**
     * Produces placeholder-to-text pairs from cached constructor fields plus two queries, and
     * unlike the constructor it rethrows query failures to the caller.
     */
    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        String buf = "", bufImen = "", bufRod = "", bufTvor = "", bufDat = "";
        try {
            // "ORG" takes the organising commission names from the election row; any other value
            // takes the district commission for NUMOKR. The organising branch has no dative
            // column, so <text_komissdat> stays "" there.
            if ("ORG".equals(typeComission)) {
                preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN, KOMISSORGNAME, KOMISSORGNAMEROD, KOMISSORGNAMETVOR FROM VBRS WHERE IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN"))) {
                        // The accusative name is prefixed with "В ", so the heading line reads as
                        // an address to the commission.
                        buf = "В " + result.getString("KOMISSORGNAMEVN");
                    }
                    if (result.getString("KOMISSORGNAME") != null && !"".equals(result.getString("KOMISSORGNAME"))) {
                        bufImen = result.getString("KOMISSORGNAME");
                    }
                    if (result.getString("KOMISSORGNAMEROD") != null && !"".equals(result.getString("KOMISSORGNAMEROD"))) {
                        bufRod = result.getString("KOMISSORGNAMEROD");
                    }
                    if (result.getString("KOMISSORGNAMETVOR") != null && !"".equals(result.getString("KOMISSORGNAMETVOR"))) {
                        bufTvor = result.getString("KOMISSORGNAMETVOR");
                    }
                }
            } else {
                preparedStatement = connection.prepareStatement("SELECT NAMIKVN, NAMIK, NAMIKROD, NAMIKDAT, NAMIKTVOR FROM KOMISSOKRMAJ WHERE IDVBR=? AND NUMOKR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.setString(2, NUMOKR);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if (result.getString("NAMIKVN") != null && !"".equals(result.getString("NAMIKVN"))) {
                        buf = "В " + result.getString("NAMIKVN");
                    }
                    if (result.getString("NAMIK") != null && !"".equals(result.getString("NAMIK"))) {
                        bufImen = result.getString("NAMIK");
                    }
                    if (result.getString("NAMIKROD") != null && !"".equals(result.getString("NAMIKROD"))) {
                        bufRod = result.getString("NAMIKROD");
                    }
                    if (result.getString("NAMIKDAT") != null && !"".equals(result.getString("NAMIKDAT"))) {
                        bufDat = result.getString("NAMIKDAT");
                    }
                    if (result.getString("NAMIKTVOR") != null && !"".equals(result.getString("NAMIKTVOR"))) {
                        bufTvor = result.getString("NAMIKTVOR");
                    }
                }
            }
            // Closed here because the variable is reused for the name query; the last statement is
            // closed in finally.
            preparedStatement.close();
            arrayText.put("<text_komiss>", buf);
            arrayText.put("<text_komissimen>", bufImen);
            arrayText.put("<text_komissrod>", bufRod);
            arrayText.put("<text_komissdat>", bufDat);
            arrayText.put("<text_komisstvor>", bufTvor);
            // Same name assembly as getName but without the trailing dash; an empty surname is
            // also skipped here.
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = "";
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                    buf = result.getString("FAM");
                }
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf = buf + " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf = buf + " " + result.getString("OTCH");
                }
                arrayText.put("<text_fio>", buf);
            } else {
                arrayText.put("<text_fio>", "");
            }
            arrayText.put("<text_namesoziv>", NAMESOZIVROD);
            // The vote date is printed only when VIDVIBREF and UROVPROVED are both "1".
            if ("1".equals(VIDVIBREF) && "1".equals(UROVPROVED)) {
                arrayText.put("<text_dategol>", DATEGOL);
            } else {
                arrayText.put("<text_dategol>", "");
            }
            arrayText.put("<text_ppio>", sPartyD);
            // Quotation marks are added only where missing; for example X becomes "X" and "X"
            // stays unchanged. Any code other than ПП leaves the association name blank.
            if ("ПП".equals(CODESUBJVIDV) && NAMEIZBIROBJ != null) {
                if (NAMEIZBIROBJ.startsWith("\"")) {
                    buf = NAMEIZBIROBJ;
                } else {
                    buf = "\"" + NAMEIZBIROBJ;
                }
                if (!buf.endsWith("\"")) {
                    buf = buf + "\"";
                }
            } else {
                buf = "";
            }
            arrayText.put("<text_nameizbirobj>", buf);
            // Several keys carry the same value so templates using either placeholder name get
            // filled; only <text_okrname> adds a trailing space.
            arrayText.put("<text_okrname>", NAMDAT + " ");
            arrayText.put("<text_okrnamerod>", NAMROD);
            arrayText.put("<text_okrnam>", NAMOKR);
            arrayText.put("<text_okrrod>", NAMROD);
            arrayText.put("<text_okrdat>", NAMDAT);
            arrayText.put("<text_mandokrname>", sNameMandOkr);
            arrayText.put("<text_okrnum>", NUMOKR);
            arrayText.put("<text_okrnumb>", NUMOKR);
            arrayText.put("<text_orgvlname>", ORGVLNAMROD);
            // Four wordings: ПП with UROVPROVED "1" gives "другой", ПП otherwise "другому", and
            // non-ПП codes give "какой-либо" or "какому-либо".
            if ("ПП".equals(CODESUBJVIDV)) {
                if ("1".equals(UROVPROVED)) {
                    buf = "другой";
                } else {
                    buf = "другому";
                }
            } else {
                if ("1".equals(UROVPROVED)) {
                    buf = "какой-либо";
                } else {
                    buf = "какому-либо";
                }
            }
            arrayText.put("<text_other>", buf);
            arrayText.put("<text_listrgname>", NAMESPISRG_ROD);
            arrayText.put("<text_otherizoname>", NAMEOTHERIZO);
        } catch (SQLException ex) {
            Logger.getLogger(RepConsCandStat.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return arrayText;
    }

    /**
     * This report produces no table cells; an empty map is returned.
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
     * Reads the printable field configuration, runs the generated candidate query and joins the
     * printed values into one line inside a single PersonsList stored under "<list>".
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        String buf = "";
        try {
            // Only fields marked for printing are read, in NUMPRINTZAYAV order, which sets the
            // order of the output text.
            preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINTZAYAV, PRUPPERCASEZAYAV FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND PRPRINTZAYAV=1 ORDER BY NUMPRINTZAYAV");
            preparedStatement.setString(1, IDVBR);
            preparedStatement.setString(2, SHIFR);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                if (result.getString("NAMEPRINTZAYAV") != null && !"".equals(result.getString("NAMEPRINTZAYAV"))) {
                    // Hyphens in labels become en dashes; a null or empty label is stored as "",
                    // which keeps the four lists aligned.
                    namePrint.add(result.getString("NAMEPRINTZAYAV").replace("-", "–"));
                } else {
                    namePrint.add("");
                }
                isUppercase.add(result.getString("PRUPPERCASEZAYAV"));
            }
            preparedStatement.close();
            // The generated query is read by position, with column i + shift + 1 matched to
            // nameFields i.
            select = Utils.generateSelect(nameFields, isUppercase, select);
            PersonsList candidate = new PersonsList();
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = "";
                // shift becomes 1 after the TEXTSUDIM field when isTypeoff is set, because the
                // code then expects one extra column after it. For example, with fields [A,
                // TEXTSUDIM, B] A is read from column 1, TEXTSUDIM from 2 and B from 4.
                int shift = 0;
                for (int i = 0; i < nameFields.size(); i++) {
                    // Null or empty values print nothing, but the shift is still applied for the
                    // TEXTSUDIM field so later columns stay aligned.
                    if (result.getString(i + shift + 1) == null || "".equals(result.getString(i + shift + 1))) {
                        if (nameFields.get(i) != null && nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM") && isTypeoff) {
                            shift = 1;
                        }
                        continue;
                    }
                    // These fields are never printed on their own by this loop, even when they
                    // hold a value.
                    if ("T_148.NUMRG".equals(nameFields.get(i))
                            || "T_148.NUMCANDRG".equals(nameFields.get(i))
                            || "T_189.NUMOKR".equals(nameFields.get(i))
                            || "T_189.NAMEOKR".equals(nameFields.get(i))
                            || "'3' TYPEOKR".equals(nameFields.get(i))
                            || "PERSONA_OBR.YEARENDOBR".equals(nameFields.get(i))
                            || "PERSONA_OBR.VIDDOCOBR".equals(nameFields.get(i))
                            || "PERSONA_OBR.SERDOCOBR".equals(nameFields.get(i))
                            || "PERSONA_OBR.NUMDOCOBR".equals(nameFields.get(i))
                            || "PERSONA_OBR.DATEDOCOBR".equals(nameFields.get(i))
                            || (nameFields.get(i) != null && nameFields.get(i).contains("PERSONA_SUDIM.DATEOFF"))) {
                        continue;
                    }
                    // Both education fields call generateEducation for the person ID read by name,
                    // NAMEORG with false and NUMDOC with true, reusing the InfobjectEducation
                    // built in the constructor.
                    if ("PERSONA_OBR.NAMEORG".equals(nameFields.get(i))) {
                        buf += namePrint.get(i) + Utils.generateEducation(connection, unionID, result.getString("PERSONA.IDPERSONA"), SHIFR, false, infobjectEducation);
                    } else if ("PERSONA_OBR.NUMDOC".equals(nameFields.get(i))) {
                        buf += namePrint.get(i) + Utils.generateEducation(connection, unionID, result.getString("PERSONA.IDPERSONA"), SHIFR, true, infobjectEducation);
                    } else if (nameFields.get(i) != null && nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM")) {
                        // The record text comes from generateCriminal, driven by the two
                        // PRPRINTZAYAV flags read in the constructor.
                        buf += namePrint.get(i) + Utils.generateCriminal(connection, unionID, result.getString("PERSONA.IDPERSONA"), SHIFR, isTextsudim, isTypeoff);
                        if (isTypeoff) {
                            shift = 1;
                        }
                    } else {
                        // The birth date uses the long day, month, year and "года" form; other
                        // type "D" fields use RU_DATE, and a "CheckBox_On" value prints only its
                        // label.
                        if ("PERSONA.DATEROJ".equals(nameFields.get(i))) {
                            buf += namePrint.get(i) + date1.format(result.getDate(i + shift + 1)) + " " + date2.format(result.getDate(i + shift + 1)) + " года";
                        } else if ("D".equals(typeField.get(i))) {
                            buf += namePrint.get(i) + RU_DATE.format(result.getDate(i + shift + 1));
                        } else {
                            if ("CheckBox_On".equals(result.getString(i + shift + 1))) {
                                buf += namePrint.get(i);
                            } else {
                                buf += namePrint.get(i) + result.getString(i + shift + 1);
                            }
                        }
                    }
                }
                // The joined text is trimmed and added as the only data line; when no person row
                // is found, the candidate is still added with no lines.
                candidate.getDataLists().add(buf.trim());
            }
            dataList.add(candidate);
        } catch (SQLException ex) {
            Logger.getLogger(RepConsCandStat.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // The single candidate is returned under the "<list>" key.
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
