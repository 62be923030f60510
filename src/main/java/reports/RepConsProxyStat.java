/*
 * Builds the fill-in data for a consent form in which a person agrees to act as a proxy or
 * authorized representative. The constructor runs a chain of lookups and stores the results in
 * fields: the candidate person tied to the proxy record, the election, its level and kind, the
 * nominating body's name, how the candidate was nominated, and the district names. extractText
 * then picks a wording branch by SHIFR (144, 145, 17, 203, 311) to fill template tags, and
 * extractLists turns the configured field list into one caption-plus-value text line per result
 * row. All methods share one statement field and one result-set field, and the field-configuration
 * lists are instance state that extractLists appends to and never clears.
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
 * RU_SYMBOLS, RU_MONTHS and RU_DATE are used below without qualification, so they are inherited
 * through ReportInterface.
 */
public class RepConsProxyStat implements ReportInterface{
    /**
     * date1 formats only the day number and date2 the month name plus the four-digit year. Callers
     * join the two with a non-breaking space so a birth date does not wrap between day and month.
     */
    SimpleDateFormat date1, date2;
    Connection connection;
    /**
     * CODESUBJVIDV, NAMOKR, NAMROD, NAMDAT and sNameMandOkr start as "" so that later
     * concatenations produce empty text when no row is found; NUMOKR has no default and stays null
     * in that case.
     */
    String unionID, IDVBR, CODEINICIATIVEGROUP, UROVPROVED, VIDVIBREF, CODESUBJVIDV = "", NAMEIZBIROBJ, IDDU, 
            IDPERSONA, SHIFR, NUMOKR, NAMOKR="", NAMROD="", NAMDAT="", sNameMandOkr = "", typeComission;
    boolean isCIK;
    /**
     * Two grammatical forms of the nominating-body phrase, both chosen in the constructor from
     * UROVPROVED. sPartyR follows wording such as "proxy of …", and sPartyT follows "выдвинутого"
     * (nominated by …).
     */
    String sPartyR, sPartyT;
    /**
     * Reused by every query in every method: each step closes the previous statement before
     * assigning a new one, and each finally block closes whichever statement is current through
     * Utils.close.
     */
    PreparedStatement preparedStatement;	
    ResultSet result;
     /**
      * Static, so every instance reports the same output title through getFileOutput.
      */
     static String fileOutput="Согласие быть доверенным(уполномоченным)";
    /**
     * Holds only the FROM/WHERE tail set at the end of the constructor; extractLists replaces it
     * with the full generated query, whose single parameter is the proxy record id.
     */
    String select, reportCode;
    /**
     * nameFields, typeField, namePrint and isUppercase are parallel lists in which index j
     * describes one configured field; dataFields holds one row per query row, with one value per
     * field at the same index j.
     */
    ArrayList<String> nameFields = new ArrayList<>();
    ArrayList<String> typeField = new ArrayList<>();
    ArrayList<String> namePrint = new ArrayList<>();
    ArrayList<ArrayList<String>> dataFields = new ArrayList<>();
    ArrayList<String> isUppercase = new ArrayList<>();
    
    /**
     * The lookups run in this order because each one feeds the next. IDPERSONA is needed for the
     * T_316 queries, and IDVBR is needed for the VBRS and KOMISSOKRMAJ queries. A SQLException is
     * only logged, so the instance is still built with whatever fields were set before the
     * failure.
     */
    public RepConsProxyStat(Connection connection, String unionID, String idDoveruPol, String shifr, String sCommision, String reportCode) {
        
        this.connection = connection;
        this.unionID = unionID;
        IDDU = idDoveruPol;
        SHIFR = shifr;
        typeComission = sCommision;
        this.reportCode = reportCode;

        // SimpleDateFormat takes a copy of the symbols when it is constructed, so the month names
        // must be set before date2 is created for it to print them.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        
        try {
            // Reads the person id stored on the proxy record. Later steps treat it as the
            // candidate for the T_316 district lookup and the PERSONA name lookup.
            preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_DOVERUPOL WHERE ID=?");
            preparedStatement.setString(1, IDDU);
            result = preparedStatement.executeQuery();
            if(result.next()){
                IDPERSONA = result.getString("IDPERSONA");
            }
            preparedStatement.close();
            
            // CODEINICIATIVEGROUP is read here only for the SHIFR 17 branch of extractText, where
            // the value "2" selects the voter-group wording.
            preparedStatement = connection.prepareStatement("SELECT IDVBR, CODEINICIATIVEGROUP FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
                CODEINICIATIVEGROUP = result.getString("CODEINICIATIVEGROUP");
            }
            preparedStatement.close();
            
            // UROVPROVED "1" selects the political-party phrases; any other value, including null
            // when no row exists, selects the electoral-association phrases.
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
            }
            preparedStatement.close();
            if ("1".equals(UROVPROVED)) {
                sPartyR = "политической партии ";
                sPartyT = "политической партией ";
            } else {
                sPartyR = "избирательного объединения ";
                sPartyT = "избирательным объединением ";
            }
            
            // VIDVIBREF is compared with "1" and "2" later. "1" together with UROVPROVED "1"
            // selects the presidential wording, and "2" adds the district phrases.
            preparedStatement = connection.prepareStatement("SELECT VIDVIBREF FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                VIDVIBREF = result.getString("VIDVIBREF");
            }
            preparedStatement.close();
            
            // Defaults to "" when the union row is missing, because extractText calls startsWith
            // and concatenation on this value.
            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                NAMEIZBIROBJ = result.getString("NAMEIZBIROBJ");
            } else {
                NAMEIZBIROBJ = "";
            }
            preparedStatement.close();
            
