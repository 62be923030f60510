/*
 * Builds the texts, header cells and candidate lists for a proportional candidate-list report of
 * one electoral union, reading everything over a JDBC connection. The constructor resolves the
 * election id from the union and caches election attributes, presence flags, print flags and a
 * query tail in fields. extractLists loads the printable-field configuration into four parallel
 * lists, turns the tail into a full query through Utils.generateSelect and formats one line per
 * candidate. extractSubLists reuses that query and those lists for each regional group, so
 * extractLists must run once before it. The preparedStatement and result fields are shared and
 * overwritten by every query.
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
 * Four of the interface methods (extractRows, extractSubRows, extractListTables, extractMachine)
 * return empty maps; the report's content comes from extractText, extractCells, extractLists and
 * extractSubLists.
 */
public class RepPropList implements ReportInterface
{
    /**
     * date1 prints only the day number and date2 the month name and four-digit year using
     * RU_MONTHS; the two are joined for birth and decision dates, so a day of 5 comes out as "5",
     * a space, then the month and year.
     */
    SimpleDateFormat date1, date2;
    Connection connection;
    /**
     * IDVBR is the election id found through the union in the constructor; if no union row exists
     * it stays null and every later query binds null.
     */
    String reportCode, unionID, IDVBR, UROVPROVED, VIDVIBREF;
    /**
     * Shared by all methods and replaced by each new query, so one statement must be finished
     * before the next is prepared, except where extractSubLists keeps its outer result open on
     * purpose.
     */
    PreparedStatement preparedStatement;
    ResultSet result;
    /**
     * Static, so every instance reports the same output file name.
     */
    static String fileOutput = "Пропорциональный список кандидатов";
    /**
     * Holds the tail of the candidate query from the constructor, is replaced in extractLists by
     * the result of Utils.generateSelect and is then reused unchanged by extractSubLists.
     */
    String select;
    /**
     * isNAMENULLRG is true when at least one candidate of the union has NUMRG 0, isNAMETERRG when
     * at least one has another NUMRG; extractText blanks the heading for a part that has no
     * candidates.
     */
    boolean isNAMENULLRG, isNAMETERRG;
    /**
     * Template passed to Utils.ParseTerrGroup for each group heading; set to "" when the settings
     * row is absent.
     */
    String NAMETERRGROUPPROP;
    /**
     * True when REGGR has a row for the union, which also means select carries a second
     * placeholder for NUMRG.
     */
    boolean isRegGr;
    String SUBJCOD;
    /**
     * nameFields, typeField, namePrint and isUppercase are parallel: each configuration row adds
     * one entry to all four, so index i in each describes the same field and the formatting loops
     * rely on that.
     */
    ArrayList<String> nameFields = new ArrayList<>(); 
    ArrayList<String> typeField = new ArrayList<>(); 
    ArrayList<String> namePrint = new ArrayList<>();
    ArrayList<String> isUppercase = new ArrayList<>(); 
    InfobjectEducation infobjectEducation; 
    /**
     * Print flags for the criminal-record text and its date-off column, passed to
     * Utils.generateCriminal; isTypeoff also makes the row loops read one column further after the
     * record field.
     */
    boolean isTextsudim, isTypeoff;

    /**
     * Runs six lookups in a fixed order, because every query after the first binds the IDVBR it
     * found; an SQLException is only logged, leaving the remaining fields unset rather than
     * failing construction.
     */
    public RepPropList(Connection connection, String unionID, String reportCode) {
        this.connection = connection;
        this.unionID = unionID;
        this.reportCode = reportCode;

        // Installs the month names into the shared RU_SYMBOLS before date2 is built with them, so
        // date2 prints those names.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);

        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
            // Closing the statement also closes the result set it produced, as JDBC requires,
            // which is why result is never closed separately.
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT UROVPROVED, VIDVIBREF, SUBJCOD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();   
            if (result.next()) {         
                UROVPROVED = result.getString("UROVPROVED");
                VIDVIBREF = result.getString("VIDVIBREF");
                SUBJCOD = result.getString("SUBJCOD");
            }
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT * FROM T_148 WHERE IDUNION=? AND NUMRG=0");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // Only the existence of a row matters here, so next() is taken as the flag and no
            // column is read.
            isNAMENULLRG = result.next();
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT * FROM T_148 WHERE IDUNION=? AND NUMRG<>0");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            isNAMETERRG = result.next();
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT NAMETERRGROUPPROP FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                NAMETERRGROUPPROP = result.getString("NAMETERRGROUPPROP");
            }
            else NAMETERRGROUPPROP = "";
            preparedStatement.close();
            
