/*
 * Builds report files by filling placeholder tags in a Word or Excel template, or by building a
 * workbook from scratch, then saving the file, converting it to PDF or copying it, and optionally
 * opening it. The constructor fixes paths and default flags. Run calls reportInit, which sets mode
 * flags from the numeric report code and may rebuild the person list. Then, for one report or for
 * each person, Run creates a report object, copies its tag maps into fields, and calls
 * reportGenerate and reportSave. reportGenerate loads the template into doc or workBook and runs
 * one builder per non-empty map; each builder edits that shared document in place. All working
 * state lives in fields that each pass overwrites, so the methods depend on being called in
 * exactly this order.
 */
package reports;

import convert.ConvertPDF;

import java.awt.Desktop;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import kdsys.RptArrObj;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.VerticalAlign;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;

/**
 * Holds one report run. The fields below carry the state shared between Run, reportInit, the
 * builders and reportSave, instead of passing it as arguments.
 */
public class ListsForImportReport {
    /**
     * Report object for the current pass, replaced on each loop iteration in Run; it supplies the
     * output name parts and all the tag maps.
     */
    ReportInterface            report;
    Connection                 connection;
    /**
     * unionID is bound into most queries as IDUNION. reportCode is a numeric string: it is parsed
     * with Integer.parseInt in reportInit, reportCreate and buildTagSublist, and compared as text
     * everywhere else.
     */
    String                     unionID, reportCode;
    /**
     * Input list of person entries. reportInit may fill it (all-persons codes) or replace it with
     * an expanded list (relation codes), so after reportInit it may be a different list from the
     * one passed in.
     */
    ArrayList<RptArrObj> personsList;
    /**
     * isView asks reportSave to open the finished file. isPreview switches every derived folder
     * from the application folder to the parent of reportPath.
     */
    boolean                    isView, isPreview;
    /**
     * reportPath is the folder that receives the final PDF or the copied document. TemplatesPath
     * is a folder name appended to a base path, not a full path.
     */
    String                     reportPath, applicationPath, TemplatesPath, typeComission;
    /**
     * Every query in the class reuses this statement and result pair, so neither stays valid after
     * another method has run a query.
     */
    PreparedStatement          preparedStatement;
    ResultSet                  result;
    /**
     * Only one of doc and workBook is loaded per pass, chosen by isExcel; builders that touch the
     * other one must not run for that report.
     */
    XWPFDocument               doc;
    XSSFWorkbook               workBook;
    /**
     * Mode flags. The constructor sets their defaults and reportInit adjusts them per report code,
     * before any file is created.
     */
    boolean                    withRelations, isAllPersons, isSingle, isExcel, isNoTemplate, isPDF, isFootnote;
    /**
     * Values read from the database in reportInit and buildTagSublist. The two display flags start
     * as empty strings and are overwritten only when the query returns a non-empty value.
     */
    String                     IDVBR, UROVPROVED, VIDVIBREF, PRNOTVIEWPROPSOSTRG = "", PRNOTVIEWMAJNAMEOKR = "";
    String                     fileInput, fileOutput, fileOutputPDF, fileSeparator;
    /**
     * Seconds to wait before the PDF conversion. Run reloads it from config.ini, and reportSave
     * multiplies it by 1000 for Thread.sleep.
     */
    int                        nPause = 5;
    /**
     * Paragraph justification used for list items in buildTagList and buildTagSublist; it is fixed
     * once in the constructor from the report code.
     */
    STJc.Enum                  alList;
    /**
     * Tag maps keyed by the placeholder text found in the template. Being TreeMaps, they iterate
     * keys in sorted order; buildTagRow and buildTagSubRow depend on that order when they match
     * tags to positions.
     */
    TreeMap<String, String>    arrayText;
    TreeMap<String, String>    arrayTableCell;
    TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow;
    TreeMap<String, ArrayList<PersonsList>> arrayTableSubRow;
    TreeMap<String, ArrayList<PersonsList>> arrayList, arraySubList;
    TreeMap<String, ArrayList<SignatoryList>> arrayListTables;
    TreeMap<String, ArrayList<Machine>> arrayMachines;
    