            // Derives how the candidate was nominated. When VIDVIBREF is "1", the value is read
            // directly from the union. Otherwise KD_CONFIG decides: if DISTRMODE is not "0" and
            // SHIFR is not 144, 17 or 203, the per-candidate T_316 value is mapped by DECODE to
            // "ПП" or "СМ" (or '' for anything else). In the remaining cases it is fixed to "ПП".
            // Example: DISTRMODE "1", SHIFR "145" and a T_316 value of "Самовыдвижение" give "СМ".
            // Only "ПП" is tested later; every other value leads to the self-nomination wording.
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
                    // If KD_CONFIG has no row, none of these branches runs and CODESUBJVIDV keeps
                    // its initial "".
                    if (!"0".equals(result.getString("DISTRMODE"))&&
                            !"144".equals(SHIFR)&&!"17".equals(SHIFR)&&!"203".equals(SHIFR)) {
                        // The KD_CONFIG statement is closed here before the field is reassigned;
                        // the T_316 statement opened next is closed at the shared close after the
                        // if/else.
                        preparedStatement.close();
                        preparedStatement = connection.prepareStatement("SELECT DECODE(lower(CODESUBJVIDV), "
                                + "'политическая партия', 'ПП', 'самовыдвижение', 'СМ', '') CODESUBJVIDV "
                                + "FROM T_316 WHERE IDUNION=? AND IDPERSONA=?");
                        preparedStatement.setString(1, this.unionID);
                        preparedStatement.setString(2, IDPERSONA);
                        result = preparedStatement.executeQuery();
                        if (result.next()) {
                           CODESUBJVIDV = result.getString("CODESUBJVIDV");
                        }
                    } else {
                        CODESUBJVIDV = "ПП";
                    }
                }
            }
            preparedStatement.close();

            // Finds the candidate's district in this election by joining the candidate's T_316 row
            // with the district commission table on NUMOKR. Only the first row is used, and each
            // column overwrites its field only when it is non-empty, so the "" defaults survive
            // missing values.
            preparedStatement = connection.prepareStatement("SELECT T1.NUMOKR, T2.NAMOKR, T2.NAMROD, T2.NAMDAT "
                    + "FROM T_316 T1, KOMISSOKRMAJ T2 WHERE "
                            + "T1.IDPERSONA=? AND "
                            + "T1.IDUNION=? AND "
                            + "T2.IDVBR=? AND "
                            + "T1.NUMOKR=T2.NUMOKR");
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
                // District wording is added when the dative name lacks "округ" or contains
                // "автономный"; an empty NAMDAT also qualifies. Example: NAMDAT "Центральному"
                // with UROVPROVED "1" becomes "одномандатному избирательному округу Центральному",
                // and sNameMandOkr becomes " одномандатный избирательный округ". At other levels,
                // NAMDAT is left unchanged and sNameMandOkr is the dative mandate phrase returned
                // by Utils.getNumMandate followed by " избирательному округу".
                if (!((NAMDAT).toLowerCase().contains("округ"))||((NAMDAT).toLowerCase().contains("автономный"))) {
                    if ("1".equals(UROVPROVED)) {
                        sNameMandOkr = " одномандатный избирательный округ";
                        NAMDAT = "одномандатному избирательному округу " + NAMDAT;
                    } else {
                        sNameMandOkr = " " + Utils.getNumMandate(connection, IDVBR, NUMOKR, ReportInterface.Padej.DatEd)
                                + " избирательному округу";
                    }
                }
            }
            
        } catch (SQLException ex) {
            // Logged without rethrowing; extractText and extractLists then run with the fields
            // that were filled before the error.
            Logger.getLogger(RepConsProxyStat.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        
        // A LEFT JOIN keeps the proxy row even when its document-type code has no match in
        // DOCTYPES.
        select = " FROM T_DOVERUPOL LEFT JOIN DOCTYPES "
                + "ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC "
                + "WHERE T_DOVERUPOL.ID=?";
    
    }
    
    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    /**
     * Builds "surname name patronymic - ", skipping an empty name or patronymic. Example: FAM "A",
     * IMIA "B", OTCH null gives "A B - ". Returns "" when no row is found or when a SQLException
     * is logged.
     */
    @Override
    public String getName() {
        try {
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM T_DOVERUPOL WHERE ID=?");
            preparedStatement.setString(1, IDDU);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf = result.getString("FAM");
                if(result.getString("IMIA")!=null&&!"".equals(result.getString("IMIA"))){
                    buf += " "+result.getString("IMIA");
                }
                if(result.getString("OTCH")!=null&&!"".equals(result.getString("OTCH"))){
                    buf += " "+result.getString("OTCH");
                }
                // The " - " separator is appended only when some name text was collected.
                if (buf != null && !"".equals(buf)) {
                    buf += " - ";
                }
                return buf;
            } else {
                return "";
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepConsProxyStat.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            Utils.close(preparedStatement);
        }
        return "";
    }

    /**
     * Fills the template-tag map in fixed stages: the defaults, the commission line, the proxy's
     * full name, the SHIFR-specific phrases, and finally <text_iogicand>, <text_gosmun> and
     * <text_namesoziv>. Unlike the constructor, a SQLException is rethrown wrapped in Exception,
     * so the caller sees the failure.
     */
    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String>arrayText = new TreeMap<>();
        
        // buf is a running accumulator that several stages overwrite in turn. Its final value in
        // the SHIFR branches becomes <text_iogicand>. about becomes <text_candinfo>, and candID
        // carries the presidential candidate's person id between two queries.
        String buf="", about="", candID = "";
        boolean isGOSMUN = false;
        String gosmun = "";

        try {
            // шаблон один для всех объектов данных: тег, который ветвь ниже не заполняет, печатается пустым
            for (String tag : new String[]{"<text_subjvidv>", "<text_candinfo>", "<text_candprefix>", "<text_candfio>", "<text_canddr>",
                    "<text_aboutmyself>", "<text_fiocand>", "<text_drcand>", "<text_finance>", "<text_candidate>", "<text_okrname>",
                    "<text_okrnam>", "<text_okrrod>", "<text_okrdat>", "<text_mandokrname>", "<text_okrnum>", "<text_okrnumb>"}) {
                arrayText.put(tag, "");
            }
           
            // The "ORG" commission type uses the election's organizing-commission name from VBRS;
            // every other type uses the district commission name for NUMOKR. Both are prefixed
            // with "В ", and when the name is empty buf keeps its earlier value.
            if ("ORG".equals(typeComission)) {
                preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN"))) {
                        buf = "В " + result.getString("KOMISSORGNAMEVN");
                    }
                } else {
                    buf = "";
                }
            } else {
                preparedStatement = connection.prepareStatement("SELECT NAMIKVN FROM KOMISSOKRMAJ WHERE IDVBR=? AND NUMOKR=?");
                preparedStatement.setString(1, IDVBR);
                preparedStatement.setString(2, NUMOKR);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if (result.getString("NAMIKVN") != null && !"".equals(result.getString("NAMIKVN"))) {
                        buf = "В " + result.getString("NAMIKVN");
                    }
                }else buf = "";
            }
            preparedStatement.close();
            arrayText.put("<text_komiss>",buf );

            // Reads the proxy's own name parts, each appended only when non-empty. A non-empty
            // GOSMUN sets isGOSMUN, which adds the attached-order sentence to <text_gosmun> only
            // in the presidential cases of SHIFR 144 and 145.
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, GOSMUN FROM T_DOVERUPOL WHERE ID=?");
            preparedStatement.setString(1, IDDU);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if(result.getString("FAM")!=null&&!"".equals(result.getString("FAM"))){
                    buf = result.getString("FAM");
                }
                if(result.getString("IMIA")!=null&&!"".equals(result.getString("IMIA"))){
                    buf += " "+result.getString("IMIA");
                }
                if(result.getString("OTCH")!=null&&!"".equals(result.getString("OTCH"))){
                    buf += " "+result.getString("OTCH");
                }                
                arrayText.put("<text_fio>",buf);	
                if (result.getString("GOSMUN") != null && !"".equals(result.getString("GOSMUN"))) isGOSMUN = true;
            }else{
                arrayText.put("<text_fio>","");
            }
            preparedStatement.close();
                
            // SHIFR 144 is worded as a proxy of the party or association itself. The name is
            // wrapped in quotes without doubling any quote it already has. Example: Alpha becomes
            // "Alpha", and a name that already starts and ends with a quote is kept as is.
            if ("144".equals(SHIFR)) {
                buf = sPartyR;
                if ((NAMEIZBIROBJ).startsWith("\"")) {
                    buf += NAMEIZBIROBJ;
                } else {
                    buf += "\"" + NAMEIZBIROBJ;
                }
                if (!(buf).endsWith("\"")) {
                    buf += "\"";
                }
                arrayText.put("<text_subjvidv>", buf);
                arrayText.put("<text_candinfo>","");
                arrayText.put("<text_candprefix>", "");
                arrayText.put("<text_candfio>","");
                arrayText.put("<text_canddr>","");
                // The presidential suffix goes only into buf (the <text_iogicand> phrase), not
                // into <text_subjvidv>.
                if ("1".equals(VIDVIBREF)&&"1".equals(UROVPROVED)){
                    buf += " на выборах Президента Российской Федерации";
                    arrayText.put("<text_aboutmyself>", "Сведения о себе:");
                    if (isGOSMUN) gosmun = "Копия приказа (иного документа) об освобождении меня от исполнения служебных обязанностей (в том числе на период отпуска) на период осуществления полномочий доверенного лица прилагается.";
                } else{
                    arrayText.put("<text_aboutmyself>", "О себе сообщаю следующие сведения:"); 
                }
                arrayText.put("<text_fiocand>","");
                arrayText.put("<text_drcand>","");
                arrayText.put("<text_finance>","");
                arrayText.put("<text_candidate>","");
                arrayText.put("<text_okrname>","");
                arrayText.put("<text_mandokrname>","");
                arrayText.put("<text_okrnum>","");
            } else if ("145".equals(SHIFR)) {
                if("1".equals(VIDVIBREF)&&"1".equals(UROVPROVED)){
                    buf = "кандидата на должность Президента Российской Федерации";
                    arrayText.put("<text_candidate>", buf);
                    
                    String buf2 ="";
                    // Each genitive name part is prefixed with a space, so a non-empty
                    // <text_fiocand> starts with a space that separates it from the preceding
                    // template text.
                    preparedStatement = connection.prepareStatement("SELECT FAMILROD, IMIAROD, OTCHROD, IDPERSONA FROM T_UNION WHERE IDUNION=?");
                    preparedStatement.setString(1, unionID);
                    result = preparedStatement.executeQuery();
                    if(result.next()){
                        if(result.getString("FAMILROD")!=null&&!"".equals(result.getString("FAMILROD"))){
                            buf2 += " "+result.getString("FAMILROD");
                        }
                        if(result.getString("IMIAROD")!=null&&!"".equals(result.getString("IMIAROD"))){
                            buf2 += " "+result.getString("IMIAROD");
                        }
                        if(result.getString("OTCHROD")!=null&&!"".equals(result.getString("OTCHROD"))){
                            buf2 += " "+result.getString("OTCHROD");
                        }
                        arrayText.put("<text_fiocand>",buf2);	
                        if (result.getString("IDPERSONA") != null && !"".equals(result.getString("IDPERSONA"))) {
                            candID = result.getString("IDPERSONA");
                        }
                    }else{
                        arrayText.put("<text_fiocand>","");
                    }
                    preparedStatement.close();
                    // candID stays "" when the union row has no IDPERSONA, and then this lookup is
                    // expected to find no person. The date renders as ", d<NBSP><month>
                    // yyyy<NBSP>г.р". Example: 5 March 1970 gives ", 5", a non-breaking space, the
                    // March name and " 1970", then a non-breaking space and "г.р".
                    preparedStatement = connection.prepareStatement("SELECT DATEROJ FROM PERSONA WHERE IDPERSONA=?");
                    preparedStatement.setString(1, candID);
                    result = preparedStatement.executeQuery();
                    if (result.next()) {
                        if(result.getString("DATEROJ")!=null&&!"".equals(result.getString("DATEROJ"))){
                            buf2 = ", "+date1.format(result.getDate("DATEROJ"))+"\u00A0"
                            +date2.format(result.getDate("DATEROJ"))+"\u00A0г.р";
                            arrayText.put("<text_drcand>",buf2);
                        }
                    } else {
                       arrayText.put("<text_drcand>","");
                    }
                    preparedStatement.close();
                    
                    if (isGOSMUN) gosmun = "Копия приказа (иного документа) об освобождении меня от исполнения служебных обязанностей (в том числе на период отпуска) на период осуществления полномочий доверенного лица прилагается.";
                    arrayText.put("<text_subjvidv>","");
                    arrayText.put("<text_okrname>","");
                    arrayText.put("<text_okrnam>","");
                    arrayText.put("<text_okrrod>","");
                    arrayText.put("<text_okrdat>","");
                    arrayText.put("<text_mandokrname>","");
                    arrayText.put("<text_okrnum>","");
                    arrayText.put("<text_okrnumb>","");                    
                } else {
                    buf = "кандидата, выдвинутого ";
                    arrayText.put("<text_candidate>", buf);
                    // Only the code "ПП" produces the party wording in the instrumental form
                    // (sPartyT); "СМ", "" or null produce the self-nomination phrase. subjvidv is
                    // kept alongside buf so the tag does not carry the "кандидата, выдвинутого "
                    // prefix.
                    if ("ПП".equals(CODESUBJVIDV)) {
                        buf += sPartyT;
                        String subjvidv = sPartyT;
                        if ((NAMEIZBIROBJ).startsWith("\"")) {
                            buf += NAMEIZBIROBJ;
                            subjvidv += NAMEIZBIROBJ;
                        } else {
                            buf += "\"" + NAMEIZBIROBJ;
                            subjvidv += "\"" + NAMEIZBIROBJ;
                        }
                        if (!(buf).endsWith("\"")) {
                            buf += "\"";
                            subjvidv += "\"";
                        }
                        arrayText.put("<text_subjvidv>", subjvidv);
                    } else {
                        buf += "в порядке самовыдвижения";
                        arrayText.put("<text_subjvidv>","в порядке самовыдвижения");
                    }

                    // District elections (VIDVIBREF "2") append " по " + NAMDAT + sNameMandOkr + "
                    // №<NBSP>" + NUMOKR to buf and publish each piece as its own tag. For example,
                    // NAMDAT "одномандатному избирательному округу Центральному" with NUMOKR "3"
                    // ends the phrase with "№", a non-breaking space and "3". UROVPROVED "1" adds
                    // one more space after " по ".
                    if ("2".equals(VIDVIBREF)) {
                        buf += " по ";
                        if ("1".equals(UROVPROVED)) {
                            buf += " ";
                        }
                        buf += NAMDAT + sNameMandOkr + " №\u00A0" + NUMOKR;
                        arrayText.put("<text_okrname>", " по " + NAMDAT);
                        arrayText.put("<text_okrnam>", NAMOKR);
                        arrayText.put("<text_okrrod>", NAMROD);
                        arrayText.put("<text_okrdat>", NAMDAT);
                        arrayText.put("<text_mandokrname>", sNameMandOkr);
                        arrayText.put("<text_okrnum>", " №\u00A0" + NUMOKR);
                        arrayText.put("<text_okrnumb>", NUMOKR);
                    } else {                        
                        arrayText.put("<text_okrname>","");
                        arrayText.put("<text_okrnam>","");
                        arrayText.put("<text_okrrod>","");
                        arrayText.put("<text_okrdat>","");
                        arrayText.put("<text_mandokrname>","");
                        arrayText.put("<text_okrnum>","");
                        arrayText.put("<text_okrnumb>","");                        
                    }
                    about = "Сведения о кандидате, доверенным лицом которого я даю согласие быть: ";                    
                    String buf2 ="";
                    arrayText.put("<text_candprefix>","Сведения о кандидате, доверенным лицом которого я даю согласие быть: ");
                    // Fills about (prefix plus name plus comma-separated birth date) for
                    // <text_candinfo>, and separately fills <text_candfio> and <text_canddr>.
                    // <text_canddr> has no leading comma and ends with "г.р.". These tags are
                    // written only when the PERSONA row exists; otherwise they keep the defaults.
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA WHERE IDPERSONA=?");
                    preparedStatement.setString(1, IDPERSONA);
                    result = preparedStatement.executeQuery();
                    if (result.next()) {
                        if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                            about += result.getString("FAM");
                            buf2 += result.getString("FAM");
                        }
                        if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                            about += " " + result.getString("IMIA");
                            buf2 += " " + result.getString("IMIA");
                        }
                        if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                            about += " " + result.getString("OTCH");
                            buf2 += " " + result.getString("OTCH");
                        }
                        arrayText.put("<text_candfio>",buf2);
                        if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                            about += ", " + date1.format(result.getDate("DATEROJ"))+"\u00A0" + date2.format(result.getDate("DATEROJ")) + "\u00A0г.р.";
                            buf2 = date1.format(result.getDate("DATEROJ"))+"\u00A0" + date2.format(result.getDate("DATEROJ")) + "\u00A0г.р.";
                        }else{
                            buf2 = "";
                        }
                        arrayText.put("<text_canddr>",buf2);  
                    }
                    preparedStatement.close();
                    arrayText.put("<text_fiocand>","");
                    arrayText.put("<text_drcand>","");
                }
                
                // about is still "" in the presidential case, so <text_candinfo> is empty there.
                arrayText.put("<text_candinfo>", about);
                arrayText.put("<text_aboutmyself>", "Сведения о себе:");
                arrayText.put("<text_finance>","");
            } else if ("17".equals(SHIFR)) {
                // With report code "23", the finance phrase is prefixed; otherwise buf starts as a
                // single space so the following text stays separated.
                if ("23".equals(reportCode)) {
                    buf = "по финансовым вопросам ";
                } else {
                    buf = " ";
                }
                arrayText.put("<text_finance>",buf);
                // CODEINICIATIVEGROUP "2" produces the voter-group wording and reads the candidate
                // the same way as the presidential case of SHIFR 145. Any other value produces the
                // party or association wording in the form held in sPartyR.
                if ("2".equals(CODEINICIATIVEGROUP)) {
                    buf += "группы избирателей, созданной для поддержки самовыдвижения кандидата "
                            + "на должность Президента Российской Федерации";
                    arrayText.put("<text_subjvidv>","группы избирателей, "
                            + "созданной для поддержки самовыдвижения кандидата "
                            + "на должность Президента Российской Федерации");
                    String buf2 = "";
                    preparedStatement = connection.prepareStatement("SELECT FAMILROD, IMIAROD, OTCHROD, IDPERSONA FROM T_UNION WHERE IDUNION=?");
                    preparedStatement.setString(1, unionID);
                    result = preparedStatement.executeQuery();
                    if(result.next()){
                        if(result.getString("FAMILROD")!=null&&!"".equals(result.getString("FAMILROD"))){
                            buf2 += " "+result.getString("FAMILROD");
                        }
                        if(result.getString("IMIAROD")!=null&&!"".equals(result.getString("IMIAROD"))){
                            buf2 += " "+result.getString("IMIAROD");
                        }
                        if(result.getString("OTCHROD")!=null&&!"".equals(result.getString("OTCHROD"))){
                            buf2 += " "+result.getString("OTCHROD");
                        }
                        arrayText.put("<text_fiocand>",buf2);	
                        if (result.getString("IDPERSONA") != null && !"".equals(result.getString("IDPERSONA"))) {
                            candID = result.getString("IDPERSONA");
                        }
                    }else{
                        arrayText.put("<text_fiocand>","");
                    }
                    preparedStatement.close();
                    preparedStatement = connection.prepareStatement("SELECT DATEROJ FROM PERSONA WHERE IDPERSONA=?");
                    preparedStatement.setString(1, candID);
                    result = preparedStatement.executeQuery();
                    if (result.next()) {
                        if(result.getString("DATEROJ")!=null&&!"".equals(result.getString("DATEROJ"))){
                            buf2 = ", "+date1.format(result.getDate("DATEROJ"))+"\u00A0"
                            +date2.format(result.getDate("DATEROJ"))+"\u00A0г.р";
                            arrayText.put("<text_drcand>",buf2);
                        }
                    } else {
                       arrayText.put("<text_drcand>","");
                    }
                    preparedStatement.close();
                    
                    arrayText.put("<text_aboutmyself>", "Сведения о себе:");
                } else {
                    buf += sPartyR;
                    String subjvidv = sPartyR;
                    if ((NAMEIZBIROBJ).startsWith("\"")) {
                        buf += NAMEIZBIROBJ;
                        subjvidv += NAMEIZBIROBJ;
                    } else {
                        buf += "\"" + NAMEIZBIROBJ;
                        subjvidv += "\"" + NAMEIZBIROBJ;
                    }
                    // The closing-quote test is made on buf, whose end matches subjvidv, so both
                    // receive the same closing quote.
                    if (!(buf).endsWith("\"")) {
                        buf += "\"";
                        subjvidv += "\"";
                    }
                    arrayText.put("<text_subjvidv>", subjvidv);
                    if ("1".equals(VIDVIBREF) && "1".equals(UROVPROVED)) {
                        buf += " на выборах Президента Российской Федерации";
                    }
                    arrayText.put("<text_fiocand>","");
                    arrayText.put("<text_drcand>","");
                    arrayText.put("<text_aboutmyself>", "О себе сообщаю следующие сведения:");
                }
                arrayText.put("<text_candinfo>","");
                arrayText.put("<text_candprefix>","");
                arrayText.put("<text_candfio>","");
                arrayText.put("<text_canddr>","");
                arrayText.put("<text_candidate>","");
                arrayText.put("<text_okrname>","");
                arrayText.put("<text_mandokrname>","");
                arrayText.put("<text_okrnum>","");
            } else if ("203".equals(SHIFR)) {
                buf = "по финансовым вопросам ";
                arrayText.put("<text_finance>",buf);
                preparedStatement = connection.prepareStatement("SELECT REGOPPNAME FROM T_DOVERUPOL WHERE ID=?");
                preparedStatement.setString(1, IDDU);
                result = preparedStatement.executeQuery();
                if(result.next()){
                    String subjvidv = result.getString("REGOPPNAME");
                    // The null check comes after equals, which is still correct because
                    // "".equals(null) returns false before subjvidv is dereferenced.
                    if(!"".equals(subjvidv) && subjvidv != null){
                        if(!subjvidv.startsWith("\"")){
                            buf+="\"" + subjvidv;
                            subjvidv = "\"" + subjvidv;
                        }else{
                            buf+=subjvidv;
                        }
                    
                        if(!subjvidv.endsWith("\"")){
                            buf+="\"";
                            subjvidv+="\"";
                        }
                    }
                    arrayText.put("<text_subjvidv>",subjvidv);
                }
                preparedStatement.close();
                arrayText.put("<text_fiocand>","");
                arrayText.put("<text_drcand>","");
                arrayText.put("<text_candinfo>","");
                arrayText.put("<text_candprefix>","");
                arrayText.put("<text_candfio>","");
                arrayText.put("<text_canddr>","");
                arrayText.put("<text_aboutmyself>","О себе сообщаю следующие сведения:");
                arrayText.put("<text_candidate>","");
                arrayText.put("<text_okrname>","");
                arrayText.put("<text_mandokrname>","");
                arrayText.put("<text_okrnum>","");
            } else if ("311".equals(SHIFR)) {
                if ("2".equals(VIDVIBREF)&& "1".equals(UROVPROVED)) {
                    buf = " по финансовым вопросам ";
                } else {
                    buf = "по финансовым вопросам ";
                }
                arrayText.put("<text_finance>",buf);
                if ("1".equals(VIDVIBREF)&&"1".equals(UROVPROVED)) {
                    buf += "кандидата на должность Президента Российской Федерации";
                    arrayText.put("<text_candidate>","кандидата на должность Президента Российской Федерации");
                    String buf2 ="";
                    preparedStatement = connection.prepareStatement("SELECT FAMILROD, IMIAROD, OTCHROD, IDPERSONA FROM T_UNION WHERE IDUNION=?");
                    preparedStatement.setString(1, unionID);
                    result = preparedStatement.executeQuery();
                    if(result.next()){
                        if(result.getString("FAMILROD")!=null&&!"".equals(result.getString("FAMILROD"))){
                            buf2 += " "+result.getString("FAMILROD");
                        }
                        if(result.getString("IMIAROD")!=null&&!"".equals(result.getString("IMIAROD"))){
                            buf2 += " "+result.getString("IMIAROD");
                        }
                        if(result.getString("OTCHROD")!=null&&!"".equals(result.getString("OTCHROD"))){
                            buf2 += " "+result.getString("OTCHROD");
                        }
                        arrayText.put("<text_fiocand>",buf2);	
                        if (result.getString("IDPERSONA") != null && !"".equals(result.getString("IDPERSONA"))) {
                            candID = result.getString("IDPERSONA");
                        }
                    }else{
                        arrayText.put("<text_fiocand>","");
                    }
                    preparedStatement.close();
                    preparedStatement = connection.prepareStatement("SELECT DATEROJ FROM PERSONA WHERE IDPERSONA=?");
                    preparedStatement.setString(1, candID);
                    result = preparedStatement.executeQuery();
                    if (result.next()) {
                        if(result.getString("DATEROJ")!=null&&!"".equals(result.getString("DATEROJ"))){
                            buf2 = ", "+date1.format(result.getDate("DATEROJ"))+"\u00A0"
                            +date2.format(result.getDate("DATEROJ"))+"\u00A0г.р";
                            arrayText.put("<text_drcand>",buf2);
                        }
                    } else {
                       arrayText.put("<text_drcand>","");
                    }
                    preparedStatement.close();
                } else {
                    buf += "кандидата, выдвинутого ";
                    arrayText.put("<text_candidate>","кандидата, выдвинутого ");
                    if ("ПП".equals(CODESUBJVIDV)) {
                        buf += sPartyT;
                        String subjvidv = sPartyT;
                        if ((NAMEIZBIROBJ).startsWith("\"")) {
                            buf += NAMEIZBIROBJ;
                            subjvidv += NAMEIZBIROBJ;
                        } else {
                            buf += "\"" + NAMEIZBIROBJ;
                            subjvidv += "\"" + NAMEIZBIROBJ;
                        }
                        if (!(buf).endsWith("\"")) {
                            buf += "\"";
                            subjvidv += "\"";
                        }
                        arrayText.put("<text_subjvidv>",subjvidv);
                    } else {
                        buf += "в порядке самовыдвижения";
                        arrayText.put("<text_subjvidv>","в порядке самовыдвижения");
                    }

                    if ("2".equals(VIDVIBREF)) {
                        buf += " по ";
                        if ("1".equals(UROVPROVED)) {
                            // Appends an empty string, so buf is unchanged and, unlike the SHIFR
                            // 145 branch, no extra space is added.
                            buf += "";
                        }
                        buf += NAMDAT + sNameMandOkr + " №\u00A0" + NUMOKR;
                        arrayText.put("<text_okrname>", " по " + NAMDAT);
                        arrayText.put("<text_okrnam>", NAMOKR);
                        arrayText.put("<text_okrrod>", NAMROD);
                        arrayText.put("<text_okrdat>", NAMDAT);
                        arrayText.put("<text_mandokrname>", sNameMandOkr);
                        arrayText.put("<text_okrnum>", " №\u00A0" + NUMOKR);
                        arrayText.put("<text_okrnumb>", NUMOKR);
                    } else {                        
                        arrayText.put("<text_okrname>","");
                        arrayText.put("<text_okrnam>","");
                        arrayText.put("<text_okrrod>","");
                        arrayText.put("<text_okrdat>","");
                        arrayText.put("<text_mandokrname>","");
                        arrayText.put("<text_okrnum>","");
                        arrayText.put("<text_okrnumb>","");                        
                    }
                    about = "Сведения о кандидате, чьим уполномоченным представителем по финансовым "
                    + "вопросам я даю согласие быть: ";
                    String buf2 = "";
                    arrayText.put("<text_candprefix>","Сведения о кандидате, чьим уполномоченным представителем по финансовым "
                    + "вопросам я даю согласие быть: ");
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA WHERE IDPERSONA=?");
                    preparedStatement.setString(1, IDPERSONA);
                    result = preparedStatement.executeQuery();
                    if (result.next()) {
                        if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                            about += result.getString("FAM");
                            buf2 += result.getString("FAM");
                        }
                        if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                            about += " " + result.getString("IMIA");
                            buf2 += " " + result.getString("IMIA");
                        }
                        if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                            about += " " + result.getString("OTCH");
                            buf2 += " " + result.getString("OTCH");
                        }
                        arrayText.put("<text_candfio>",buf2);
                        if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                            about += ", " + date1.format(result.getDate("DATEROJ")) 
                                    + " " + date2.format(result.getDate("DATEROJ")) + " г.р.";
                            buf2 = date1.format(result.getDate("DATEROJ")) 
                                    + " " + date2.format(result.getDate("DATEROJ")) + " г.р.";
                        }else{
                            buf2 = "";
                        }
                        arrayText.put("<text_canddr>",buf2);  
                    }
                    preparedStatement.close();
                    arrayText.put("<text_fiocand>","");
                    arrayText.put("<text_drcand>","");
                }
                arrayText.put("<text_candinfo>",about);
                arrayText.put("<text_aboutmyself>","Сведения о себе:");
            }else{
                 buf = "";
            }
            
            arrayText.put("<text_iogicand>",buf);
            // gosmun is non-empty only when the proxy record has a GOSMUN value and a presidential
            // branch of SHIFR 144 or 145 ran.
            arrayText.put("<text_gosmun>",gosmun);
            
            // The election's genitive title is prefixed according to the election kind: "депутатов
            // " for VIDVIBREF "2" and "на должность " for "1". For other values, buf is not
            // reassigned here.
            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if ("2".equals(VIDVIBREF)){
                    buf = "депутатов "+result.getString("NAMESOZIVROD");
                }else if ("1".equals(VIDVIBREF)){
                    buf = "на должность "+result.getString("NAMESOZIVROD");
                }
                arrayText.put("<text_namesoziv>",buf);
            } else {
                arrayText.put("<text_namesoziv>","");
            }
            
        } catch (SQLException ex) {
            Logger.getLogger(RepConsProxyStat.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        
        return arrayText;
    }

    /**
     * Returns an empty map; this report fills no table cells.
     */
    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String>arrayTableCell = new TreeMap<>();
        
        return arrayTableCell;
    }

    /**
     * Returns an empty map; this report fills no table rows.
     */
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        TreeMap<String, ArrayList<ArrayList<String>>>arrayTableRow = new TreeMap<>();

        return arrayTableRow;
    }

    /**
     * Returns an empty map; this report has no sub-row data.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        TreeMap<String, ArrayList<PersonsList>>arraySubRow = new TreeMap<>();

        return arraySubRow;
    }

    /**
     * Works in two passes. The first reads which proxy-record fields to print, in which order,
     * with which captions and case flags, then builds and runs the query. The second joins the
     * captions and values of each row into one line. Every line goes into a single PersonsList
     * published under "<list>". A SQLException is logged and rethrown wrapped.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        
        ArrayList<PersonsList> dataList = new ArrayList<PersonsList>();   
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        String buf = "";

         try {
             // Only fields marked printable for this election and object code are returned,
             // ordered by NUMPRINTZAYAV. Each row appends to all four parallel lists at the same
             // index, so field j keeps its order throughout both passes.
             preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINTZAYAV, PRUPPERCASEZAYAV "
                     + "FROM INFOBJECT_TXT "
                     + "WHERE IDVBR=? AND SHIFROBJ=? AND PRPRINTZAYAV=1 "
                     + "ORDER BY NUMPRINTZAYAV");
             preparedStatement.setString(1, IDVBR);
             preparedStatement.setString(2,SHIFR);	
             result = preparedStatement.executeQuery();

             while(result.next()){
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));

                if (result.getString("NAMEPRINTZAYAV") != null && !"".equals(result.getString("NAMEPRINTZAYAV"))) {
                    // Hyphens in captions become en dashes (U+2013) for print.
                    namePrint.add((result.getString("NAMEPRINTZAYAV")).replace("-", "\u2013"));
                } else {
                    namePrint.add("");
                }

                isUppercase.add(result.getString("PRUPPERCASEZAYAV"));

            }
            preparedStatement.close();
            
            // The read loop below takes column j+1 as field j, so the generated column list must
            // follow the order of nameFields.
            select = Utils.generateSelect(nameFields, isUppercase, select);

            PersonsList proxy = new PersonsList();

            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, IDDU);	
            result = preparedStatement.executeQuery();

            int i = 0;
            while(result.next()) {

                ArrayList<String> row = new ArrayList<>();

                for (int j = 0; j < nameFields.size(); j++) {

                    // Null or empty values still add "" so every row has exactly nameFields.size()
                    // entries aligned with the captions. The proxy's birth date prints as day,
                    // month name, year and "года", joined by non-breaking spaces; other "D" fields
                    // use RU_DATE; everything else is the raw string.
                    if (result.getString(j + 1) != null && !"".equals(result.getString(j + 1))) {
                        if ("T_DOVERUPOL.DATEROJ".equals(nameFields.get(j))) {
                            row.add(date1.format(result.getDate(j + 1))+"\u00A0"
                                    + date2.format(result.getDate(j + 1)) + "\u00A0года");
                        } else if ("D".equals(typeField.get(j))) {
                            row.add(RU_DATE.format(result.getDate(j + 1)));
                        } else {
                            row.add(result.getString(j + 1));
                        }

                    } else {
                        row.add("");
                    }
                }

                dataFields.add(row);
                i++;

            }

            // cData keeps the number of rows read here so the second pass reuses i as its row
            // index.
            int cData = i;
            for (i = 0; i < cData; i++) { 

                for (int j = 0; j < nameFields.size(); j++) {

                    // Fields with an empty value are skipped entirely, caption included, so a
                    // missing value leaves no dangling label.
                    if (dataFields.get(i).get(j) != null && !"".equals(dataFields.get(i).get(j))) {                   

                        if ("T_DOVERUPOL.IDSTATE".equals(nameFields.get(j))) {
                            
                            // The citizenship field is printed only when it is not "РОССИЯ",
                            // compared after toUpperCase so letter case does not matter.
                            if (!"РОССИЯ".equals(dataFields.get(i).get(j).toUpperCase())) {
                                buf += namePrint.get(j) + dataFields.get(i).get(j);
                            }
                            continue;
                        }

                        // Utils.isAlphabet decides whether the position field has a caption of its
                        // own; only when it does not is the neighbouring workplace caption
                        // considered.
                        if ("T_DOVERUPOL.DOLRAB".equals(nameFields.get(j))) {
                            if(Utils.isAlphabet(namePrint.get(j))) {
                                buf += namePrint.get(j) + dataFields.get(i).get(j);
                            } else {
                                
                                // with an empty workplace, the position is printed under the workplace caption
                                if ("T_DOVERUPOL.MESTORAB".equals(nameFields.get(j - 1)) && 
                                        ((dataFields.get(i).get(j - 1) == null) || "".equals(dataFields.get(i).get(j - 1)))) {
                                    buf += namePrint.get(j - 1) + dataFields.get(i).get(j);
                                } else {
                                    buf += namePrint.get(j) + dataFields.get(i).get(j);
                                }
                                
                            }
                            continue;
                        }
                        buf += namePrint.get(j) + dataFields.get(i).get(j);

                    }
                }

                // trim removes leading and trailing whitespace from the concatenated captions, and
                // buf is reset so each row starts a fresh line.
                proxy.getDataLists().add(buf.trim());
                buf = "";
            }
            
             // Only one PersonsList is added, however many rows the query returned; each row is
             // one entry in its data list.
             dataList.add(proxy);

             } catch (SQLException ex) {
             Logger.getLogger(RepConsProxyStat.class.getName()).log(Level.SEVERE, null, ex);
             throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }

             // Runs only when no exception was thrown, because the catch block rethrows.
             arrayLists.put("<list>",dataList);

          return arrayLists;
    }

    /**
     * Returns an empty map; this report has no sub-lists.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>>arraySublists = new TreeMap<>();
        
        return arraySublists;
    }

    /**
     * Returns an empty map; this report has no signatory tables.
     */
    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        TreeMap<String, ArrayList<SignatoryList>>arrayTabList = new TreeMap<>();
        
        return arrayTabList;
    }

    /**
     * Returns an empty map; this report has no machine entries.
     */
    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        TreeMap<String, ArrayList<Machine>>arrayTableRow = new TreeMap<>();

        return arrayTableRow;
    }
}