            // Built once and handed to every Utils.generateEducation call in both list methods.
            infobjectEducation = new InfobjectEducation(connection, IDVBR, "148", Utils.TypeReport.LIST);
            
            // Report code "40" reads PRPRINTZAYAV under the alias PRPRINT, so the loop below reads
            // the same column name for both report kinds.
            if("40".equals(reportCode))
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, PRPRINTZAYAV PRPRINT FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=148 AND NAMEFIELDDB LIKE '%PERSONA_SUDIM%'");
            else preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, PRPRINT FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=148 AND NAMEFIELDDB LIKE '%PERSONA_SUDIM%'");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            while (result.next()) 
            {
                // The text field is tested before the date-off field; if several rows match one
                // flag, the last row read decides it.
                if(result.getString("NAMEFIELDDB")!=null&&result.getString("NAMEFIELDDB").contains("PERSONA_SUDIM.TEXTSUDIM"))
                    isTextsudim = result.getBoolean("PRPRINT");
                else if(result.getString("NAMEFIELDDB")!=null&&result.getString("NAMEFIELDDB").contains("PERSONA_SUDIM.DATEOFF"))
                    isTypeoff = result.getBoolean("PRPRINT");
            }
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT * FROM REGGR WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // Any REGGR row for the union switches to the query with NUMRG=?, so candidates can be
            // split between the main list (NUMRG 0) and the group lists.
            if (result.next()) {
                // The tail begins with a comma because it follows the configured field list;
                // PERSONA.IDPERSONA is always selected last so the loops can spot a change of
                // person by name.
                select = ", PERSONA.IDPERSONA FROM T_148 "
                    + "LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_148.VIDDOC, "
                    + "PERSONA "
                    + "LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA AND PERSONA_OBR.SHIFROBJ=148 "
                    + "LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA AND PERSONA_SUDIM.SHIFROBJ=148 "
                    + "WHERE PERSONA.IDPERSONA=T_148.IDPERSONA AND T_148.IDUNION=? AND NUMRG=? "
                    + "ORDER BY T_148.NUMCANDRG";
                isRegGr = true;
            } 
            else {
                // Without regional groups the query has only the union placeholder, and
                // extractLists then binds just one parameter.
                select = ", PERSONA.IDPERSONA FROM T_148 "
                    + "LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_148.VIDDOC, "
                    + "PERSONA "
                    + "LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA AND PERSONA_OBR.SHIFROBJ=148 "
                    + "LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA AND PERSONA_SUDIM.SHIFROBJ=148 "
                    + "WHERE PERSONA.IDPERSONA=T_148.IDPERSONA AND T_148.IDUNION=? "
                    + "ORDER BY T_148.NUMCANDRG";
                isRegGr = false;
            }

        }
        catch (SQLException ex) {
            Logger.getLogger(RepPropList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Also runs when a query throws, so the statement open at the moment of failure is
            // handed to Utils.close.
            Utils.close(preparedStatement);
        }
    }
    
    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        // Returns an empty string for this report.
        return "";
    }
    
    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        String buf="";

        try {
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // The prefix "В " is added only to a non-empty name; otherwise <text0> gets "".
                if(result.getString("KOMISSORGNAMEVN")!=null&&!"".equals(result.getString("KOMISSORGNAMEVN")))
                {
                    buf = "В "+result.getString("KOMISSORGNAMEVN");
                }
            }
            arrayText.put("<text0>", buf);
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT NAMESPISRG, NAMENULLRG, NAMETERRG, FORMIRSPISPROP FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();   
            if (result.next()) {
                arrayText.put("<text1>", result.getString("NAMESPISRG"));
                // The headings for the zero group and the territorial groups are printed only when
                // the constructor found candidates of that kind.
                if (isNAMENULLRG) {
                    arrayText.put("<text5>", result.getString("NAMENULLRG"));
                }
                else arrayText.put("<text5>", "");
                
                if (isNAMETERRG) {
                    arrayText.put("<text6>", result.getString("NAMETERRG"));
                }
                else arrayText.put("<text6>", "");
                
                if (result.getString("FORMIRSPISPROP")!=null&&!"".equals(result.getString("FORMIRSPISPROP")))
                    arrayText.put("<text7>", result.getString("FORMIRSPISPROP"));
                else arrayText.put("<text7>", "");
            }
            else {
                arrayText.put("<text1>", "");
                arrayText.put("<text5>", "");
                arrayText.put("<text6>", "");
                arrayText.put("<text7>", "");
            }
            preparedStatement.close();
            
            // UROVPROVED "1" selects the political-party wording; any other value, including null,
            // selects the electoral-association wording.
            if ("1".equals(UROVPROVED)) {
                arrayText.put("<text3>", "политической партией");
            }
            else arrayText.put("<text3>", "избирательным объединением");

            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text2>", result.getString("NAMESOZIVROD"));
            } else arrayText.put("<text2>", "");
            preparedStatement.close();

            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // имя избирательного объединения в кавычках
                if (result.getString("NAMEIZBIROBJ") != null&&!"".equals(result.getString("NAMEIZBIROBJ"))) {
                    // Puts the union name in quotes without doubling them: X becomes "X", "X
                    // becomes "X", and "X" stays as it is.
                    if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                        buf = result.getString("NAMEIZBIROBJ");
                    } else {
                        buf = "\"" + result.getString("NAMEIZBIROBJ");
                    }
                    if (!buf.endsWith("\"")) {
                        buf = buf + "\"";
                    }
                } else buf = "";
                arrayText.put("<text4>", buf);
            } else arrayText.put("<text4>", "");

            return arrayText;
        } catch (SQLException ex) {
            Logger.getLogger(RepPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>(); 

        try {
            preparedStatement = connection.prepareStatement("SELECT NAMEORG, NAMEIZBIROBJ, DATERESHPR, DOLJPR, FIOPR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {

                // приложение к решению
                String buf = "Приложение к решению ";
                // A null or empty NAMEORG adds nothing, so the party or association wording
                // follows the prefix directly.
                if (result.getString("NAMEORG")!=null&&!"".equals(result.getString("NAMEORG"))) {
                    buf = buf + result.getString("NAMEORG");
                }
                else buf = buf + "";

                // The same UROVPROVED test as in extractText, here in the genitive form that
                // follows the decision prefix.
                if ("1".equals(UROVPROVED)) {
                    buf = buf + " политической партии ";
                } else {
                    buf = buf + " избирательного объединения ";
                }

                // имя избирательного объединения в кавычках
                if (result.getString("NAMEIZBIROBJ")!=null&&!"".equals(result.getString("NAMEIZBIROBJ")))
                {
                    if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                        buf = buf + result.getString("NAMEIZBIROBJ");
                    } else {
                        buf = buf + "\"" + result.getString("NAMEIZBIROBJ");
                    }
                    // The closing-quote test looks at the whole cell text, but because the name is
                    // non-empty at this point the end of buf is the end of the name.
                    if (!buf.endsWith("\"")) {
                        buf = buf + "\"";
                    }
                }
                else buf = buf + "";
                arrayTableCell.put("<cell1>", buf);
                
                // дата решения
                if (result.getString("DATERESHPR")!=null&&!"".equals(result.getString("DATERESHPR")))
                    buf = "от " + date1.format(result.getDate("DATERESHPR")) + " " + 
                                              date2.format(result.getDate("DATERESHPR")) + " года";
                else buf = "";
                arrayTableCell.put("<cell2>", buf);
                
                // должность проп.
                if (result.getString("DOLJPR")!=null&&!"".equals(result.getString("DOLJPR")))
                    arrayTableCell.put("<cell3>", result.getString("DOLJPR"));
                else arrayTableCell.put("<cell3>", "");
                
                // ФИО проп.
                if (result.getString("FIOPR")!=null&&!"".equals(result.getString("FIOPR")))
                    arrayTableCell.put("<cell4>", result.getString("FIOPR"));
                else arrayTableCell.put("<cell4>", "");               
            }
            else {
                arrayTableCell.put("<cell1>", "");
                arrayTableCell.put("<cell2>", "");
                arrayTableCell.put("<cell3>", "");
                arrayTableCell.put("<cell4>", "");
            }

            return arrayTableCell;
        } catch (SQLException ex) {
            Logger.getLogger(RepPropList.class.getName()).log(Level.SEVERE, null, ex);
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
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        String buf = "";  
        try {
            // Report code "40" prints the fields marked for the application form plus those with
            // NUMFIL 2 to 5 whatever their flag, in NUMPRINTZAYAV order; the aliases keep the
            // column names the same for both report kinds.
            if("40".equals(reportCode))
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINTZAYAV NAMEPRINT, PRUPPERCASEZAYAV PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=148 AND (PRPRINTZAYAV=1 OR NUMFIL IN(2,3,4,5)) ORDER BY NUMPRINTZAYAV");
            else preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=148 AND PRPRINT=1 ORDER BY NUMPRINT");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            while (result.next()) 
            {
                nameFields.add(result.getString("NAMEFIELDDB")); 
                typeField.add(result.getString("TYPEFIL")); 
                // Labels have hyphens replaced by en dashes; for report "40" the birth-date label
                // is prefixed with ", " so it follows the preceding text as a clause. A missing
                // label still adds "" to keep the lists aligned.
                if(result.getString("NAMEPRINT")!=null&&!"".equals(result.getString("NAMEPRINT"))) {
                    if("40".equals(reportCode)&&result.getString("NAMEFIELDDB").contains("DATEROJ"))
                        namePrint.add(", ".concat(result.getString("NAMEPRINT").replace("-","–")));
                    else namePrint.add(result.getString("NAMEPRINT").replace("-","–"));
                }
                else namePrint.add("");
                isUppercase.add(result.getString("PRUPPERCASE")); 
            }
            preparedStatement.close();
            
            // After this line select is the complete statement, and its placeholders are those
            // built by the constructor.
            select = Utils.generateSelect(nameFields, isUppercase, select);

            PersonsList candidates = new PersonsList(); 
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, unionID);
            // With groups present only NUMRG 0 candidates belong in the main list; the group
            // candidates are printed by extractSubLists.
            if (isRegGr) preparedStatement.setString(2, "0"); 
            result = preparedStatement.executeQuery();
            // Left joins to education and criminal-record rows can return several rows per person;
            // only a change of IDPERSONA from the previous row starts a new line, so repeated rows
            // for the same person are ignored.
            String _person = "";
            while (result.next())
            {
                // после столбца судимости в выборке может идти лишний столбец даты снятия
                int shift = 0;
                String person = result.getString("PERSONA.IDPERSONA");
                if(!_person.equals(person)) 
                {
                    // Field i is read from column i+shift+1 because JDBC columns start at 1. With
                    // fields [NUMCANDRG, name, TEXTSUDIM, DATEROJ] and isTypeoff set, they are
                    // read from columns 1, 2 and 3, then shift becomes 1 and DATEROJ is read from
                    // column 5, skipping the extra date-off column 4.
                    for(int i=0; i<nameFields.size(); i++)
                    {
                        if(result.getString(i+shift+1)!=null&&!"".equals(result.getString(i+shift+1))) { 
                            // Group number, education year and document details and the date-off
                            // field are read but never printed; empty values are skipped too, so
                            // their labels never appear.
                            if ("T_148.NUMRG".equals(nameFields.get(i))||
                                "PERSONA_OBR.YEARENDOBR".equals(nameFields.get(i))||
                                "PERSONA_OBR.VIDDOCOBR".equals(nameFields.get(i))||
                                "PERSONA_OBR.SERDOCOBR".equals(nameFields.get(i))||
                                "PERSONA_OBR.NUMDOCOBR".equals(nameFields.get(i))||
                                "PERSONA_OBR.DATEDOCOBR".equals(nameFields.get(i))||
                                nameFields.get(i)!=null&&nameFields.get(i).contains("PERSONA_SUDIM.DATEOFF")) {}
                            else if("T_148.NUMCANDRG".equals(nameFields.get(i))) {
                                // The candidate number is put in front of everything already
                                // built, so it always leads the line: buf "X" with number 3
                                // becomes "3.X", whatever the field order.
                                buf = result.getString(i+shift+1)+"."+buf;       
                            }
                            else if("PERSONA_OBR.NAMEORG".equals(nameFields.get(i))) {
                                // Education text comes from Utils.generateEducation for this
                                // person rather than from the column, which only decides whether
                                // it is printed at all; the final flag differs between the
                                // organisation field and the document-number field.
                                buf = buf + namePrint.get(i) + Utils.generateEducation(connection, unionID, result.getString("PERSONA.IDPERSONA"), "148", false, infobjectEducation);
                            }
                            else if("PERSONA_OBR.NUMDOC".equals(nameFields.get(i))) {
                                buf = buf + namePrint.get(i) + Utils.generateEducation(connection, unionID, result.getString("PERSONA.IDPERSONA"), "148", true, infobjectEducation);
                            }
                            else if(nameFields.get(i)!=null&&nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM")) {
                                // The criminal-record text comes from Utils.generateCriminal; when
                                // isTypeoff is set, every later field shifts one column right.
                                buf = buf + namePrint.get(i) + Utils.generateCriminal(connection, unionID, result.getString("PERSONA.IDPERSONA"), "148", isTextsudim, isTypeoff);
                                if(isTypeoff) shift = 1; 
                            }
                            else if("PERSONA.DATEROJ".equals(nameFields.get(i))) {
                                // Birth date is tested before the generic type "D", so it always
                                // gets the long form, while other date fields use RU_DATE.
                                buf = buf + namePrint.get(i) + date1.format(result.getDate(i+shift+1)) + " "+ date2.format(result.getDate(i+shift+1)) + " года";       
                            }
                            else if("D".equals(typeField.get(i))) {
                                buf = buf + namePrint.get(i) + RU_DATE.format(result.getDate(i+shift+1));       
                            }
                            else if("CheckBox_On".equals(result.getString(i+shift+1))) {
                                buf = buf + namePrint.get(i);       
                            }
                            else buf = buf + namePrint.get(i) + result.getString(i+shift+1);
                        }
                        else if(nameFields.get(i)!=null&&nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM")&&isTypeoff) { 
                            shift = 1; 
                        }
                    }
                    // One string per person goes into the single PersonsList, in NUMCANDRG order.
                    candidates.getDataLists().add(buf);
                    buf = "";                                
                    _person = person;
                }
            }
            dataList.add(candidates);
        }
        catch (SQLException ex) {
            Logger.getLogger(RepPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // Reached only without an exception, since SQL errors are rethrown wrapped in Exception
        // after logging.
        arrayLists.put("<list>", dataList);
        return arrayLists;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        String buf;

        try 
        {
            // Every group row here implies a REGGR row for the union, so the constructor chose the
            // two-placeholder select that is bound with NUMRG below.
            preparedStatement = connection.prepareStatement("SELECT DISTINCT T.NUMRG, R.NAMEREGGR, R.IDRG FROM T_148 T, REGGR R WHERE R.NUMREGR=T.NUMRG AND R.IDUNION=T.IDUNION AND T.NUMRG<>0 AND T.IDUNION=? ORDER BY T.NUMRG");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();

            while (result.next()) 
            {
                PersonsList candidates = new PersonsList();
                // The group heading is built by Utils.ParseTerrGroup from the configured template,
                // the group name and its number.
                candidates.setNumRG(Utils.ParseTerrGroup(NAMETERRGROUPPROP, result.getString("NAMEREGGR"), result.getString("NUMRG")));
                
                // Only when UROVPROVED is "1" and VIDVIBREF is "2" are the territories matched
                // against TVD for district kind and number; otherwise the query supplies a
                // constant kind 1 and no number, so only SUBJCOD "47" adds a district suffix.
                if("1".equals(UROVPROVED)&&"2".equals(VIDVIBREF)) {
                    preparedStatement = connection.prepareStatement("SELECT DISTINCT T.NUM65, R.NUMPP, R.NAMETERR, "
                    + "(SELECT VIDTVD FROM TVD WHERE NAMOKR=R.NAMETERR AND NAMOKR IS NOT NULL AND R.NUMTERR=T.SUBJCODE AND IDVBR=T.IDVBR AND ROWNUM=1) VIDTVD, "
                    + "(SELECT NUMOKR FROM TVD WHERE NAMOKR=R.NAMETERR AND NAMOKR IS NOT NULL AND R.NUMTERR=T.SUBJCODE AND IDVBR=T.IDVBR AND ROWNUM=1) NUMOKR "
                    + "FROM REGGRTERR R, TVD T WHERE IDRG=? AND R.NUMTERR=T.SUBJCODE AND T.IDVBR=? ORDER BY T.NUM65, NUMOKR, R.NUMPP");
                    // The second parameter is bound before the first; JDBC binds by index, so the
                    // order of these calls does not matter.
                    preparedStatement.setString(2, IDVBR);
                }
                else preparedStatement = connection.prepareStatement("SELECT RT.NUMTERR, RT.NAMETERR, 1 VIDTVD, NULL NUMOKR FROM REGGRTERR RT WHERE RT.IDRG=? ORDER BY RT.NUMPP");

                preparedStatement.setString(1, result.getString("IDRG"));
                // preparedStatement now points to the inner statement, while result still belongs
                // to the outer one; closing the inner statement leaves the outer cursor open.
                ResultSet result2 = preparedStatement.executeQuery();
                buf="";
                while (result2.next()) 
                {
                    // Territory names are joined with ", ", and each gets the single-member
                    // district wording and number when its kind is "3" or the subject code is
                    // "47".
                    if(!"".equals(buf))buf=buf+", ";
                    buf=buf+result2.getString("NAMETERR");
                    if("3".equals(result2.getString("VIDTVD"))||"47".equals(SUBJCOD))
                        buf=buf+" одномандатный избирательный округ № "+result2.getString("NUMOKR");
                }
                preparedStatement.close();
                // The list is wrapped as " (" + list + ")", but when it already ends with ")" only
                // the opening bracket is added.
                if(buf.endsWith(")")) candidates.setTerrRG(" ("+buf);
                else candidates.setTerrRG(" ("+buf+")");
                buf="";
                
                // The candidate query is prepared again for each group and bound with the union
                // and this group's number.
                preparedStatement = connection.prepareStatement(select);
                preparedStatement.setString(1, unionID);
                preparedStatement.setString(2, result.getString("NUMRG")); 
                result2 = preparedStatement.executeQuery();
                
                String _person = "";
                // This loop formats candidates exactly as the loop in extractLists does, with the
                // same column shift and skipped fields; the two must be changed together or the
                // main list and group lists will differ.
                while (result2.next()) 
                {
                    int shift = 0;
                    String person = result2.getString("PERSONA.IDPERSONA");
                    if(!_person.equals(person)) 
                    {
                        for(int i=0; i<nameFields.size(); i++) 
                        {
                            if(result2.getString(i+shift+1)!=null&&!"".equals(result2.getString(i+shift+1))) { 
                                if ("T_148.NUMRG".equals(nameFields.get(i))||
                                    "PERSONA_OBR.YEARENDOBR".equals(nameFields.get(i))||
                                    "PERSONA_OBR.VIDDOCOBR".equals(nameFields.get(i))||
                                    "PERSONA_OBR.SERDOCOBR".equals(nameFields.get(i))||
                                    "PERSONA_OBR.NUMDOCOBR".equals(nameFields.get(i))||
                                    "PERSONA_OBR.DATEDOCOBR".equals(nameFields.get(i))||
                                    nameFields.get(i)!=null&&nameFields.get(i).contains("PERSONA_SUDIM.DATEOFF")) {}
                                else if("T_148.NUMCANDRG".equals(nameFields.get(i))) {
                                    buf = result2.getString(i+shift+1)+"."+buf;       
                                }
                                else if("PERSONA_OBR.NAMEORG".equals(nameFields.get(i))) {
                                    buf = buf + namePrint.get(i) + Utils.generateEducation(connection, unionID, result2.getString("PERSONA.IDPERSONA"), "148", false, infobjectEducation);
                                }
                                else if("PERSONA_OBR.NUMDOC".equals(nameFields.get(i))) {
                                    buf = buf + namePrint.get(i) + Utils.generateEducation(connection, unionID, result2.getString("PERSONA.IDPERSONA"), "148", true, infobjectEducation);
                                }
                                else if(nameFields.get(i)!=null&&nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM")) {
                                    buf = buf + namePrint.get(i) + Utils.generateCriminal(connection, unionID, result2.getString("PERSONA.IDPERSONA"), "148", isTextsudim, isTypeoff);
                                    if(isTypeoff) shift = 1; 
                                }
                                else if("PERSONA.DATEROJ".equals(nameFields.get(i))) {
                                    buf = buf + namePrint.get(i) + date1.format(result2.getDate(i+shift+1)) + " "+ date2.format(result2.getDate(i+shift+1)) + " года";       
                                }
                                else if("D".equals(typeField.get(i))) {
                                    buf = buf + namePrint.get(i) + RU_DATE.format(result2.getDate(i+shift+1));       
                                }
                                else if("CheckBox_On".equals(result2.getString(i+shift+1))) {
                                    buf = buf + namePrint.get(i);
                                }
                                else buf = buf + namePrint.get(i) + result2.getString(i+shift+1);
                            }
                            else if(nameFields.get(i)!=null&&nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM")&&isTypeoff) { 
                                shift = 1; 
                            }
                        }
                        // The candidate line is added to this group's list.
                        candidates.getDataLists().add(buf);
                        buf = "";
                        _person = person;
                    }                
                }
                preparedStatement.close();
                dataList.add(candidates);
            }                    
            // The outer statement is no longer held in any field, so it is closed through its
            // result set once all groups are done.
            result.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
        // Each group in the map value keeps the order of its NUMRG.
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
