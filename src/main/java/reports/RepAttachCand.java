/*
 * Builds the text and table data for a report on which electronic document images are attached for
 * one candidate, and lists the candidate's financial representatives and trusted persons. The
 * constructor runs a chain of lookups that must stay in order. The union id yields IDVBR. IDVBR
 * yields the UROVPROVED and VIDVIBREF flags. Those flags pick where IDPERSONA comes from, and
 * IDPERSONA drives the nomination code and the district or group numbers. extractText reads these
 * fields for the heading phrases, and extractRows reads them for three tables. SQL errors are only
 * logged in the constructor, leaving fields at their defaults, while the extract methods log and
 * rethrow.
 */
package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Сведения об образах документов кандидата
 */
public class RepAttachCand implements ReportInterface {
    /**
     * Cell value placed in a table column when Utils.isAttached returns true for that document
     * code. sNotAttached leaves the cell blank instead.
     */
    static String sAttached = "V";
    static String sNotAttached = "";
    /**
     * Shared cursor, reassigned by each query in the constructor and extract methods, so a result
     * must be fully read before the next query is stored here.
     */
    ResultSet result;
    Connection connection;
    /**
     * Lookup keys resolved once by the constructor. SHIFR is also spliced into table names and
     * compared with "148", "189" and "316" to choose branches.
     */
    String unionID, IDVBR, UROVPROVED, VIDVIBREF, IDPERSONA, SHIFR;
    /**
     * Fields pre-set to "" stay empty when their lookup finds nothing, so later concatenation
     * prints nothing. NUMRG has no default and stays null unless the 148 branch finds a row.
     */
    String CODESUBJVIDV = "", NAMEIZBIROBJ, NUMOKR = "", NAMEOKR = "", NUMRG, NUMCANDRG = "";
    /**
     * Single statement field reused for every query. Each method's finally passes it to
     * Utils.close, so it holds whichever statement was prepared last.
     */
    PreparedStatement preparedStatement;
    static String fileOutput = "Сведения об образах (кандидат)";
    /**
     * from is the shared FROM/WHERE tail with three placeholders (person, union, SHIFR) used by
     * both table queries in extractRows. select holds the full statement text built from it.
     */
    String select, from;

    /**
     * Needs an open connection. ID is read only when VIDVIBREF is not "1", where it keys the
     * per-SHIFR table.
     */
    public RepAttachCand(Connection connection, String unionID, String ID, String SHIFR) {
        this.connection = connection;
        this.unionID = unionID;
        this.SHIFR = SHIFR;
        try {
            // First step of the chain. If no T_UNION row matches, IDVBR stays null, so the
            // following lookups bind null and find nothing.
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
            preparedStatement.close();
            // UROVPROVED later picks the party or association wording. VIDVIBREF selects both the
            // IDPERSONA source and the NAMESOZIVROD wording in extractText.
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED, VIDVIBREF FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
                VIDVIBREF = result.getString("VIDVIBREF");
            }
            preparedStatement.close();
            // With VIDVIBREF "1" the person comes from the union record itself. Otherwise it comes
            // from the table named T_ plus SHIFR, keyed by the ID argument; for example, SHIFR
            // "148" queries T_148.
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
            //T_UNION
            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                NAMEIZBIROBJ = result.getString("NAMEIZBIROBJ");
            } else {
                NAMEIZBIROBJ = "";
            }
            preparedStatement.close();