    /**
     * Stores the arguments and derives the path mode and default flags; it runs no queries, and
     * reportInit later refines the flags. sTemplatesPath picks both the template folder and the
     * preview mode, and sAppPath is normalised so that joins with the separator do not double it.
     */
    public ListsForImportReport (Connection dbConnection, String sIDUnion, String sReportCode, ArrayList<RptArrObj> sPersonsList, boolean bView, String sPath, String sCommision, String sAppPath, String sTemplatesPath) {
        connection      = dbConnection;
        unionID         = sIDUnion;
        reportCode      = sReportCode;
        personsList     = sPersonsList;
        isView          = bView;
        reportPath      = sPath;
        // "Templates" selects normal mode; "TemplatesPreview" selects preview mode but still reads
        // the "Templates" folder; any other value selects preview mode and uses the value itself
        // as the folder name.
        if ("Templates".equals(sTemplatesPath)) {
            isPreview   = false;
            TemplatesPath   = "Templates";
        } else if ("TemplatesPreview".equals(sTemplatesPath)) {
            isPreview   = true;
            TemplatesPath   = "Templates";
        } else {
            isPreview   = true;
            TemplatesPath = sTemplatesPath;
        }
        // A path ending in a backslash, such as "app\", becomes "app", so that "app" + separator +
        // "out" gives one separator rather than two.
        if (sAppPath.endsWith("\\"))
            applicationPath = sAppPath.substring(0, sAppPath.length() - 1);
        else
            applicationPath = sAppPath;
        typeComission   = sCommision;
        fileSeparator   = System.getProperty("file.separator");
        withRelations   = false;
        isAllPersons    = false;
        isSingle        = true;
        isExcel         = false;
        isNoTemplate    = false;
        // PDF output is on by default only outside preview; reportInit can still switch it off for
        // codes that produce no PDF.
        isPDF           = !isPreview;
        // Code 3 centres list paragraphs, code 15 left-aligns them, and every other code justifies
        // them on both margins.
        if ("3".equals(reportCode))
            alList      = STJc.CENTER;
        else if ("15".equals(reportCode))
            alList      = STJc.LEFT;
        else
            alList      = STJc.BOTH;
    }
    /**
     * Returns false after showing an error dialog when there is no connection, when initialisation
     * fails, or when any report pass throws. It returns true only after every requested report has
     * been generated and saved. Folders for output and source files are created on demand, and the
     * pause setting is read (or first written) before generation starts.
     */
    public boolean Run () {
        int         i;
        File        dir;
        Properties  props;
        FileInputStream fIn;
        FileOutputStream fOut;
        RptArrObj   arrayPerson;
        Random random;
        String sRand;
        if (connection == null) {
            JOptionPane.showMessageDialog(null, "Отчет не создан. Не могу установить соединение с БД.", "Генератор отчетов", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // reportInit has to run before anything else, because it decides isSingle, isExcel and
        // isPDF and may replace personsList, all of which the rest of Run reads.
        if (!reportInit(reportCode)) {
            JOptionPane.showMessageDialog(null, "Отчет не создан. Не могу инициализировать отчет.", "Генератор отчетов", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A missing output path falls back to the "out" folder under the application path, created
        // if absent.
        if (reportPath == null || "".equals(reportPath)) {
            reportPath = applicationPath + fileSeparator + "out";
            dir = new File(reportPath);
            if(!dir.exists())dir.mkdirs();
        }
        // Intermediate files go to a "source" folder. Outside preview it sits under the
        // application path; in preview it is a sibling of the output folder, so a reportPath of
        // "/work/out" gives "/work/source".
        if (!isPreview) {
            dir = new File(applicationPath + fileSeparator + "source");
        } else {
            dir = new File(reportPath.substring(0, reportPath.lastIndexOf(fileSeparator)) + fileSeparator + "source");
        }
        if(!dir.exists())dir.mkdirs();
        props = new Properties();
        // createNewFile returns true only when config.ini did not exist yet. In that case it is
        // written with Pause=5 and nPause keeps its default; otherwise the stored Pause value is
        // loaded.
        File f = new File(applicationPath + fileSeparator + "config.ini");
        try {
            if (f.createNewFile()) {
                props.put("Pause", "5");
                fOut = new FileOutputStream(f);
                props.store(fOut,"Reports delay");
                fOut.close();
            } else {
                fIn = new FileInputStream(f);
                props.load(fIn);
                fIn.close();
                // A non-numeric Pause value makes parseInt throw NumberFormatException, which the
                // IOException handler below does not catch.
                nPause = Integer.parseInt(props.getProperty("Pause", "5"));
            }
        } catch (IOException ex) {
            // An I/O failure on config.ini is only logged, and generation continues with the
            // current nPause.
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Single mode builds one report with no person, so reportCreate receives null for both the
        // person id and the code.
        if (isSingle) {
            try {
                report              = reportCreate(null, null);
                fileInput           = generateInputFilename(reportCode);
                random = new Random();
                // A random non-negative suffix keeps repeated runs from overwriting earlier output
                // names; the same suffix is used for the source file and the final file.
                sRand = String.valueOf(Math.abs(random.nextInt()));
                if (!isPreview) {
                    // fileOutput has no extension yet; reportSave appends ".xlsx" or ".docx"
                    // depending on isExcel.
                    fileOutput      = applicationPath + fileSeparator + "source" + fileSeparator + report.getName() + report.getFileOutput() + " (" + sRand + ")";
                } else {
                    fileOutput      = reportPath.substring(0, reportPath.lastIndexOf(fileSeparator)) + fileSeparator + "source" + fileSeparator + report.getName() + report.getFileOutput() + " (" + sRand + ")";
                }
                // The final name always ends in ".pdf". When no PDF is made, reportSave strips
                // those four characters and uses the stem for the copied document.
                fileOutputPDF   = reportPath + fileSeparator + report.getName() + report.getFileOutput() + " (" + sRand + ").pdf";
                // The maps are pulled from the report before generation because reportGenerate
                // decides which builders to run by testing these fields for null or empty.
                arrayText       = report.extractText();
                arrayTableRow   = report.extractRows();
                arrayTableCell  = report.extractCells();
                arrayTableSubRow= report.extractSubRows();
                arrayList       = report.extractLists();
                arraySubList    = report.extractSubLists();
                arrayListTables = report.extractListTables();
                arrayMachines   = report.extractMachine();
                reportGenerate();
                reportSave(isView);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, "Отчет не создан. " + ex.getMessage(), "Генератор отчетов", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Per-person mode repeats the whole create, extract, generate and save cycle for each
            // entry. The shared fields are overwritten each time, so each report starts from a
            // freshly loaded template.
            i = 0;
            while (i < personsList.size()) {
                try {
                    arrayPerson = personsList.get(i);
                    // Each entry supplies its own id and code, which reportCreate passes on to the
                    // report constructors that need them.
                    report              = reportCreate(arrayPerson.sId, arrayPerson.sShifr);
                    fileInput           = generateInputFilename(reportCode);
                    random = new Random();
                    sRand = String.valueOf(Math.abs(random.nextInt()));
                    if (!isPreview) {
                        fileOutput      = applicationPath + fileSeparator + "source" + fileSeparator + report.getName() + report.getFileOutput() + " (" + sRand + ")";
                    } else {
                        fileOutput      = reportPath.substring(0, reportPath.lastIndexOf(fileSeparator)) + fileSeparator + "source" + fileSeparator + report.getName() + report.getFileOutput() + " (" + sRand + ")";
                    }
                    fileOutputPDF   = reportPath + fileSeparator + report.getName() + report.getFileOutput() + " (" + sRand + ").pdf";
                    arrayText       = report.extractText();
                    arrayTableRow   = report.extractRows();
                    arrayTableCell  = report.extractCells();
                    arrayTableSubRow= report.extractSubRows();
                    arrayList       = report.extractLists();
                    arraySubList    = report.extractSubLists();
                    arrayListTables = report.extractListTables();
                    arrayMachines   = report.extractMachine();
                    reportGenerate();
                    reportSave(isView);
                    // The index advances only after a successful save, because any exception
                    // leaves the loop through the return below.
                    i++;
                } catch (Exception ex) {
                    // The first failing person stops the run; files already written for earlier
                    // persons stay on disk.
                    JOptionPane.showMessageDialog(null, "Отчет не создан. " + ex.getMessage(), "Генератор отчетов", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Sets the mode flags for the report code, reads IDVBR, UROVPROVED, VIDVIBREF and the footnote
     * setting, and prepares personsList for all-persons and relation codes. It returns false on an
     * unknown code or on any SQL error. A non-numeric code makes parseInt throw
     * NumberFormatException, which is not caught here.
     */
    private boolean reportInit (String sReportCode) {
        int i;
        switch (Integer.parseInt(sReportCode)) {
            // These codes keep the constructor defaults: a single Word report, converted to PDF
            // outside preview.
            case 1:
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 15:
            case 34:
            case 40:
            case 41:
                break;
            // Code 2 is a single Word report that is never converted, even outside preview.
            case 2:
                isPDF = false;
                break;
            // Codes 13 and 14 also expand each person with related entries further down, then fall
            // into the per-person group below.
            case 13:  
            case 14: 
                withRelations = true;
                // falls through
            case 4: 
            case 10:
            case 11:
            case 12:
            case 16:
            case 17:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                isSingle = false;
                break;
            // Code 20 is per-person and Excel, while 7, 18 and 19 are single Excel reports; all
            // four use templates and keep the default PDF setting.
            case 20:
                isSingle = false;
                // falls through
            case 7:
            case 18:
            case 19:
                isExcel  = true;
                break;
            // The fall-through builds three groups. 1009 and 1011 are all-persons, no-template,
            // Excel without PDF. The 1001 group is single, no-template, Excel without PDF. 1007
            // and 1008 are single Excel reports from templates without PDF.
            case 1009:
            case 1011:
                isSingle = false;
                isAllPersons = true;
                // falls through
            case 1001:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1010:
            case 1012:
            case 1013:
                isNoTemplate = true;
                // falls through
            case 1007: 
            case 1008:
                isExcel  = true;
                isPDF    = false;
                break;
            // These codes run once per person over all persons, using an Excel template, and never
            // convert to PDF.
            case 1014:
            case 1015:
            case 1016:
                isSingle = false;
                isAllPersons = true;
                isExcel  = true;
                isPDF    = false;
                break;
            default:
                JOptionPane.showMessageDialog(null, "Некорректный код отчета", "Генератор отчетов", JOptionPane.ERROR_MESSAGE);
                return false;
        }
        try {
            // The three queries run in a chain: IDVBR from the union row keys the next two
            // lookups. If a query finds no row, the field keeps its previous value, which is null
            // on a fresh instance.
            preparedStatement   = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result              = preparedStatement.executeQuery();
            if (result.next()) 
                IDVBR           = result.getString("IDVBR");
            preparedStatement.close();
            preparedStatement   = connection.prepareStatement("SELECT UROVPROVED, VIDVIBREF FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result              = preparedStatement.executeQuery();
            if (result.next()) {
                UROVPROVED      = result.getString("UROVPROVED");            
                VIDVIBREF       = result.getString("VIDVIBREF");
            }
            preparedStatement.close();
            preparedStatement   = connection.prepareStatement("SELECT PRSETDIFOOTNOTE FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result              = preparedStatement.executeQuery();
            // The footnote flag is true only when the stored value is exactly "1"; no row leaves
            // it at its default false.
            if (result.next()) 
                isFootnote      = "1".equals(result.getString("PRSETDIFOOTNOTE"));
         } catch (SQLException ex) {
             Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
             return false;
        } finally {
            // Closes the last statement; the earlier ones were already closed explicitly before
            // being reassigned.
            Utils.close(preparedStatement);
        }
        // All-persons codes load persons from the database only when the caller passed an empty
        // list; a non-empty list is used as given.
        if (isAllPersons && personsList.isEmpty()) {
            try {
                personsList         = new ArrayList<>();
                // When VIDVIBREF is "1", the persons come from the union row itself; otherwise
                // every ID in T_148 for the union is taken. Each entry is tagged with code "148".
                if ("1".equals(VIDVIBREF))
                    preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?");
                else
                    preparedStatement = connection.prepareStatement("SELECT ID IDPERSONA FROM T_148 WHERE IDUNION=?");
                preparedStatement.setString(1, unionID);
                result              = preparedStatement.executeQuery();
                while (result.next()) {
                    personsList.add(new RptArrObj(result.getString("IDPERSONA"), "148"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            } finally {
                Utils.close(preparedStatement);
            }
        }
        // Relation expansion replaces each entry with its resolved person id, followed by every
        // related id from PERSONA_RO. For example, one entry that resolves to P1 with related R1
        // and R2 becomes [P1, R1, R2], so three reports are produced.
        if (withRelations) {
            try {
                RptArrObj ap;
                ArrayList<RptArrObj> personsListTmp = new ArrayList<>();
                for (i = 0; i < personsList.size(); i++) {
                    ap = personsList.get(i);
                    // With VIDVIBREF "1", the lookup uses the union id and ignores the entry's own
                    // id; otherwise it reads the table named by the entry's code, keyed by the
                    // entry's id.
                    if ("1".equals(VIDVIBREF)) {
                        preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?");
                        preparedStatement.setString(1, unionID);
                    } else {
                        // the table suffix is put into the SQL text, so allow only word characters
                        if (ap.sShifr == null || !ap.sShifr.matches("\\w+"))
                            throw new SQLException("Invalid table code: " + ap.sShifr);
                        preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_"+ap.sShifr+" WHERE ID=?");
                        preparedStatement.setString(1, ap.sId);                        
                    }
                    result              = preparedStatement.executeQuery();
                    // The entry's sId is overwritten in place on the caller's object. If no row
                    // matches, the entry is left out, but its original id is still used for the
                    // related-person query below.
                    if (result.next()) {
                        ap.sId      = result.getString("IDPERSONA");
                        personsListTmp.add(new RptArrObj(ap.sId, ap.sShifr));
                    }
                    preparedStatement.close();
                    preparedStatement   = connection.prepareStatement("SELECT IDPERSONARO FROM PERSONA_RO WHERE IDPERSONA=?");
                    preparedStatement.setString(1, ap.sId);
                    result              = preparedStatement.executeQuery();
                    while (result.next()) {
                        personsListTmp.add(new RptArrObj(result.getString("IDPERSONARO"), ap.sShifr));
                    }
                    preparedStatement.close();
                }
                // The expanded list replaces personsList, so Run's per-person loop iterates over
                // the expanded entries.
                personsList          = personsListTmp;
            } catch (SQLException ex) {
             Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
             return false;
            } finally {
                Utils.close(preparedStatement);
            }            
        }
        return true;
    }
    /**
     * Maps the report code to a concrete ReportInterface. Per-person reports also receive the
     * person id and code; some receive typeComission, the code itself, or VIDVIBREF. Each code
     * accepted by reportInit has a case here, so the default exception is reached only with a code
     * that skipped that check.
     */
    private ReportInterface reportCreate (String sPerson, String sCode) throws Exception{
        switch (Integer.parseInt(reportCode)) {
            case 1:
            case 40:
                return new RepPropList(connection, unionID, reportCode);
            case 2:
                return new RepSignList(connection, unionID);
            case 3:
                return new RepRegGr(connection, unionID);
            case 4: 
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28: 
            case 1014: 
            case 1015: 
            case 1016: 
                return new RepIncPropInfo(connection, unionID, sPerson, sCode, reportCode);
            case 5: 
                return new RepAuthPPList(connection, unionID);
            case 6: 
                return new RepAuthROList(connection, unionID);
            case 7: 
            case 1007: 
                return new RepMachSignList(connection, unionID);
            case 8: 
                return new RepProxyPartyList(connection, unionID);
            case 9: 
            case 41: 
                return new RepMajList(connection, unionID, reportCode);
            case 10: 
                return new RepProxyCandList(connection, unionID, sPerson, typeComission);
            case 11: 
            case 29: 
            case 31: 
            case 32: 
            case 33: 
                return new RepConsCandStat(connection, unionID, sPerson, sCode, typeComission);
            case 12: 
                return new RepNoForeignStat(connection, unionID, sPerson, sCode, typeComission);
            case 13:  
                return new RepForeignRealInfo(connection, unionID, sPerson, sCode, VIDVIBREF);
            case 14: 
                return new RepCostInfo(connection, unionID, sPerson, sCode, VIDVIBREF);
            case 15: 
                return new RepPartyMembList(connection, unionID);
            case 16:
            case 23:
            case 30:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                return new RepConsProxyStat(connection, unionID, sPerson, sCode, typeComission, reportCode);
            case 17: 
                return new RepAuthCandList(connection, unionID, sPerson, typeComission);
            case 18: 
                return new RepAttachPropList(connection, unionID);
            case 19: 
                return new RepAttachMajList(connection, unionID);
            case 20: 
                return new RepAttachCand(connection, unionID, sPerson, sCode);
            case 34:
                return new RepSenatorsList(connection, unionID);
            case 1001: 
            case 1003:
            case 1004:
            case 1005:
            case 1006: 
            case 1009: 
            case 1010:
            case 1011:
            case 1012:
            case 1013: 
                return new RepMach(connection, unionID, sPerson, sCode, reportCode);
            case 1008:
                return new RepMachRegGr(connection, unionID);
            default:
                throw new Exception("Неверный код отчета \"" + reportCode + "\".");
        }
    }
    /**
     * Looks up the template file name for the code in REPORT_DESCR and joins it with TemplatesPath
     * under the application folder, or, in preview mode, under the parent of reportPath. It
     * returns an empty string when no row matches. An SQL error is logged and turned into a
     * generic exception with a fixed message.
     */
    private String generateInputFilename (String sReportCode) throws Exception {
        try {
            preparedStatement = connection.prepareStatement("SELECT FILENAME FROM REPORT_DESCR WHERE RPTCODE=?");
            preparedStatement.setString(1, sReportCode);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (!isPreview) {
                    return applicationPath + fileSeparator + TemplatesPath + fileSeparator + result.getString(1);
                } else {
                    return reportPath.substring(0, reportPath.lastIndexOf(fileSeparator)) + fileSeparator + TemplatesPath + fileSeparator + result.getString(1);
                }                    
            }                
        } catch (SQLException ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception("Ошибка при получении имени отчета.");
        } finally {
            Utils.close(preparedStatement);
        }
        return "";
    }
    /**
     * Replaces text tags from arrayText. In Excel, every string cell of the first sheet is checked
     * against each key; in Word, the first text segment of each body paragraph run is checked. Any
     * exception is logged and rethrown wrapped.
     */
    private void buildTagText() throws Exception {
        Iterator<String> srchIter;
        Iterator<Row> rowIter;
        Iterator<XWPFParagraph> parasIter;
        Iterator<XWPFRun> runsIter;
        Iterator<Cell> cellIter;
        XSSFRow row;
        XSSFCell cell;
        XWPFParagraph para;
        XWPFRun run;
        String cellText, runText, searchTerm;
        XSSFSheet    sheet;
        XSSFPrintSetup print;
        try {
            // The Excel branch also sets landscape and one-page-wide printing on the first sheet.
            // Each Excel builder repeats this, and setting it again has no further effect.
            if (isExcel) {
                sheet = workBook.getSheetAt(0);
                print = sheet.getPrintSetup();
                print.setLandscape(true);
                print.setFitWidth((short) 1);      
                sheet.setFitToPage(true);
                rowIter = sheet.rowIterator();
                while(rowIter.hasNext()){
                    row = (XSSFRow) rowIter.next();
                    cellIter = row.cellIterator();
                    while(cellIter.hasNext()){
                        cell = (XSSFCell) cellIter.next();
                        if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                            cellText = cell.getStringCellValue();
                            if (cellText != null) {
                                srchIter = arrayText.keySet().iterator();
                                while (srchIter.hasNext()) {
                                    searchTerm = srchIter.next();
                                    // A match replaces the whole cell value, not only the tag.
                                    // cellText is updated as well, so later keys are tested
                                    // against the replacement text instead of the template text.
                                    if (cellText.contains(searchTerm)) {
                                        cellText = arrayText.get(searchTerm);
                                        cell.setCellValue(arrayText.get(searchTerm));
                                    }
                                }
                            }
                        }
                    }        
                }
            } else {
                // Only body paragraphs are scanned, so tags placed inside tables are left for
                // buildTagCell.
                parasIter = doc.getParagraphsIterator();
                while (parasIter.hasNext()) {
                    para = parasIter.next();
                    runsIter = para.getRuns().iterator();
                    while (runsIter.hasNext()) {
                        run = runsIter.next();
                        // Only the run's first text segment is read, so a tag works only if it
                        // lies entirely within one run's first segment; a tag split across runs by
                        // the template editor is not found.
                        runText = run.getText(0);
                        if (runText != null) {
                            srchIter = arrayText.keySet().iterator();
                            while (srchIter.hasNext()) {
                                searchTerm = srchIter.next();
                                if (runText.contains(searchTerm)) {
                                    // A non-null value replaces just the tag inside the run text.
                                    // A null value empties the whole run, including any text
                                    // around the tag.
                                    if (arrayText.get(searchTerm) != null)
                                        runText = runText.replace(searchTerm, arrayText.get(searchTerm));
                                    else 
                                        runText = "";
                                    run.setText(runText, 0);                    
                                }
                            }                   
                        }
                    }
                }
            }
       } catch (Exception ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
       }
    }
    /**
     * Replaces cell tags from arrayTableCell. Excel cells behave as in buildTagText. In Word, each
     * table cell whose text contains a key is rebuilt as a fresh paragraph in Times New Roman,
     * with alignment, size and an optional superscript footnote number chosen by the report code.
     */
    private void buildTagCell() throws Exception {
        Iterator<String> srchIter;
        Iterator<Row> rowIter;
        Iterator<Cell> cellIter;
        XSSFRow row;
        XSSFCell cell;
        XWPFTable table;
        Iterator<XWPFTable> tableIter;
        Iterator<XWPFTableRow> rowTblIter;
        XWPFTableRow tableRow;
        Iterator<XWPFTableCell> cellTblIter;
        XWPFTableCell tableCell;
        XWPFParagraph par;
        XWPFRun run;
        String cellText, searchTerm;
        XSSFSheet    sheet;
        XSSFPrintSetup print;
        try {
            if (isExcel) {
                sheet = workBook.getSheetAt(0);
                print = sheet.getPrintSetup();
                print.setLandscape(true);
                print.setFitWidth((short) 1);        
                sheet.setFitToPage(true);
                rowIter = sheet.rowIterator();
                while(rowIter.hasNext()){
                    row = (XSSFRow) rowIter.next();
                    cellIter = row.cellIterator();
                    while(cellIter.hasNext()){
                        cell = (XSSFCell) cellIter.next();
                        if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                            cellText = cell.getStringCellValue();
                            if (cellText != null) {
                                srchIter = arrayTableCell.keySet().iterator();
                                while (srchIter.hasNext()) {
                                    searchTerm = srchIter.next();
                                    if (cellText.contains(searchTerm)) {
                                        cellText = arrayTableCell.get(searchTerm);
                                        cell.setCellValue(arrayTableCell.get(searchTerm));
                                    }
                                }
                            }
                        }
                    }        
                }               
            } else {
                tableIter = doc.getTablesIterator();
                while (tableIter.hasNext()) {
                    table = tableIter.next();
                    rowTblIter = table.getRows().iterator();
                    while (rowTblIter.hasNext()) {
                        tableRow = rowTblIter.next();
                        cellTblIter = tableRow.getTableCells().iterator();
                        while (cellTblIter.hasNext()) {
                            tableCell = cellTblIter.next();
                            // getText joins all the paragraphs of the cell, so a tag is found
                            // anywhere in the cell. cellText is reused across keys, so later keys
                            // are tested against the rebuilt text.
                            cellText = tableCell.getText();
                            if (cellText != null) {
                                srchIter = arrayTableCell.keySet().iterator();
                                while (srchIter.hasNext()) {
                                    searchTerm = srchIter.next();
                                    if (cellText.contains(searchTerm)) {
                                        if (arrayTableCell.get(searchTerm) != null) 
                                            cellText = cellText.replace(searchTerm, arrayTableCell.get(searchTerm));
                                        else 
                                            cellText = "";
                                        // Only the first paragraph is removed before the new one
                                        // is added. The template paragraph's formatting is
                                        // therefore not carried over, and any further paragraphs
                                        // in the cell remain.
                                        tableCell.removeParagraph(0);
                                        par     = tableCell.addParagraph();
                                        // Right alignment applies only to the <cell4> tag in code
                                        // 8 and the <cell2> tag in code 15; every other cell keeps
                                        // the default alignment unless the code-group branch below
                                        // centres it.
                                        if (("8".equals(reportCode) && "<cell4>".equals(searchTerm)) ||
                                            ("15".equals(reportCode) && "<cell2>".equals(searchTerm)))
                                            par.setAlignment(ParagraphAlignment.RIGHT);
                                        run     = par.createRun();
                                        run.setFontFamily("Times New Roman");
                                        // Codes 4, 21, 22 and 24 to 28 use centred 8-point text at
                                        // the top of the cell. All other codes use 14-point text
                                        // with the default vertical alignment.
                                        if ("4".equals(reportCode)   || 
                                            "21".equals(reportCode)  || 
                                            "22".equals(reportCode)  || 
                                            "24".equals(reportCode)  || 
                                            "25".equals(reportCode)  || 
                                            "26".equals(reportCode)  || 
                                            "27".equals(reportCode)  || 
                                            "28".equals(reportCode)) {
                                            par.setAlignment(ParagraphAlignment.CENTER);
                                            tableCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);
                                            run.setFontSize(8);
                                            run.setText(cellText);
                                            cellText = "";
                                            // With footnotes enabled, a superscript number follows
                                            // the cell text in a second run. Code 28 numbers
                                            // <cell1> and <cell2> as 3 and 4, the other codes in
                                            // the group as 2 and 3; any other tag gets an empty
                                            // superscript run.
                                            if (isFootnote) {
                                                run = par.createRun();
                                                run.setFontSize(8);
                                                run.setSubscript(VerticalAlign.SUPERSCRIPT);
                                                if ("28".equals(reportCode)) {
                                                    if ("<cell1>".equals(searchTerm))
                                                        cellText = "3";
                                                    else if ("<cell2>".equals(searchTerm))
                                                        cellText = "4";                                                
                                                } else {
                                                    if ("<cell1>".equals(searchTerm))
                                                        cellText = "2";
                                                    else if ("<cell2>".equals(searchTerm))
                                                        cellText = "3";                                                
                                                }
                                                run.setText(cellText);                                            
                                            }
                                        } else {
                                            run.setFontSize(14);
                                            run.setText(cellText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    /**
     * Expands row tags into several rows of data from arrayTableRow. In Excel it locates each tag
     * cell, shifts the rows below to make room, and writes one styled row per data row with
     * heights scaled by text length. In Word it replaces the table row whose first cell holds the
     * tag with one row per data row. Only IndexOutOfBoundsException is caught here; other
     * exceptions reach Run unchanged.
     */
    private void buildTagRow() throws Exception {
        Iterator<String> srchIter;
        Iterator<Row> rowIter;
        Iterator<Cell> cellIter;
        Iterator<XWPFTable> tableIter;
        XSSFRow row, headerRow, newRow;
        XSSFCell cell, newCell;
        XSSFCellStyle myStyle;
        XSSFFont font;
        XWPFTable table;
        XWPFTableRow tableRow;
        CTRow ctr;
        XWPFTableCell tableCell;
        XWPFParagraph par;
        XWPFRun run;
        String cellText, searchTerm;
        int i, j, k, nLines, maxLines, colGH, colIO, colGO;
        XSSFSheet    sheet;
        XSSFPrintSetup print;
        TreeMap<String, Point> points;
        int x, y;
        int rowsShift;
        try {
        if (isExcel) {
            points = new TreeMap<>();
            colGH   = 0;
            colIO   = 0;
            colGO   = 0;
            sheet = workBook.getSheetAt(0);
            print = sheet.getPrintSetup();
            print.setLandscape(true);
            print.setFitWidth((short) 1);           
            sheet.setFitToPage(true);
            rowIter = sheet.rowIterator();
            // First pass: record the column and row of the cell holding each tag. If a key occurs
            // in several cells, the last one scanned wins.
            while(rowIter.hasNext()){
                row = (XSSFRow) rowIter.next();
                cellIter = row.cellIterator();
                while(cellIter.hasNext()){
                    cell = (XSSFCell) cellIter.next();
                    if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                        cellText = cell.getStringCellValue();
                        if (cellText != null) {
                            srchIter = arrayTableRow.keySet().iterator();
                            while (srchIter.hasNext()) {
                                searchTerm = srchIter.next();
                                if (cellText.contains(searchTerm))
                                    points.put(searchTerm, new Point(cell.getColumnIndex(),  row.getRowNum()));
                            }
                        }
                    }
                }        
            }
            // Second pass, in sorted key order. rowsShift counts the rows already inserted, so a
            // tag's recorded row is moved down by that amount; the adjustment holds only when tags
            // sorted earlier sit higher in the sheet.
            srchIter = arrayTableRow.keySet().iterator();            
            rowsShift = 0;
            while (srchIter.hasNext()) {
                searchTerm = srchIter.next();
                // A key with no matching cell leaves points.get returning null, and the
                // dereference throws NullPointerException, which the handler below does not catch.
                x = points.get(searchTerm).x;
                y = points.get(searchTerm).y + rowsShift;
                // For n data rows, the rows after the tag row are shifted down by n - 1. Example:
                // a tag at row 5 with 3 data rows and last row 10 calls shiftRows(6, 10, 2),
                // moving rows 6..10 to 8..12, and rowsShift grows by 2.
                if ((arrayTableRow.get(searchTerm).size() > 1) && 
                    (sheet.getLastRowNum() + rowsShift > y+1)) {
                    sheet.shiftRows(y+1, sheet.getLastRowNum() + rowsShift, arrayTableRow.get(searchTerm).size() - 1);
                    rowsShift += arrayTableRow.get(searchTerm).size() - 1;
                }
                // The data overwrites the tag row and the n - 1 rows freed below it; createRow
                // replaces any row object already at that index.
                for (i = y; i < y + arrayTableRow.get(searchTerm).size(); i++) {
                    newRow = sheet.createRow(i);
                    // Code 20 merges fixed column spans. <row2> rows merge columns 0-3, 4-5, 6-7
                    // and 8-14; <row3> rows merge 0-3, 4-5 and 6-14. The summed widths of the
                    // merged spans are kept for measuring wrapped text.
                    if ("20".equals(reportCode)) {
                        if ("<row2>".equals(searchTerm)) {
                            sheet.addMergedRegion (new CellRangeAddress (i, i, 0, 3));
                            sheet.addMergedRegion (new CellRangeAddress (i, i, 4, 5));
                            sheet.addMergedRegion (new CellRangeAddress (i, i, 6, 7));
                            sheet.addMergedRegion (new CellRangeAddress (i, i, 8, 14));
                            colGH = sheet.getColumnWidth(6) + sheet.getColumnWidth(7);
                            colIO = sheet.getColumnWidth(8) + sheet.getColumnWidth(9) + sheet.getColumnWidth(10) +
                                    sheet.getColumnWidth(11) + sheet.getColumnWidth(12) + sheet.getColumnWidth(13) +
                                    sheet.getColumnWidth(14);
                        } else if ("<row3>".equals(searchTerm)) {
                            sheet.addMergedRegion (new CellRangeAddress (i, i, 0, 3));
                            sheet.addMergedRegion (new CellRangeAddress (i, i, 4, 5));
                            sheet.addMergedRegion (new CellRangeAddress (i, i, 6, 14));
                            colGO = sheet.getColumnWidth(6) + sheet.getColumnWidth(7) + sheet.getColumnWidth(8) +
                                    sheet.getColumnWidth(9) + sheet.getColumnWidth(10) + sheet.getColumnWidth(11) +
                                    sheet.getColumnWidth(12) + sheet.getColumnWidth(13) + sheet.getColumnWidth(14);
                            // On the first <row3> data row, the row above it is made three times
                            // its current height.
                            if (i == y) {
                                headerRow = sheet.getRow(y - 1);
                                headerRow.setHeight((short) (headerRow.getHeight() * 3));
                            }
                        }
                    }
                    // maxLines becomes the greatest line count among the row's non-empty cells; it
                    // then multiplies the row's existing height.
                    maxLines = 0;
                    // The column count comes from the first data row, and each cell j takes item j
                    // - x, so every data row must have at least that many items.
                    for (j = x; j < x + arrayTableRow.get(searchTerm).get(0).size(); j++) {
                        newCell = newRow.createCell(j);
                        newCell.setCellValue(arrayTableRow.get(searchTerm).get(i - y).get(j - x));
                        // Text in a merged code-20 span is measured against the span's total
                        // width, so it wraps across the merged columns; all other cells use their
                        // own column width, in 1/256-character units.
                        if (!arrayTableRow.get(searchTerm).get(i - y).get(j - x).isEmpty()) {
                            if (("20".equals(reportCode)) && 
                                ("<row2>".equals(searchTerm)) &&
                                (j >= 6) && (j <= 7))
                                nLines = Utils.calcRowHeight(arrayTableRow.get(searchTerm).get(i - y).get(j - x), colGH);
                            else if (("20".equals(reportCode)) && 
                                ("<row2>".equals(searchTerm)) &&
                                (j >= 8) && (j <= 14))
                                nLines = Utils.calcRowHeight(arrayTableRow.get(searchTerm).get(i - y).get(j - x), colIO);
                            else if (("20".equals(reportCode)) && 
                                ("<row3>".equals(searchTerm)) &&
                                (j >= 6) && (j <= 14))
                                nLines = Utils.calcRowHeight(arrayTableRow.get(searchTerm).get(i - y).get(j - x), colGO);
                            else
                                nLines = Utils.calcRowHeight(arrayTableRow.get(searchTerm).get(i - y).get(j - x), sheet.getColumnWidth(j));
                            if (nLines > maxLines) 
                                maxLines = nLines;
                        }
                        // A new style and font are created for every cell, so the workbook gains
                        // one style per written cell.
                        myStyle = workBook.createCellStyle();
                        font    = workBook.createFont();
                        font.setFontName("Times New Roman");
                        font.setFontHeightInPoints((short) 8);
                        myStyle.setFont(font);                        
                        myStyle.setWrapText(true);
                        if ("4".equals(reportCode)  ||
                            "21".equals(reportCode) ||
                            "22".equals(reportCode) || 
                            "24".equals(reportCode) || 
                            "25".equals(reportCode) || 
                            "26".equals(reportCode) || 
                            "27".equals(reportCode) || 
                            "28".equals(reportCode)) {
                            // Codes 4, 21, 22 and 24 to 28 align text left and top. Code 20 aligns
                            // its first column left and centred vertically. Everything else is
                            // centred both ways.
                            myStyle.setAlignment(HorizontalAlignment.LEFT);
                            myStyle.setVerticalAlignment(VerticalAlignment.TOP);
                        } else {
                            if (("20".equals(reportCode)) && (j == x)) {
                                myStyle.setAlignment(HorizontalAlignment.LEFT);
                                myStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                            } else {
                                myStyle.setAlignment(HorizontalAlignment.CENTER);
                                myStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                            }
                        }
                        myStyle.setBorderBottom(BorderStyle.THIN );
                        myStyle.setBorderLeft(BorderStyle.THIN );
                        myStyle.setBorderRight(BorderStyle.THIN );
                        myStyle.setBorderTop(BorderStyle.THIN );
                        newCell.setCellStyle(myStyle);
                    }
                    // When every cell in the row is empty, maxLines stays 0 and the height is
                    // multiplied by zero.
                    newRow.setHeight((short) (newRow.getHeight() * maxLines));
                }
            }
        } else { 
            // Word branch: every table is scanned row by row, and only the first cell of each row
            // is tested for a tag. The row count is re-read on each step because rows are inserted
            // and removed during the scan.
            tableIter = doc.getTablesIterator();
            while (tableIter.hasNext()) {
                table = tableIter.next();
                for (i = 0; i < table.getNumberOfRows(); i++) {
                    tableRow = table.getRow(i);
                    cellText = tableRow.getCell(0).getText();
                    if (cellText != null) {
                        srchIter = arrayTableRow.keySet().iterator();
                        while (srchIter.hasNext()) {
                            searchTerm = srchIter.next();
                            if (cellText.contains(searchTerm)) {
                                // The template row's XML is kept before its first paragraph is
                                // removed, and each inserted row is built on it.
                                ctr = tableRow.getCtRow();
                                tableRow.getCell(0).removeParagraph(0);
                                // One row is inserted at position i + j for each data row j, and
                                // its cells are filled from the data. The cell count comes from
                                // the template row, so each data row needs at least that many
                                // items; a null item becomes empty text.
                                for (j = 0; j < arrayTableRow.get(searchTerm).size(); j++) {
                                    table.addRow(new XWPFTableRow(ctr, table), i+j);
                                    for (k = 0; k < tableRow.getTableCells().size(); k++) {
                                        tableCell = table.getRow(i+j).getCell(k);
                                        tableCell.removeParagraph(0);
                                        par     = tableCell.addParagraph();
                                        run     = par.createRun();
                                        run.setFontFamily("Times New Roman");
                                        // Both branches align left and top; they differ only in
                                        // font size, 8 points for codes 4, 21, 22 and 24 to 28 and
                                        // 12 points otherwise.
                                        if ("4".equals(reportCode)   ||
                                            "21".equals(reportCode)  ||
                                            "22".equals(reportCode)|| 
                                            "24".equals(reportCode)  || 
                                            "25".equals(reportCode)  || 
                                            "26".equals(reportCode)  || 
                                            "27".equals(reportCode)  || 
                                            "28".equals(reportCode)) {
                                            par.setAlignment(ParagraphAlignment.LEFT);
                                            tableCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);
                                            run.setFontSize(8);
                                        } else {
                                            par.setAlignment(ParagraphAlignment.LEFT);
                                            tableCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);
                                            run.setFontSize(12);
                                        }
                                        if (arrayTableRow.get(searchTerm).get(j).get(k) != null)
                                            run.setText(arrayTableRow.get(searchTerm).get(j).get(k));
                                        else
                                            run.setText("");
                                    }
                                }
                                // After all the inserts, the row at index i is removed from the
                                // table.
                                table.removeRow(i);
                            }
                        }
                    }
                }
            }
        }
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    /**
     * Expands grouped row tags from arrayTableSubRow on the first Excel sheet. Each group becomes
     * a merged header row (two for code 19) followed by its data rows, and the rows below the tag
     * are shifted once by the total size. Only IndexOutOfBoundsException is caught here.
     */
    private void buildTagSubRow() throws Exception {
        Iterator<String> srchIter;
        Iterator<Row> rowIter;
        Iterator<Cell> cellIter;
        XSSFRow row, headerRow, subHeaderRow, newRow;
        XSSFCell cell, headerCell, subHeaderCell, newCell;
        XSSFCellStyle myStyle;
        XSSFFont font;
        String cellText, searchTerm;
        int i, j, k, nLines, colAO;
        XSSFSheet    sheet;
        XSSFPrintSetup print;
        ArrayList<Point> points;
        int nHeader,  x, y, n, nRow;
        try {
        points = new ArrayList<>();
        sheet = workBook.getSheetAt(0);
        print = sheet.getPrintSetup();
        print.setLandscape(true);
        print.setFitWidth((short) 1);        
        sheet.setFitToPage(true);
        rowIter = sheet.rowIterator();
        while(rowIter.hasNext()){
            row = (XSSFRow) rowIter.next();
            cellIter = row.cellIterator();
            while(cellIter.hasNext()){
                cell = (XSSFCell) cellIter.next();
                if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                    cellText = cell.getStringCellValue();
                    if (cellText != null) {
                        srchIter = arrayTableSubRow.keySet().iterator();
                        while (srchIter.hasNext()) {
                            searchTerm = srchIter.next();
                            // Positions are stored in sheet scan order, row by row and left to
                            // right, and are matched to keys by index below. The template must
                            // therefore place the tags in the same order as the sorted keys, with
                            // one tag per cell.
                            if (cellText.contains(searchTerm))
                                points.add(new Point(cell.getColumnIndex(),  row.getRowNum()));
                        }
                    }
                }
            }        
        }
        // Groups are written at the recorded tag row; no offset is applied for rows shifted
        // earlier by buildTagRow or by a previous key here, because the tag positions were
        // recorded after those shifts.
        srchIter = arrayTableSubRow.keySet().iterator();            
        n = 0;
        while (srchIter.hasNext()) {
            searchTerm = srchIter.next();
            x = points.get(n).x;
            y = points.get(n).y;
            nRow = 0;
            nHeader = 1;
            if ("19".equals(reportCode))
                nHeader = 2;
            // The total rows to write is the sum over groups of data rows plus header rows.
            // Example: groups of 3 and 1 data rows with one header each give 4 + 2 = 6 rows, so
            // the rows below are shifted by 5.
            for (i = 0; i < arrayTableSubRow.get(searchTerm).size(); i++) 
                nRow += arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().size() + nHeader;
            if ((nRow > 1) && 
                (y < sheet.getLastRowNum()) && 
                (sheet.getLastRowNum() > y + 1)) {
                sheet.shiftRows(y+1, sheet.getLastRowNum(), nRow - 1);
            }
            nRow = 0;
            // nRow is reset and used as the running offset of the current group within the block.
            for (i = 0; i < arrayTableSubRow.get(searchTerm).size(); i++) {
                headerRow = sheet.createRow(y + nRow);
                // Every header row merges columns 0-14, regardless of how wide the data rows are.
                sheet.addMergedRegion (new CellRangeAddress (y + nRow, y + nRow, 0, 14));
                headerCell = headerRow.createCell(0);
                // Code 18 headers hold the numRG value and the terrRG value on two lines. Their
                // height is scaled by the terrRG line count, measured against columns 1-14, plus
                // one for the number line.
                if ("18".equals(reportCode)) {
                    colAO = sheet.getColumnWidth(1) + sheet.getColumnWidth(2) + sheet.getColumnWidth(3) + sheet.getColumnWidth(4) + 
                            sheet.getColumnWidth(5) + sheet.getColumnWidth(6) + sheet.getColumnWidth(7) + sheet.getColumnWidth(8) + 
                            sheet.getColumnWidth(9) + sheet.getColumnWidth(10) + sheet.getColumnWidth(11) + sheet.getColumnWidth(12) + sheet.getColumnWidth(13) + sheet.getColumnWidth(14);
                    nLines = Utils.calcRowHeight(arrayTableSubRow.get(searchTerm).get(i).getTerrRG(), colAO) + 1;
                    headerRow.setHeight((short) (headerRow.getHeight() * nLines));
                    headerCell.setCellValue(arrayTableSubRow.get(searchTerm).get(i).getNumRG() + "\n" + arrayTableSubRow.get(searchTerm).get(i).getTerrRG());
                } else if ("19".equals(reportCode)) {
                    headerCell.setCellValue(arrayTableSubRow.get(searchTerm).get(i).getSubject());
                    subHeaderRow = sheet.createRow(y + nRow + 1);
                    sheet.addMergedRegion (new CellRangeAddress (y + nRow + 1, y + nRow + 1, 0, 14));
                    subHeaderCell = subHeaderRow.createCell(0);
                    subHeaderCell.setCellValue(arrayTableSubRow.get(searchTerm).get(i).getNameIO());
                    myStyle = workBook.createCellStyle();
                    font    = workBook.createFont();
                    font.setFontName("Times New Roman");
                    font.setFontHeightInPoints((short) 8);
                    font.setBold(true);
                    myStyle.setFont(font);
                    myStyle.setWrapText(true);
                    myStyle.setAlignment(HorizontalAlignment.CENTER_SELECTION);
                    myStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                    myStyle.setBorderBottom(BorderStyle.NONE);
                    myStyle.setBorderLeft(BorderStyle.THIN);
                    myStyle.setBorderRight(BorderStyle.THIN );
                    myStyle.setBorderTop(BorderStyle.NONE);
                    subHeaderCell.setCellStyle(myStyle);
                    subHeaderCell = headerRow.createCell(14);
                    myStyle = workBook.createCellStyle();
                    myStyle.setBorderRight(BorderStyle.THIN );
                    subHeaderCell.setCellStyle(myStyle);
                }
                // Header styling is bold 8-point, centred across the selection, with side borders
                // only. Cell 14 is recreated with just a right border so the merged region shows a
                // closed right edge.
                myStyle = workBook.createCellStyle();
                font    = workBook.createFont();
                font.setFontName("Times New Roman");
                font.setFontHeightInPoints((short) 8);
                font.setBold(true);
                myStyle.setFont(font);
                myStyle.setWrapText(true);
                myStyle.setAlignment(HorizontalAlignment.CENTER_SELECTION);
                myStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                myStyle.setBorderBottom(BorderStyle.NONE);
                myStyle.setBorderLeft(BorderStyle.THIN);
                myStyle.setBorderRight(BorderStyle.THIN );
                myStyle.setBorderTop(BorderStyle.NONE);
                headerCell.setCellStyle(myStyle);
                headerCell = headerRow.createCell(14);
                myStyle = workBook.createCellStyle();
                myStyle.setBorderRight(BorderStyle.THIN );
                headerCell.setCellStyle(myStyle);
                // Data rows start after the group's header rows. Each item k - x goes into column
                // k, starting at the tag's column.
                for (j = 0; j < arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().size(); j++) {
                    newRow = sheet.createRow(y + nRow + j + nHeader);
                    for (k = x; k < x + arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().get(j).size(); k++) {
                        newCell = newRow.createCell(k);
                        newCell.setCellValue(arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().get(j).get(k - x));
                        if (!arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().get(j).get(k - x).isEmpty()) {
                            // Every data cell is measured against column 0's width. The row height
                            // only grows: it takes the larger of the current height and the
                            // default height times the line count.
                            nLines = Utils.calcRowHeight(arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().get(j).get(k - x), sheet.getColumnWidth(0));
                            newRow.setHeight((short) Math.max(newRow.getHeight(), sheet.getDefaultRowHeight() * nLines));
                        }
                        myStyle = workBook.createCellStyle();
                        font    = workBook.createFont();
                        font.setFontName("Times New Roman");
                        font.setFontHeightInPoints((short) 8);
                        myStyle.setFont(font);
                        myStyle.setWrapText(true);
                        myStyle.setAlignment(HorizontalAlignment.CENTER_SELECTION);
                        myStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                        myStyle.setBorderBottom(BorderStyle.THIN );
                        myStyle.setBorderLeft(BorderStyle.THIN );
                        myStyle.setBorderRight(BorderStyle.THIN );
                        myStyle.setBorderTop(BorderStyle.THIN );
                        newCell.setCellStyle(myStyle);
                    }
                }
                // Advances past this group's data and header rows, so the next group starts
                // directly below.
                nRow += arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().size() + nHeader;
            }
            n++;
        }
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    /**
     * Handles the first run whose text contains a key with a non-null list. It empties that run
     * and appends to the end of the document, for each SignatoryList, a centred caption and a
     * four-column table, followed by a candidate line and a signature line. It then returns, so
     * only one tag is expanded.
     */
    private void buildTagTablist() throws Exception {
        Iterator<String> srchIter;
        Iterator<XWPFParagraph> parasIter;
        Iterator<XWPFRun> runsIter;
        XWPFParagraph para, para2;
        XWPFRun run, run2;
        XWPFTable table;
        String runText, searchTerm;
        int i, j, k;
        String buf;
        try {
        parasIter = doc.getParagraphsIterator();
        while (parasIter.hasNext()) {
            para = parasIter.next();
            runsIter = para.getRuns().iterator();
            while (runsIter.hasNext()) {
                run = runsIter.next();
                runText = run.getText(0);
                if (runText != null) {
                    srchIter = arrayListTables.keySet().iterator();
                    while (srchIter.hasNext()) {
                        searchTerm = srchIter.next();
                        if (runText.contains(searchTerm) && arrayListTables.get(searchTerm) != null) {
                            run.setText("", 0);
                            // createParagraph and createTable add to the end of the document body,
                            // not at the tag's position, so the tables always follow the existing
                            // content.
                            for (k = 0; k < arrayListTables.get(searchTerm).size(); k++) {
                                para2 = doc.createParagraph();
                                run2 = para2.createRun();
                                para2.setAlignment(ParagraphAlignment.CENTER);
                                run2.addBreak();
                                run2.setText(arrayListTables.get(searchTerm).get(k).getNameRegion());
                                run2.addBreak();
                                table = doc.createTable();
                                // Table width is fixed at 14560 twentieths of a point (728
                                // points), with cell margins of 28 on the left and right.
                                table.setCellMargins(0, 28, 0, 28);
                                CTTblWidth w = table.getCTTbl().getTblPr().getTblW();
                                w.setType(STTblWidth.DXA);
                                w.setW(BigInteger.valueOf(14560));
                                for (i = 0; i < arrayListTables.get(searchTerm).get(k).getDataListTables().size(); i++) {
                                    CTRow ctRow;
                                    // createTable already holds one row with one cell. Row 0 and
                                    // cell 0 reuse them, removing that cell's default paragraph;
                                    // every other row and cell is added fresh.
                                    if (i == 0)
                                        ctRow = table.getCTTbl().getTrArray(i);
                                    else
                                        ctRow = table.getCTTbl().addNewTr();
                                    // Each data row must have at least four items, and
                                    // getTabWidths must have at least four entries, since j always
                                    // runs from 0 to 3.
                                    for (j = 0; j < 4; j++) {
                                        CTTc ctTc;
                                        if ((i == 0) && (j == 0)) {
                                            ctTc = ctRow.getTcArray(j);
                                            ctTc.removeP(0);
                                        } else
                                            ctTc = ctRow.addNewTc();
                                        CTP ctP = ctTc.addNewP();
                                        CTR ctR = ctP.addNewR();
                                        CTText ctText = ctR.addNewT();
                                        ctText.setStringValue(arrayListTables.get(searchTerm).get(k).getDataListTables().get(i).get(j));
                                        // Column widths are given in the same units as the table
                                        // width, at 560 per unit; a width of 2.5 gives 1400.
                                        long width = (long)(arrayListTables.get(searchTerm).get(k).getTabWidths()[j] * 560.0);
                                        
                                        ctTc.addNewTcPr().addNewTcW().setType(STTblWidth.DXA);
                                        ctTc.getTcPr().getTcW().setW(BigInteger.valueOf(width));
                                        ctP.addNewPPr().addNewJc().setVal(STJc.CENTER);
                                        ctTc.getTcPr().addNewVAlign().setVal(STVerticalJc.CENTER);
                                        // Row 0 of every table is bold, and row 1 is also bold in
                                        // the first table only.
                                        if ((i == 0) || 
                                           ((i == 1) && 
                                            (k == 0)))
                                            ctR.addNewRPr().addNewB();
                                    }
                                }
                            }
                            para2 = doc.createParagraph();
                            run2 = para2.createRun();
                            para2.setAlignment(ParagraphAlignment.LEFT);
                            para2.setIndentationFirstLine(560);
                            buf = "";
                            try {
                                // Reads the text that completes the candidate line. On an SQL
                                // error, buf stays empty and the line is written without it.
                                preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS a, (SELECT IDVBR FROM T_UNION WHERE IDUNION=?) b WHERE a.IDVBR=b.IDVBR");
                                preparedStatement.setString(1, unionID);
                                result = preparedStatement.executeQuery();
                                if (result.next()) 
                                    buf = result.getString("NAMESOZIVROD");
                            } catch (SQLException ex) {
                                Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
                            } finally {
                                Utils.close(preparedStatement);
                            }
                            run2.setFontSize(14);
                            run2.setText("Кандидат на должность " + buf);
                            para2 = doc.createParagraph();
                            run2 = para2.createRun();
                            para2.setAlignment(ParagraphAlignment.RIGHT);
                            run2.setText("____________________   ___________   _________________");
                            run2.addBreak();
                            run2 = para2.createRun();
                            run2.setFontSize(8);
                            para2.setAlignment(ParagraphAlignment.RIGHT);
                            run2.setText("(фамилия, имя, отчество)                     (подпись)                   (дата внесения подписи)");                               
                            // Returning right after the edit keeps the paragraph and run
                            // iterators, taken before the appends, from being used again.
                            return;
                        }
                    }                   
                }
            }
        }
        } catch (Exception ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    /**
     * Replaces the first paragraph containing a list tag with one paragraph per item, inserted at
     * the tag's place, and then deletes the tag paragraph. Code 3 writes the number and territory
     * of each entry on separate lines. Other codes write only the first entry's dataLists as
     * indented 14-point sentences.
     */
    private void buildTagList() throws Exception {
        Iterator<String> srchIter;
        Iterator<XWPFParagraph> parasIter;
        Iterator<XWPFRun> runsIter;
        XWPFParagraph para, newPara;
        XWPFRun run, newRun;
        CTP p;
        CTPPr ppr;
        CTJc align;
        CTInd ind;
        CTSpacing spacing;
        String runText, searchTerm;
        XmlCursor cursor;
        int i;
        try {
        parasIter = doc.getParagraphsIterator();
        while (parasIter.hasNext()) {
            para = parasIter.next();
            runsIter = para.getRuns().iterator();
            while (runsIter.hasNext()) {
                run = runsIter.next();
                runText = run.getText(0);
                if (runText != null) {
                    srchIter = arrayList.keySet().iterator();
                    while (srchIter.hasNext()) {
                        searchTerm = srchIter.next();
                        if (runText.contains(searchTerm) && arrayList.get(searchTerm) != null) {
                            // New paragraphs are inserted before the cursor, and items are walked
                            // from last to first, each time moving the cursor to the paragraph
                            // just inserted. For items A, B, C: C goes before the tag, B before C,
                            // then A before B, giving A, B, C.
                            cursor = para.getCTP().newCursor();                            
                            if ("3".equals(reportCode)) {
                                for (i = arrayList.get(searchTerm).size() - 1; i >= 0; i--) {
                                    newPara = doc.insertNewParagraph(cursor);                           
                                    newPara.setAlignment(ParagraphAlignment.CENTER);
                                    newRun = newPara.createRun();
                                    newRun.setText("", 0);
                                    newRun.setFontSize(14);
                                    newRun.setFontFamily("Times New Roman");                                    
                                    newRun.addBreak();
                                    newRun.setText(arrayList.get(searchTerm).get(i).getNumRG());
                                    newRun.addBreak();
                                    newRun.setText(arrayList.get(searchTerm).get(i).getTerrRG());
                                    cursor = newPara.getCTP().newCursor();
                                }
                            } else {                        
                                // Only the first entry's list is used here, so any further entries
                                // in the value list are ignored.
                                for (i = arrayList.get(searchTerm).get(0).getDataLists().size() - 1; i >= 0; i--) {
                                    newPara = doc.insertNewParagraph(cursor);
                                    p       = newPara.getCTP();
                                    ppr     = p.addNewPPr();
                                    align   = ppr.addNewJc();
                                    // Justification comes from alList; code 3 takes the branch
                                    // above, so here the value is left-aligned for 15 and
                                    // justified otherwise.
                                    align.setVal(alList);
                                    spacing = ppr.addNewSpacing();
                                    spacing.setLineRule(STLineSpacingRule.AUTO);
                                    // With the AUTO rule, line spacing is counted in 240ths of a
                                    // line, so 360 gives one-and-a-half spacing.
                                    spacing.setLine(BigInteger.valueOf(360));
                                    ind     = ppr.addNewInd(); 
                                    // Codes 11, 29, 31, 16, 23 and 30 have no first-line indent;
                                    // all other codes indent the first line by 700 twentieths of a
                                    // point.
                                    if (("11".equals(reportCode)) || 
                                        ("29".equals(reportCode)) || 
                                        ("31".equals(reportCode)) || 
                                        ("16".equals(reportCode)) || 
                                        ("23".equals(reportCode)) || 
                                        ("30".equals(reportCode)))
                                        ind.setFirstLine(BigInteger.valueOf(0));
                                    else
                                        ind.setFirstLine(BigInteger.valueOf(700));
                                    newRun = newPara.createRun();
                                    newRun.setText("", 0);
                                    newRun.setFontSize(14);
                                    newRun.setFontFamily("Times New Roman");
                                    // Each item is trimmed and ends with a period, even when it
                                    // already had one.
                                    newRun.setText(arrayList.get(searchTerm).get(0).getDataLists().get(i).trim() + ".");
                                    cursor = newPara.getCTP().newCursor();
                                }
                            }
                            // The tag paragraph is removed from the body after the inserts; its
                            // position is looked up afresh because the inserts have moved it.
                            doc.removeBodyElement(doc.getPosOfParagraph(para));                        
                            return;
                        }
                    }                   
                }
            }
        }
        } catch (Exception ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    /**
     * Expands the first sub-list tag into grouped paragraphs before the tag paragraph and empties
     * the tag's run, leaving the paragraph itself in place. Each group gets a bold centred heading
     * chosen by the report code, followed by its items. Two display flags are read from the
     * database first, when UROVPROVED is not "1".
     */
    private void buildTagSublist() throws Exception {
        Iterator<String> srchIter;
        Iterator<XWPFParagraph> parasIter;
        Iterator<XWPFRun> runsIter;
        XWPFParagraph para, newPara, newPara2;
        XWPFRun run, newRun, newRun2;
        CTP p;
        CTPPr ppr;
        CTJc align;
        CTInd ind;
        CTSpacing spacing;
        String runText, searchTerm;
        XmlCursor cursor;
        int i, j;
        try {
        // When UROVPROVED is "1", the flags keep their current values, which are empty strings
        // unless set earlier.
        if (!"1".equals(UROVPROVED)) {
            preparedStatement = connection.prepareStatement("SELECT PRNOTVIEWPROPSOSTRG, PRNOTVIEWMAJNAMEOKR FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if ((result.getString("PRNOTVIEWPROPSOSTRG") != null) &&
                    (!"".equals(result.getString("PRNOTVIEWPROPSOSTRG"))))
                    PRNOTVIEWPROPSOSTRG = result.getString("PRNOTVIEWPROPSOSTRG");
                if ((result.getString("PRNOTVIEWMAJNAMEOKR") != null) &&
                    (!"".equals(result.getString("PRNOTVIEWMAJNAMEOKR"))))
                    PRNOTVIEWMAJNAMEOKR = result.getString("PRNOTVIEWMAJNAMEOKR");
            }
        }        
        parasIter = doc.getParagraphsIterator();
        while (parasIter.hasNext()) {
            para = parasIter.next();
            runsIter = para.getRuns().iterator();
            while (runsIter.hasNext()) {
                run = runsIter.next();
                runText = run.getText(0);
                if (runText != null) {
                    srchIter = arraySubList.keySet().iterator();
                    while (srchIter.hasNext()) {
                        searchTerm = srchIter.next();
                        if (runText.contains(searchTerm) && arraySubList.get(searchTerm) != null) {
                            run.setText("", 0);
                            cursor = para.getCTP().newCursor();
                            // Groups are walked in reverse, and within each group the items too;
                            // the heading is inserted after the items, so it ends up above them.
                            // The final order is heading 1, items 1, heading 2, items 2, and so
                            // on.
                            for (i = arraySubList.get(searchTerm).size() - 1; i >= 0; i--) {
                                for (j = arraySubList.get(searchTerm).get(i).getDataLists().size() - 1; j >= 0; j--) {
                                    newPara2 = doc.insertNewParagraph(cursor);                           
                                    p       = newPara2.getCTP();
                                    ppr     = p.addNewPPr();
                                    align   = ppr.addNewJc();
                                    align.setVal(alList);
                                    spacing = ppr.addNewSpacing();
                                    spacing.setLineRule(STLineSpacingRule.AUTO);
                                    spacing.setLine(BigInteger.valueOf(360));
                                    ind     = ppr.addNewInd(); 
                                    ind.setFirstLine(BigInteger.valueOf(700));                                    
                                    newRun2 = newPara2.createRun();
                                    newRun2.setFontSize(14);
                                    newRun2.setFontFamily("Times New Roman");
                                    newRun2.setText(arraySubList.get(searchTerm).get(i).getDataLists().get(j).trim() + ".");
                                    cursor = newPara2.getCTP().newCursor();
                                }
                                newPara = doc.insertNewParagraph(cursor);                           
                                newPara.setAlignment(ParagraphAlignment.CENTER);
                                newRun = newPara.createRun();
                                newRun.setFontSize(14);
                                newRun.setFontFamily("Times New Roman");
                                newRun.setBold(true);
                                // Codes 1 and 40 show the number and, unless PRNOTVIEWPROPSOSTRG
                                // is "1", the territory, but only for non-empty groups. Code 6
                                // shows nameRO. Codes 9 and 41 show nameIO unless
                                // PRNOTVIEWMAJNAMEOKR is "1". Code 15 shows the number for
                                // non-empty groups. Other codes leave the heading paragraph empty.
                                switch (Integer.parseInt(reportCode)) {
                                    case 1:
                                    case 40:
                                        if (arraySubList.get(searchTerm).get(i).getDataLists().size() > 0) {
                                            newRun.setText(arraySubList.get(searchTerm).get(i).getNumRG());
                                            newRun.addBreak();
                                            if (!"1".equals(PRNOTVIEWPROPSOSTRG)) {
                                                newRun.setText(arraySubList.get(searchTerm).get(i).getTerrRG());
                                                newRun.addBreak();
                                            }
                                        }
                                        break;
                                    case 6:
                                        newRun.setText(arraySubList.get(searchTerm).get(i).getNameRO());
                                        newRun.addBreak();
                                        break;
                                    case 9:
                                    case 41:
                                        if (!"1".equals(PRNOTVIEWMAJNAMEOKR)) {
                                            newRun.setText(arraySubList.get(searchTerm).get(i).getNameIO());
                                            newRun.addBreak();
                                        }
                                        break;
                                    case 15:
                                        if (arraySubList.get(searchTerm).get(i).getDataLists().size() > 0) {
                                            newRun.setText(arraySubList.get(searchTerm).get(i).getNumRG());
                                            newRun.addBreak();
                                        }
                                        break;
                                }
                                cursor = newPara.getCTP().newCursor();
                            }                          
                            // Only the first matching tag is handled; returning here also avoids
                            // reusing the iterators after the inserts.
                            return;
                        }
                    }                   
                }
            }
        }
        } catch (Exception ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            // Closes the flag query's statement, which stays open until this point because the
            // paragraph work runs inside the same try.
            Utils.close(preparedStatement);
        }
    }
    /**
     * Builds a new sheet from the first Machine stored under the fixed key "<machine>": one merged
     * bold row per header line, then a bordered table whose first row is rotated. A missing key or
     * empty list throws; the exception is logged and rethrown wrapped.
     */
    private void buildTagMachine() throws Exception {
        String searchTerm;
        int i, j;
        int rowStart = 0;
        XSSFSheet    sheet;
        CellRangeAddress region;
        XSSFPrintSetup print;
        XSSFRow row;
        XSSFCell cell;
        XSSFCellStyle myStyle;
        XSSFFont font;
        try {
        searchTerm = "<machine>";
        
        // The sheet is created new, not taken from a template. For no-template codes it is the
        // only sheet; for 1007 and 1008 it is added after the template's sheets.
        sheet = workBook.createSheet("Лист1");
        print = sheet.getPrintSetup();
        print.setLandscape(true);
        print.setFitWidth((short) 1);      
        // One page wide and up to 100 pages tall, in landscape.
        print.setFitHeight((short) 100);
        sheet.setFitToPage(true);
        for (i = 0; i < arrayMachines.get(searchTerm).get(0).getHeader().size(); i++) {
            // Each header line is merged across as many columns as the first data row has items.
            // For example, a first row of 12 items merges columns 0-11.
            region = new CellRangeAddress (i, i, 0, arrayMachines.get(searchTerm).get(0).getDataTable().get(0).size() - 1);
            sheet.addMergedRegion(region);
            row = sheet.createRow(i);  
            cell = row.createCell(0);
            cell.setCellType(Cell.CELL_TYPE_STRING);
            cell.setCellValue(arrayMachines.get(searchTerm).get(0).getHeader().get(i));
            
            myStyle = workBook.createCellStyle();
            font    = workBook.createFont();
            font.setBold(true);
            font.setFontName("Times New Roman");
            font.setFontHeightInPoints((short) 12);
            myStyle.setFont(font);                        
            myStyle.setAlignment(HorizontalAlignment.CENTER);
            myStyle.setWrapText(true);
            cell.setCellStyle(myStyle);
            // rowStart ends equal to the number of header lines, so the data starts on the row
            // directly below them.
            rowStart++;
        }
        for (i = 0; i < arrayMachines.get(searchTerm).get(0).getDataTable().size(); i++) {
            row = sheet.createRow(i + rowStart);  
            // The column count is taken from data row 0, so every later data row must have at
            // least that many items.
            for (j = 0; j < arrayMachines.get(searchTerm).get(0).getDataTable().get(0).size(); j++) {
                cell = row.createCell(j);
                cell.setCellValue(arrayMachines.get(searchTerm).get(0).getDataTable().get(i).get(j));
                myStyle = workBook.createCellStyle();
                font    = workBook.createFont();
                font.setFontName("Times New Roman");
                font.setFontHeightInPoints((short) 10);
                myStyle.setFont(font);                        
                myStyle.setWrapText(true);
                myStyle.setAlignment(HorizontalAlignment.CENTER);
                myStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                // Cells in the first data row are rotated 90 degrees so that long column titles
                // run vertically.
                if (i == 0)
                    myStyle.setRotation((short) 90);
                myStyle.setBorderBottom(BorderStyle.THIN );
                myStyle.setBorderLeft(BorderStyle.THIN );
                myStyle.setBorderRight(BorderStyle.THIN );
                myStyle.setBorderTop(BorderStyle.THIN );
                cell.setCellStyle(myStyle);
            }
        }
        } catch (Exception ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    /**
     * Loads the document the builders will edit: a blank workbook for no-template Excel codes,
     * otherwise the template at fileInput as a workbook or a Word document. It then runs each
     * builder whose map is non-null and non-empty, in a fixed order. Later builders rescan the
     * document, so they see earlier edits; buildTagSubRow, for example, finds its tags after
     * buildTagRow has shifted rows.
     */
    private void reportGenerate() throws Exception {
        InputStream is = null;
        try {
            if (isExcel) {
                // isNoTemplate is read only inside the Excel branch, so a Word code always opens
                // its template.
                if (isNoTemplate) {
                    workBook = new XSSFWorkbook();
                    System.out.println("New workbook created");
                } else {
                    is      = new FileInputStream(fileInput);
                    workBook= new XSSFWorkbook(is);
                    System.out.println("Workbook opened");
                }
           } else {
                is      = new FileInputStream(fileInput);
                doc     = new XWPFDocument(is);
                System.out.println("Document opened");
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            System.out.println("File " + fileInput  + " not found");
            throw new Exception(ex);
        } catch (IOException ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            System.out.println("I/O error " + ex);
            throw new Exception(ex);
        } finally {
            // The POI constructors read the whole stream into memory, so closing it here leaves
            // the loaded document usable.
            try {
                if (is != null)
                    is.close();
            } catch (IOException ex) {
                Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
                System.out.println("Error closing " + fileInput);
            }
        }
        // Each builder reads its own field, set by Run just before this call; a builder that
        // writes to the wrong document type for the code would meet a null doc or workBook.
        if ((arrayText != null) && !arrayText.isEmpty()) 
            buildTagText();
        if ((arrayTableCell != null) && !arrayTableCell.isEmpty()) 
            buildTagCell();
        if ((arrayTableRow != null) && !arrayTableRow.isEmpty()) 
            buildTagRow();
        if ((arrayTableSubRow != null) && !arrayTableSubRow.isEmpty()) 
            buildTagSubRow();
        if ((arrayList != null) && !arrayList.isEmpty()) 
            buildTagList();
        if ((arraySubList != null) && !arraySubList.isEmpty()) 
            buildTagSublist();
        if ((arrayListTables != null) && !arrayListTables.isEmpty()) 
            buildTagTablist();
        if ((arrayMachines != null) && !arrayMachines.isEmpty()) 
            buildTagMachine();
    }
    /**
     * Writes the edited document to fileOutput with its extension added. If isPDF is set, it waits
     * nPause seconds and converts the file to fileOutputPDF; otherwise it copies the file into the
     * output folder under the PDF name with the document extension. With bShow set, it opens the
     * PDF or the source file in the system default application. I/O errors are logged and rethrown
     * wrapped.
     */
    private void reportSave(Boolean bShow) throws Exception {
        OutputStream outStream = null;
        File f1, f2;
        try {
            if (isExcel) {
                // The extension is appended to the field itself, so this method expects the
                // extension-free name that Run sets before each pass.
                fileOutput = fileOutput + ".xlsx";
                outStream   = new FileOutputStream(fileOutput);
                workBook.write(outStream);
                System.out.println("Workbook writed");
                if (isPDF) {
                    // The delay is nPause seconds, so the default 5 gives a 5000 ms sleep before
                    // the converter is called. An interruption is not caught here and propagates
                    // to Run.
                    Thread.sleep(nPause * 1000);
                    final ConvertPDF converter = new ConvertPDF(applicationPath, fileOutput);
                    converter.export_to_pdf(fileOutputPDF);
                } else {
                    f1 = new File(fileOutput);
                    // The last four characters, ".pdf", are dropped and the document extension is
                    // added: "Name (123).pdf" becomes "Name (123).xlsx" in the output folder.
                    f2 = new File(fileOutputPDF.substring(0, fileOutputPDF.length() - 4) + ".xlsx");
                    FileUtils.copyFile(f1, f2);
                }
            } else {
                fileOutput = fileOutput + ".docx";
                outStream   = new FileOutputStream(fileOutput);
                doc.write(outStream);
                System.out.println("Document writed");
                if (isPDF) {
                    Thread.sleep(nPause * 1000);
                    final ConvertPDF converter = new ConvertPDF(applicationPath, fileOutput);
                    converter.export_to_pdf(fileOutputPDF);
                } else {
                    f1 = new File(fileOutput);
                    f2 = new File(fileOutputPDF.substring(0, fileOutputPDF.length() - 4) + ".docx");
                    FileUtils.copyFile(f1, f2);
                }
            }
            // Without a PDF, the file opened is the one under "source", not the copy placed in the
            // output folder.
            if (bShow) {
                if (isPDF)
                    Desktop.getDesktop().open(new File(fileOutputPDF));
                else
                    Desktop.getDesktop().open(new File(fileOutput));                    
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            System.out.println("File not found " + ex);
            throw new Exception(ex);
        } catch (IOException ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            System.out.println("I/O error " + ex);            
            throw new Exception(ex);
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException ex) {
                Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
                System.out.println("Error closing " + fileOutput);
            }
        }
    }
}
