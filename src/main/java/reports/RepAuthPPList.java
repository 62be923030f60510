/*
 * Builds the values for one union's list of authorised representatives: placeholder text, table
 * cells and one text line per representative, each read through the shared connection. The
 * constructor reads the union's IDVBR and CODEINICIATIVEGROUP from T_UNION, then UROVPROVED and
 * VIDVIBREF from VBRS. The extract methods use these fields to pick their wording. extractText and
 * extractCells query T_UNION or VBRS again and return maps keyed by placeholder, with every key
 * present even when its value is blank. extractLists reads a print layout from INFOBJECT_TXT,
 * turns the stored FROM clause into a full query with Utils.generateSelect and formats each
 * T_DOVERUPOL row by that layout, while the remaining extract methods return empty maps.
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

public class RepAuthPPList implements ReportInterface {
    //"Список уполномоченных представителей партии"
    SimpleDateFormat date1;     //формат времени
    SimpleDateFormat date2;     //формат времени
    Connection connection;      //соединение с БД
    String unionID;             //ID объединения
    /**
     * Key into VBRS and INFOBJECT_TXT, read from T_UNION in the constructor; it stays null when no
     * T_UNION row matches unionID.
     */
    String IDVBR;
    String CODEINICIATIVEGROUP; // инициативная группа
    String UROVPROVED;          // Уровень проведения выборов
    String VIDVIBREF;           // вид выборов
    
    /**
     * Reused by every query in every method: each prepare replaces the previous statement, and the
     * finally blocks hand whichever statement is current to Utils.close.
     */
    PreparedStatement preparedStatement;
    ResultSet result;
    
    /**
     * Static, so every instance reports the same output name through getFileOutput.
     */
    static String fileOutput  = "Список уполномоченных представителей партии";
    
    /**
     * Holds only the FROM/WHERE/ORDER BY tail set by the constructor until extractLists replaces
     * it with the full query from Utils.generateSelect.
     */
    String select;
    
    /**
     * Five parallel lists filled by extractLists: index i in each describes the same INFOBJECT_TXT
     * row, in NUMPRINT order, and that index is read as result column i+1 of the generated query.
     */
    ArrayList<String> nameFields = new ArrayList<>();
    ArrayList<String> typeField = new ArrayList<>();
    ArrayList<String> namePrint = new ArrayList<>();
    ArrayList<String> numField = new ArrayList<>();
    ArrayList<String> isUppercase = new ArrayList<>();
    
    public RepAuthPPList(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
        
        // RU_MONTHS is installed as the month names before date2 is built, so date2 prints months
        // with those names.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        // date1 gives the day without padding and date2 the month name and year; joined with a
        // space, 5 March 1980 prints as 5, the RU_MONTHS entry for March, then 1980.
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        
        try {
            // Only the first matching T_UNION row is read; with none, IDVBR and
            // CODEINICIATIVEGROUP stay null.
            preparedStatement = connection.prepareStatement("SELECT IDVBR, CODEINICIATIVEGROUP  FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
                CODEINICIATIVEGROUP = result.getString("CODEINICIATIVEGROUP");
            }
            preparedStatement.close();
            
            // Bound with IDVBR from the previous query; if that is null the SQL comparison matches
            // no row, and UROVPROVED and VIDVIBREF stay null.
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED, VIDVIBREF FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
                VIDVIBREF = result.getString("VIDVIBREF");
            }
            
        } catch (SQLException ex) {
            // A failure here is only logged, so the object is still built with whichever fields
            // were already set.
            Logger.getLogger(RepAuthPPList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The second statement is not closed inside the try and is handed to Utils.close here.
            Utils.close(preparedStatement);
        }
        
        
        // The single placeholder is IDUNION, bound to unionID in extractLists. SHIFR=17 matches
        // the SHIFROBJ=17 layout rows read there, NUMDOVERUPOL>0 drops rows without a positive
        // number, and the ordering sets the list order.
        select = " FROM T_DOVERUPOL "
                + "LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC "
                + "WHERE SHIFR=17 AND IDUNION=? AND NUMDOVERUPOL>0 ORDER BY NUMDOVERUPOL";
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        // Returns an empty name for this report.
        return "";
    }
    
    @Override
    public TreeMap<String, String> extractText() throws Exception {
        // A TreeMap keyed by placeholder, so entries come out in key order, not insertion order.
        TreeMap<String, String> arrayText = new TreeMap<>();
        String buf="";
        String IDPERSONA="";
        try {
            
            // <text_komiss>
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            // A null or empty KOMISSORGNAMEVN, or no VBRS row, leaves <text_komiss> as an empty
            // string rather than a bare prefix.
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if(result.getString("KOMISSORGNAMEVN") !=null && !"".equals(result.getString("KOMISSORGNAMEVN"))) {
                     buf = "В "+result.getString("KOMISSORGNAMEVN");
                }
            }
            preparedStatement.close();
            arrayText.put("<text_komiss>", buf);
            
            // <text_gi>
            if("2".equals(CODEINICIATIVEGROUP)) { // инициативная группа
                // <text_gi>
                arrayText.put("<text_gi>", "группы избирателей, созданной для поддержки самовыдвижения кандидата на должность \nПрезидента Российской Федерации");
                
                // <text_fiocand>
                buf = "";
                // Joins FAMILROD, IMIAROD and OTCHROD with single spaces, skipping null or empty
                // parts, and keeps IDPERSONA for the birth date lookup.
                preparedStatement = connection.prepareStatement("SELECT FAMILROD, IMIAROD, OTCHROD, IDPERSONA FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if(result.getString("FAMILROD") !=null && !"".equals(result.getString("FAMILROD"))) {
                        buf = result.getString("FAMILROD");
                    }
                    if(result.getString("IMIAROD") !=null &&  !"".equals(result.getString("IMIAROD"))) {
                       buf = buf +" "+ result.getString("IMIAROD");
                    }
                    if(result.getString("OTCHROD") !=null &&  !"".equals(result.getString("OTCHROD"))) {
                        buf = buf +" "+ result.getString("OTCHROD");
                    }
                    arrayText.put("<text_fiocand>", buf);
                    if(result.getString("IDPERSONA") !=null &&  !"".equals(result.getString("IDPERSONA"))) {
                       IDPERSONA = result.getString("IDPERSONA");
                    }
                } else {
                    arrayText.put("<text_fiocand>", "");
                }
                preparedStatement.close();
                // <text_drcand> 
                preparedStatement = connection.prepareStatement("SELECT DATEROJ FROM PERSONA WHERE IDPERSONA=?");
                // When T_UNION gave no IDPERSONA, an empty id is bound, and unless a PERSONA row
                // has that id the birth date stays blank.
                preparedStatement.setString(1, IDPERSONA);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if (result.getString("DATEROJ") !=null && !"".equals(result.getString("DATEROJ"))) {
                        // Built as a comma and space, then day, month name and year, then the
                        // abbreviation; for 5 March 1980 this is ", 5 ", the month name, then "
                        // 1980 г.р.".
                        buf = ", " +
                                date1.format(result.getDate("DATEROJ")) +
                                " "+
                                date2.format(result.getDate("DATEROJ")) +
                                " г.р.";
                        arrayText.put("<text_drcand>", buf);
                    } else {
                        arrayText.put("<text_drcand>", "");
                    }
                } else {
                    arrayText.put("<text_drcand>", "");
                }
                
                // <text_ppio>
                arrayText.put("<text_ppio>", "");
                // <text_nameizbirobj>
                arrayText.put("<text_nameizbirobj>", "");
                // <text_mp>
                arrayText.put("<text_mp>", "");
            
            } else { // политическая партия (блок)
                
                // Branch taken for any CODEINICIATIVEGROUP other than "2", including null.
                buf = "";
                //<text_ppio>
                if("1".equals(UROVPROVED)) {
                    arrayText.put("<text_ppio>", "политической партии");
                }
                else {
                    arrayText.put("<text_ppio>", "избирательного объединения");
                }
                
                //<text_nameizbirobj>
                preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);
                result = preparedStatement.executeQuery();
                if (result.next()) {
                    if(result.getString("NAMEIZBIROBJ") !=null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                        // Normalises quoting: an unquoted name N becomes "N", a name with only an
                        // opening quote gets a closing one, and an already quoted value is kept as
                        // is.
                        if (result.getString("NAMEIZBIROBJ").startsWith("\""))
                            buf = result.getString("NAMEIZBIROBJ");
                         else 
                            buf = "\""+ result.getString("NAMEIZBIROBJ");
                        if (!buf.endsWith("\""))
                            buf = buf + "\"";
                    } else {
                        buf = "";
                    }
                    // The presidential-election line is added only when both VIDVIBREF and
                    // UROVPROVED are "1", and it is added even when the name itself was empty.
                    if ("1".equals(VIDVIBREF) && "1".equals(UROVPROVED)) {
                        buf = buf + "\nна выборах Президента Российской Федерации";
                    }
                    arrayText.put("<text_nameizbirobj>", buf);
                } else {
                    arrayText.put("<text_nameizbirobj>", "");
                }
                
                // <text_gi>
                arrayText.put("<text_gi>", "");

                // <text_fiocand>
                arrayText.put("<text_fiocand>", "");

                //<text_drcand>
                arrayText.put("<text_drcand>", "");
                
                //<text_mp>
                arrayText.put("<text_mp>", "МП\nполитической партии");
            }
            // Every path that reaches here has set all seven keys, starting with <text_komiss>.
            return arrayText;
            
        } catch (SQLException ex) {
            Logger.getLogger(RepAuthPPList.class.getName()).log(Level.SEVERE, null, ex);
            // SQL errors are logged and rethrown wrapped, whereas the constructor only logs them.
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
                                             
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>(); 
        
        try {
            
            // One T_UNION row feeds <cell1> to <cell4>; without a row, all eight cells are set
            // blank in the else branch.
            preparedStatement = connection.prepareStatement("SELECT NAMEORG, NAMEIZBIROBJ, DATERESHPR, DOLJPR, FIOPR, DATERESHMJ, DOLJMJ, FIOMJ "
                    + "FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf="Приложение к решению ";
                    
                // <cell1>
                if(result.getString("NAMEORG") !=null && !"".equals(result.getString("NAMEORG")))
                    buf=buf+result.getString("NAMEORG");
                else buf = buf + ""; 

                // ищем тип
                if ("1".equals(UROVPROVED)) {
                    // Same UROVPROVED rule as <text_ppio> in extractText, with spaces on both
                    // sides so the quoted name can follow directly.
                    buf = buf + " политической партии ";
                } else {
                    buf = buf + " избирательного объединения ";
                }
                if(result.getString("NAMEIZBIROBJ") !=null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    if (result.getString("NAMEIZBIROBJ").startsWith("\""))
                        buf = buf + result.getString("NAMEIZBIROBJ");
                    else 
                        buf = buf + "\""+ result.getString("NAMEIZBIROBJ");
                    // The closing-quote check looks at the whole cell text; when NAMEIZBIROBJ is
                    // empty the text ends in a space, so no lone quote is added.
                    if (!buf.endsWith("\""))
                        buf = buf + "\"";
                } else buf=buf + "";
                arrayTableCell.put("<cell1>", buf);

                // <cell2>
                if(result.getString("DATERESHPR") !=null && !"".equals(result.getString("DATERESHPR"))) 
                    buf="от "+ date1.format(result.getDate("DATERESHPR")) +
                            " "+
                            date2.format(result.getDate("DATERESHPR")) +
                            " года";
                else if(result.getString("DATERESHMJ") !=null && !"".equals(result.getString("DATERESHMJ"))) 
                    buf="от "+ date1.format(result.getDate("DATERESHMJ")) +
                            " "+
                            date2.format(result.getDate("DATERESHMJ")) +
                            " года";
                else buf="";
                arrayTableCell.put("<cell2>", buf);
                
                // <cell3>
                if(result.getString("DOLJPR") !=null && !"".equals(result.getString("DOLJPR")))
                    arrayTableCell.put("<cell3>", result.getString("DOLJPR"));
                else if(result.getString("DOLJMJ") !=null && !"".equals(result.getString("DOLJMJ")))
                    arrayTableCell.put("<cell3>", result.getString("DOLJMJ"));   
                else arrayTableCell.put("<cell3>", "");
                
                // <cell4>
                if(result.getString("FIOPR") !=null && !"".equals(result.getString("FIOPR")))
                    arrayTableCell.put("<cell4>", result.getString("FIOPR"));
                else if(result.getString("FIOMJ") !=null && !"".equals(result.getString("FIOMJ")))
                    arrayTableCell.put("<cell4>", result.getString("FIOMJ"));   
                else arrayTableCell.put("<cell4>", "");
                
                // <cell8>
                if("2".equals(CODEINICIATIVEGROUP)) { // приложение будет подписывать лицо, уполномоченное группой инициативных...
                    // For an initiative group the position line and its caption are blank, and the
                    // captions under the signature and name lines refer to the group's authorised
                    // person; otherwise an underscore line is printed with generic captions.
                    arrayTableCell.put("<cell8>", "");
                    // <cell5> - <cell7>
                    arrayTableCell.put("<cell5>", "");
                    arrayTableCell.put("<cell6>", "(подпись лица, наделенного полномочиями на подписание документов группы избирателей)");
                    arrayTableCell.put("<cell7>", "(инициалы, фамилия лица, наделенного полномочиями на подписание документов группы избирателей)");
                    
                } else {
                    arrayTableCell.put("<cell8>", "__________________________________________");
                    arrayTableCell.put("<cell5>", "(должность)");
                    arrayTableCell.put("<cell6>", "(подпись)");
                    arrayTableCell.put("<cell7>", "(инициалы, фамилия)");
                    
                }
                
            } else {
                arrayTableCell.put("<cell1>", "");
                arrayTableCell.put("<cell2>", "");
                arrayTableCell.put("<cell3>", "");
                arrayTableCell.put("<cell4>", "");
                arrayTableCell.put("<cell5>", "");
                arrayTableCell.put("<cell6>", "");
                arrayTableCell.put("<cell7>", "");
                arrayTableCell.put("<cell8>", "");
            }
         
            return arrayTableCell;
            
        } catch (SQLException ex) {
            Logger.getLogger(RepAuthPPList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
                                                                  
        
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        // No table rows for this report, so an empty map is returned.
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        
        return arrayTableRow;
    }
    
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        // No sub-rows for this report; an empty map is returned.
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        return arraySubRow;
    }

  
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        
        String buf="";
        
        try {
                 
            // Layout rows for this IDVBR and object code 17 that are marked for printing, in
            // NUMPRINT order. Their order fixes both the column order of the generated query and
            // the order of pieces in each output line.
            preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL , NAMEPRINT, NUMFIL, PRUPPERCASE "
                    + "FROM INFOBJECT_TXT WHERE IDVBR = ? AND SHIFROBJ=17 AND PRPRINT=1 ORDER BY NUMPRINT");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            
            while (result.next()) {
                  
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                // Hyphens in labels become en dashes, and a null label becomes empty so it can be
                // concatenated without printing null.
                if(result.getString("NAMEPRINT") != null && !"".equals(result.getString("NAMEPRINT")))
                    namePrint.add(result.getString("NAMEPRINT").replace("-", "–"));
                else
                    namePrint.add("");
                
                // NUMFIL is kept as text, so the check below compares it with "1".
                numField.add(String.valueOf(result.getInt("NUMFIL")));
                isUppercase.add(result.getString("PRUPPERCASE"));
                
            }
            preparedStatement.close();
            // Rewrites select from the stored tail into the full query, using the field names and
            // uppercase flags. The lists and select are instance fields, so each run of this
            // method extends the lists and rebuilds select from its current value.
            select = Utils.generateSelect(nameFields, isUppercase, select);
            // One PersonsList collects every representative's line, and the returned list holds
            // only that one.
            PersonsList agents = new PersonsList();
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            
            while (result.next()) {
                for (int i = 0; i < nameFields.size(); i++) {
                    // The number field is written as the raw value followed by a period (3 gives
                    // "3."), with no label and no empty check.
                    if ("1".equals(numField.get(i))) {
                        buf = buf + result.getString(i + 1) + ".";
                    } else {
                        // Any other field is skipped entirely when its value is null or empty, so
                        // neither its label nor its value appears.
                        if(result.getString(i+1) != null && !"".equals(result.getString(i+1))){

                            // For DOLRAB the label is used when Utils.isAlphabet accepts it.
                            // Otherwise, if the field just before is MESTORAB and its column,
                            // index i, is empty in this row, the MESTORAB label is used, so the
                            // text that would have introduced the workplace introduces the
                            // position.
                            if("T_DOVERUPOL.DOLRAB".equals(nameFields.get(i))){
                                if (Utils.isAlphabet(namePrint.get(i)))
                                    buf = buf +namePrint.get(i) + result.getString(i+1);  
                                else if ("T_DOVERUPOL.MESTORAB".equals(nameFields.get(i-1)) && (result.getString(i) == null || "".equals(result.getString(i))))
                                    buf = buf + namePrint.get(i-1) + result.getString(i+1);                    
                                else buf = buf +namePrint.get(i) + result.getString(i+1);
                        } else if("T_DOVERUPOL.DATEROJ".equals(nameFields.get(i))) {
                                // The birth date uses the long form: label, day, month name and
                                // year, then " года".
                                buf = buf + namePrint.get(i) + date1.format(result.getDate(i + 1))
                                            + " " + date2.format(result.getDate(i + 1)) + " года";                        
                        }
                        else { 
                                // Fields typed "D" are formatted with RU_DATE; every other field
                                // is appended as label plus raw text.
                                if("D".equals(typeField.get(i))) // значит дата
                                    buf = buf + namePrint.get(i) + RU_DATE.format(result.getDate(i+1));
                                else buf = buf +namePrint.get(i) + result.getString(i+1);
                        }                       
                    }
                }

                }
                // Each row becomes one line, and buf is cleared so the next row starts empty.
                agents.getDataLists().add(buf);
                buf="";
            }
            dataList.add(agents);
            } catch (SQLException ex) {
            Logger.getLogger(RepAuthPPList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }    
          // Stored under <list> only after the try completes; on an SQLException the method throws
          // before reaching here.
          arrayLists.put("<list>", dataList);
          return arrayLists;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        // No sublists for this report; an empty map is returned.
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        return arraySublists;
    }

    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        // No signatory tables for this report; an empty map is returned.
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<>();
        return arrayTabList;
    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        // No Machine entries for this report; an empty map is returned.
        TreeMap<String, ArrayList<Machine>> arrayTableRow = new TreeMap<>();
        return arrayTableRow;
    }

    
}