            //CODESUBJVIDV
            preparedStatement = connection.prepareStatement("SELECT DISTRMODE FROM KD_CONFIG");
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // DISTRMODE "0", or SHIFR "148" or "189", forces the "ПП" code without reading
                // T_316. If KD_CONFIG returns no row, CODESUBJVIDV keeps its "" default.
                if ("0".equals(result.getString("DISTRMODE")) || "148".equals(SHIFR) || "189".equals(SHIFR)) {
                    CODESUBJVIDV = "ПП";
                } else {
                    // The configuration statement is closed here because the field is about to be
                    // overwritten. The close after this block then releases the T_316 statement
                    // instead.
                    preparedStatement.close();
                    // DECODE maps the lower-cased nomination text to the short codes "ПП" or "СМ".
                    // Any other text yields the empty literal, which matches neither branch in
                    // extractText, so no nomination wording is printed.
                    preparedStatement = connection.prepareStatement("SELECT DECODE(lower(CODESUBJVIDV), "
                            + "'политическая партия', 'ПП', 'самовыдвижение', 'СМ', '') CODESUBJVIDV FROM T_316 WHERE IDUNION=? AND IDPERSONA=?");
                    preparedStatement.setString(1, unionID);
                    preparedStatement.setString(2, IDPERSONA);
                    result = preparedStatement.executeQuery();
                    if (result.next()) {
                        CODESUBJVIDV = result.getString("CODESUBJVIDV");
                    }               
                }
            }
            preparedStatement.close();

            // District and group numbers are looked up only when VIDVIBREF is "2". For other
            // values NAMEOKR, NUMOKR and NUMCANDRG keep "" and NUMRG stays null.
            if ("2".equals(VIDVIBREF)) {
                if ("189".equals(SHIFR) || "316".equals(SHIFR)) {
                    // Joins the candidate row in T_189 or T_316 with KOMISSOKRMAJ on the district
                    // number within this IDVBR, giving the district name and number.
                    preparedStatement = connection.prepareStatement("SELECT T2.NAMDAT NAMEOKR, T1.NUMOKR FROM T_"
                            + SHIFR + " T1, KOMISSOKRMAJ  T2 WHERE T1.IDPERSONA=? AND T1.IDUNION=? AND T2.IDVBR=? AND T1.NUMOKR=T2.NUMOKR");
                    preparedStatement.setString(1, IDPERSONA);
                    preparedStatement.setString(2, unionID);
                    preparedStatement.setString(3, IDVBR);
                    result = preparedStatement.executeQuery();
                    if (result.next()) {
                        if (result.getString("NAMEOKR") != null && !"".equals(result.getString("NAMEOKR"))) {
                            // A trailing space is kept so extractText can write "по " + NAMEOKR +
                            // the mandate word without a gap check. With no name, the phrase
                            // simply skips it.
                            NAMEOKR = result.getString("NAMEOKR") + " ";
                        }
                        if (result.getString("NUMOKR") != null && !"".equals(result.getString("NUMOKR"))) {
                            NUMOKR = result.getString("NUMOKR");
                        }  
                    }
                } else if ("148".equals(SHIFR)) {
                    // NUMRG later picks between NAMENULLRG and NAMETERRG. NUMCANDRG is printed
                    // after the candidate's name in the first table row.
                    preparedStatement = connection.prepareStatement("SELECT NUMRG, NUMCANDRG FROM T_148 WHERE IDPERSONA=? AND IDUNION=?");
                    preparedStatement.setString(1, IDPERSONA);
                    preparedStatement.setString(2, unionID);
                    result = preparedStatement.executeQuery();
                    if (result.next()) {
                        NUMRG = result.getString("NUMRG");
                        if (result.getString("NUMCANDRG") != null && !"".equals(result.getString("NUMCANDRG"))) {
                            NUMCANDRG = result.getString("NUMCANDRG");
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            // Failures are only logged, so construction still completes with whatever fields were
            // filled before the error.
            Logger.getLogger(RepAttachCand.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Releases whichever statement the field last held, including when an exception
            // interrupted the chain.
            Utils.close(preparedStatement);
        }
        // Assigned after the try block, so it is set even if every lookup failed. extractRows
        // binds its placeholders as IDPERSONA, unionID and a fixed code.
        from = " FROM T_DOVERUPOL LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC WHERE IDPERSONA=? AND IDUNION=? AND SHIFR=?";
    }

    @Override
    public String getFileOutput() {
        // Static name shared by all instances.
        return fileOutput;
    }

    @Override
    public String getName() {
        // This report supplies an empty name.
        return "";
    }

    /**
     * Fills three placeholders. <text1> is the heading phrase about the candidate; <text2> and
     * <text3> are the captions of the two persons tables. Relies on fields set by the constructor
     * and runs its own queries on the shared connection.
     */
    @Override
    public TreeMap<String, String> extractText()
            throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        try {
            String buf = "о присоединенных электронных образах документов по кандидату ";
            // Reads the configured name strings for this IDVBR. Without a row, <text1> becomes ""
            // and only the two captions are produced.
            preparedStatement = connection.prepareStatement("SELECT NAMESPISRG_ROD, NAMENULLRG, NAMETERRG, NAMESOZIVROD FROM DOCPARAMNASTR, VBRS WHERE DOCPARAMNASTR.IDVBR=VBRS.IDVBR AND VBRS.IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // The NAMESOZIVROD phrase and ", выдвигаемому " are added only when NAMESOZIVROD
                // is non-empty. A VIDVIBREF other than "1" or "2" still adds ", выдвигаемому "
                // with no phrase before it.
                if (result.getString("NAMESOZIVROD") != null && !"".equals(result.getString("NAMESOZIVROD"))) {
                    if ("2".equals(VIDVIBREF)) {
                        buf += "в депутаты " + result.getString("NAMESOZIVROD");
                    } else if ("1".equals(VIDVIBREF)) {
                        buf += "на должность " + result.getString("NAMESOZIVROD");
                    }
                    buf += ", выдвигаемому ";
                }
                if ("ПП".equals(CODESUBJVIDV)) {
                    // UROVPROVED "1" selects the political-party wording. Any other value, null
                    // included, selects the electoral-association wording.
                    if ("1".equals(UROVPROVED)) {
                        buf += "политической партией ";
                    } else {
                        buf += "избирательным объединением ";
                    }
                    // The name is read into result2 because result still holds the DOCPARAMNASTR
                    // row needed below. Overwriting preparedStatement here is why that row's
                    // statement is later closed through result.
                    preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
                    preparedStatement.setString(1, unionID);
                    ResultSet result2 = preparedStatement.executeQuery();
                    if (result2.next() && result2.getString("NAMEIZBIROBJ") != null && !"".equals(result2.getString("NAMEIZBIROBJ"))) {
                        // Wraps the name in quotes without doubling existing ones: Party becomes
                        // "Party", "Party" stays as is, and "Party only gets the closing quote.
                        if (result2.getString("NAMEIZBIROBJ").startsWith("\"")) {
                            buf += result2.getString("NAMEIZBIROBJ");
                        } else {
                            buf += "\"" + result2.getString("NAMEIZBIROBJ");
                        }
                        if (!buf.endsWith("\"")) {
                            buf += "\"";
                        } 
                    }
                    preparedStatement.close();
                } else if ("СМ".equals(CODESUBJVIDV)) {
                    buf += "в порядке самовыдвижения";
                }
                // For SHIFR 148 the group phrase is added only when NAMESPISRG_ROD is set. NUMRG
                // "0" takes NAMENULLRG; any other value, including null when no T_148 row was
                // found, takes NAMETERRG.
                if ("148".equals(SHIFR)) {
                    if (result.getString("NAMESPISRG_ROD") != null && !"".equals(result.getString("NAMESPISRG_ROD"))) {
                        buf += " в составе " + result.getString("NAMESPISRG_ROD") + " кандидатов ";
                        if ("0".equals(NUMRG)) {
                            if (result.getString("NAMENULLRG") != null && !"".equals(result.getString("NAMENULLRG"))) {
                                buf += "(" + result.getString("NAMENULLRG") + ")";
                            }
                        } else {
                            if (result.getString("NAMETERRG") != null && !"".equals(result.getString("NAMETERRG"))) {
                                buf += "(" + result.getString("NAMETERRG") + ")";
                            }
                        }
                    }
                } else if ("189".equals(SHIFR) || "316".equals(SHIFR)) {
                    // The no-break space keeps the number sign on the same line as the number.
                    // With NAMEOKR "North " and NUMOKR "5" the tail reads "по North <word>
                    // избирательному округу № 5". Here <word> is returned by Utils.getNumMandate
                    // with Padej.DatEd.
                    buf += " по " + NAMEOKR + Utils.getNumMandate(connection, IDVBR, NUMOKR, Padej.DatEd) + " избирательному округу №\u00a0" + NUMOKR;                                
                } 
                // Closes the statement that produced result; after the party-name query the field
                // may no longer refer to it.
                result.getStatement().close();
                arrayText.put("<text1>", buf);
            } else {
                arrayText.put("<text1>", "");
            }
            
            // <text2> caption, extended with the district phrase only for SHIFR 189 or 316.
            buf = "Сведения об уполномоченных представителях по финансовым вопросам кандидата";
            if ("189".equals(SHIFR) || "316".equals(SHIFR)) {
                buf += ", выдвинутого по " + Utils.getNumMandate(connection, IDVBR, NUMOKR, Padej.DatEd) + " избирательному округу";
            }
            arrayText.put("<text2>", buf);
            
            // <text3> caption, built the same way as <text2>.
            buf = "Сведения о доверенных лицах кандидата";
            if ("189".equals(SHIFR) || "316".equals(SHIFR)) {
                buf += ", выдвинутого по " + Utils.getNumMandate(connection, IDVBR, NUMOKR, Padej.DatEd) + " избирательному округу";
            }
            arrayText.put("<text3>", buf);
            return arrayText;
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachCand.class.getName()).log(Level.SEVERE, null, ex);
            // Unlike the constructor, errors here are logged and rethrown wrapped in a plain
            // Exception, so the caller sees the failure.
            throw new Exception(ex);
        } finally {
            Utils.close(preparedStatement);
        }
    }

    /**
     * This report has no single-cell values; an empty map is returned.
     */
    @Override
    public TreeMap<String, String> extractCells()
            throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        return arrayTableCell;
    }

    /**
     * Builds three tables under the keys "<row1>", "<row2>" and "<row3>". "<row1>" holds the
     * candidate with attachment marks, "<row2>" holds T_DOVERUPOL entries with SHIFR "311", and
     * "<row3>" holds those with "145". Cells are positional strings, so the order of the row.add
     * calls fixes each column.
     */
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows()
            throws Exception {
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        String buf = "";
        int nRow;
        try {
            ArrayList<ArrayList<String>> dataTableRow = new ArrayList<>();
            ArrayList<String> row = new ArrayList<>();
            // The full name is built from non-empty parts; a missing surname leaves a leading
            // space before the first name. If no PERSONA row exists, the cell is "".
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?"); 
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                    buf = result.getString("FAM"); 
                }
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA"); 
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH"); 
                }
                // For SHIFR 148 the list number follows the name; when NUMCANDRG is "", only the
                // number sign is printed.
                if ("148".equals(SHIFR)) {
                    buf += " №\u00a0" + NUMCANDRG;
                }
            }
            preparedStatement.close();
            row.add(buf);
            // Each check asks Utils.isAttached about one document code for the candidate. The
            // codes run 1, 2, 3, 4, 6, then a blank column, then 5, so reordering these blocks
            // moves marks between columns.
            if (Utils.isAttached(connection, IDPERSONA, SHIFR, "1", false)) {
                row.add(sAttached);
            } else {
                row.add(sNotAttached);
            }
            if (Utils.isAttached(connection, IDPERSONA, SHIFR, "2", false)) {
                row.add(sAttached);
            } else {
                row.add(sNotAttached);
            }
            if (Utils.isAttached(connection, IDPERSONA, SHIFR, "3", false)) {
                row.add(sAttached);
            } else {
                row.add(sNotAttached);
            }
            if (Utils.isAttached(connection, IDPERSONA, SHIFR, "4", false)) {
                row.add(sAttached);
            } else {
                row.add(sNotAttached);
            }
            if (Utils.isAttached(connection, IDPERSONA, SHIFR, "6", false)) {
                row.add(sAttached);
            } else {
                row.add(sNotAttached);
            }
            row.add(sNotAttached); //пусто
            if (Utils.isAttached(connection, IDPERSONA, SHIFR, "5", false)) {
                row.add(sAttached);
            } else {
                row.add(sNotAttached);
            }
            // Seven trailing blank cells complete the candidate row, which has fifteen cells in
            // all.
            row.add(sNotAttached); //пусто
            row.add(sNotAttached); //пусто
            row.add(sNotAttached); //пусто
            row.add(sNotAttached); //пусто
            row.add(sNotAttached); //пусто
            row.add(sNotAttached); //пусто
            row.add(sNotAttached); //пусто
            dataTableRow.add(row);
            arrayTableRow.put("<row1>", dataTableRow);
            
            //Уполномоченные представители по финансовым вопросам
            dataTableRow = new ArrayList<>();
            // Column list for Utils.generateSelect. IDSTATE is replaced by a subquery alias that
            // returns the DIC VALUE for the state code, so the row reads a name rather than a
            // code.
            ArrayList<String>nameFields = new ArrayList(); 
            nameFields.add("T_DOVERUPOL.ID");
            nameFields.add("FAM");
            nameFields.add("IMIA");
            nameFields.add("OTCH");
            nameFields.add("POLN");
            nameFields.add("DATEROJ");
            nameFields.add("VIDDOC"); 
            nameFields.add("SERDOC"); 
            nameFields.add("NUMDOC"); 
            nameFields.add("DATEDOC"); 
            nameFields.add("MESTORAB");
            nameFields.add("DOLRAB");
            nameFields.add("(SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=IDSTATE) IDSTATE");
            nameFields.add("NEKONFADR");
            nameFields.add("KONFADR");
            nameFields.add("TELFAX");
            nameFields.add("VNKOD");
            // Combined with from, the statement has three placeholders bound below: person, union
            // and the fixed SHIFR "311".
            select = Utils.generateSelect(nameFields, null, from);
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, IDPERSONA);
            preparedStatement.setString(2, unionID);
            preparedStatement.setString(3, "311");
            result = preparedStatement.executeQuery();
            // Numbering restarts at 1 for each table, so entries are prefixed "1. ", "2. " and so
            // on.
            nRow = 1;
            while (result.next()) {
                row = new ArrayList<>();
                buf = String.valueOf(nRow) + ". ";
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                    buf += result.getString("FAM"); 
                }
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA"); 
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH"); 
                }
                row.add(buf);
                row.add("");
                row.add("");
                row.add("");
                // Attachment is checked per entry by its T_DOVERUPOL ID with code "10" and the
                // flag true. The candidate row instead uses IDPERSONA and false.
                if (Utils.isAttached(connection, result.getString("ID"), "311", "10", true)) {
                    row.add(sAttached); 
                } else {
                    row.add(sNotAttached);
                }
                row.add("");
                // POLN fills its own column; the trusted-persons table has no such cell.
                row.add(result.getString("POLN"));
                row.add("");
                buf = "";
                // Details are joined into one cell, each part added only when non-empty. The
                // residence label is always appended, even when no address parts follow it.
                if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                    buf += "дата рождения - " + RU_DATE.format(result.getDate("DATEROJ")); 
                }
                if (result.getString("VIDDOC") != null && !"".equals(result.getString("VIDDOC"))) {
                    buf += ", " + result.getString("VIDDOC"); 
                }
                if (result.getString("SERDOC") != null && !"".equals(result.getString("SERDOC"))) {
                    buf += " серия " + result.getString("SERDOC"); 
                }
                if (result.getString("NUMDOC") != null && !"".equals(result.getString("NUMDOC"))) {
                    buf += " номер " + result.getString("NUMDOC"); 
                }
                if (result.getString("DATEDOC") != null && !"".equals(result.getString("DATEDOC"))) {
                    // VNKOD 8 or 14 prints DATEDOC with the "срок действия" wording; every other
                    // VNKOD prints it with "выдан".
                    if ("8".equals(result.getString("VNKOD")) || "14".equals(result.getString("VNKOD"))) { //ид 8,14
                        buf += ", срок действия " + RU_DATE.format(result.getDate("DATEDOC"));
                    } else {
                        buf += ", выдан " + RU_DATE.format(result.getDate("DATEDOC"));
                    }
                }
                if (result.getString("MESTORAB") != null && !"".equals(result.getString("MESTORAB"))) {
                    buf += ", место работы - " + result.getString("MESTORAB"); 
                }
                if (result.getString("DOLRAB") != null && !"".equals(result.getString("DOLRAB"))) {
                    buf += ", должность - " + result.getString("DOLRAB"); 
                }
                buf += ", адрес места жительства - ";
                // The country name is left out when it equals "РОССИЯ" ignoring case, so only
                // other countries appear before the address.
                if (result.getString("IDSTATE") != null && !"".equals(result.getString("IDSTATE")) && !"РОССИЯ".equals((result.getString("IDSTATE")).toUpperCase())) {
                    buf += result.getString("IDSTATE")+ ", "; 
                }
                if (result.getString("NEKONFADR") != null && !"".equals(result.getString("NEKONFADR"))) {
                    buf += result.getString("NEKONFADR"); 
                }
                if (result.getString("KONFADR") != null && !"".equals(result.getString("KONFADR"))) {
                    buf += ", " + result.getString("KONFADR"); 
                }
                if (result.getString("TELFAX") != null && !"".equals(result.getString("TELFAX"))) {
                    buf += ", телефон - " + result.getString("TELFAX"); 
                }
                row.add(buf);
                row.add("");
                row.add("");
                row.add("");
                row.add("");
                row.add("");
                row.add("");
                dataTableRow.add(row);
                // Putting the same list each pass is harmless: the key ends up mapped to the list
                // that holds every row.
                arrayTableRow.put("<row2>", dataTableRow);
                nRow++;
            } 
            preparedStatement.close();

            // With no entries, a single row of fourteen empty cells is stored, so "<row2>" is
            // always present in the result.
            if (dataTableRow.isEmpty()) {
                row = new ArrayList<>();
                for (int i = 0; i < 14; i++) {
                    row.add("");
                }
                dataTableRow.add(row);
                arrayTableRow.put("<row2>", dataTableRow);
            }
            
            //Доверенные лица
            dataTableRow = new ArrayList<>();
            nameFields = new ArrayList(); 
            nameFields.add("T_DOVERUPOL.ID");
            nameFields.add("FAM");
            nameFields.add("IMIA");
            nameFields.add("OTCH");
            nameFields.add("POLN");
            nameFields.add("DATEROJ");
            nameFields.add("VIDDOC"); 
            nameFields.add("SERDOC"); 
            nameFields.add("NUMDOC"); 
            nameFields.add("DATEDOC"); 
            nameFields.add("MESTORAB");
            nameFields.add("DOLRAB");
            nameFields.add("(SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=IDSTATE) IDSTATE");
            nameFields.add("NEKONFADR");
            nameFields.add("KONFADR");
            nameFields.add("TELFAX");
            nameFields.add("VNKOD");
            select = Utils.generateSelect(nameFields, null, from);
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, IDPERSONA);
            preparedStatement.setString(2, unionID);
            // Same query as the representatives table, but bound with SHIFR "145".
            preparedStatement.setString(3, "145");
            result = preparedStatement.executeQuery();
            nRow = 1;
            while (result.next()) {
                row = new ArrayList<>();
                buf = String.valueOf(nRow) + ". ";
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                    buf += result.getString("FAM"); 
                }
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA"); 
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH"); 
                }
                row.add(buf);
                row.add("");
                row.add("");
                row.add("");
                // Each trusted person is checked with document code "11" and the flag true.
                if (Utils.isAttached(connection, result.getString("ID"), "145", "11", true)) {
                    row.add(sAttached); 
                } else {
                    row.add(sNotAttached);
                }
                row.add("");
                buf = "";
                if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                    buf += "дата рождения - " + RU_DATE.format(result.getDate("DATEROJ")); 
                }
                if (result.getString("VIDDOC") != null && !"".equals(result.getString("VIDDOC"))) {
                    buf += ", " + result.getString("VIDDOC"); 
                }
                if (result.getString("SERDOC") != null && !"".equals(result.getString("SERDOC"))) {
                    buf += " серия " + result.getString("SERDOC"); 
                }
                if (result.getString("NUMDOC") != null && !"".equals(result.getString("NUMDOC"))) {
                    buf += " номер " + result.getString("NUMDOC"); 
                }
                if (result.getString("DATEDOC") != null && !"".equals(result.getString("DATEDOC"))) {
                    if ("8".equals(result.getString("VNKOD")) || "14".equals(result.getString("VNKOD"))) { //ид 8,14
                        buf += ", срок действия " + RU_DATE.format(result.getDate("DATEDOC"));
                    } else {
                        buf += ", выдан " + RU_DATE.format(result.getDate("DATEDOC"));
                    }
                }
                if (result.getString("MESTORAB") != null && !"".equals(result.getString("MESTORAB"))) {
                    buf += ", место работы - " + result.getString("MESTORAB"); 
                }
                if (result.getString("DOLRAB") != null && !"".equals(result.getString("DOLRAB"))) {
                    buf += ", должность - " + result.getString("DOLRAB"); 
                }
                buf += ", адрес места жительства - ";
                if (result.getString("IDSTATE") != null && !"".equals(result.getString("IDSTATE")) && !"РОССИЯ".equals((result.getString("IDSTATE")).toUpperCase())) {
                    buf += result.getString("IDSTATE")+ ", "; 
                }
                if (result.getString("NEKONFADR") != null && !"".equals(result.getString("NEKONFADR"))) {
                    buf += result.getString("NEKONFADR"); 
                }
                if (result.getString("KONFADR") != null && !"".equals(result.getString("KONFADR"))) {
                    buf += ", " + result.getString("KONFADR"); 
                }
                if (result.getString("TELFAX") != null && !"".equals(result.getString("TELFAX"))) {
                    buf += ", телефон - " + result.getString("TELFAX"); 
                }
                row.add(buf);
                row.add("");
                row.add("");
                row.add("");
                row.add("");
                row.add("");
                row.add("");
                row.add("");
                row.add("");
                dataTableRow.add(row);
                arrayTableRow.put("<row3>", dataTableRow);
                nRow++;
            } 

            // Same fallback as for "<row2>", so "<row3>" is always present.
            if (dataTableRow.isEmpty()) {
                row = new ArrayList<>();
                for (int i = 0; i < 14; i++) {
                    row.add("");
                }
                dataTableRow.add(row);
                arrayTableRow.put("<row3>", dataTableRow);
            }
            return arrayTableRow;
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachCand.class.getName()).log(Level.SEVERE, null, ex);
            // Errors are logged and rethrown wrapped, as in extractText.
            throw new Exception(ex);
        } finally {
            // Releases the last statement; the trusted-persons query is closed only here.
            Utils.close(preparedStatement);
        }
    }

    /**
     * This report has no sub-row data; an empty map is returned.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        return arraySubRow;
    }

    /**
     * No list data for this report; an empty map is returned.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists()
            throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arrayList = new TreeMap<>();
        return arrayList;
    }

    /**
     * No sub-list data for this report; an empty map is returned.
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySubList = new TreeMap<>();
        return arraySubList;
    }

    /**
     * No list tables for this report; an empty map is returned.
     */
    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables()
            throws Exception {
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<>();
        return arrayTabList;
    }

    /**
     * No Machine entries for this report; an empty map is returned.
     */
    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine()
            throws Exception {
        TreeMap<String, ArrayList<Machine>> arrayTableRow = new TreeMap<>();
        return arrayTableRow;
    }

}
