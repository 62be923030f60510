/*
 * Runs the report's start from end to end and checks Run()'s error paths. The first test seeds one
 * union with one regional group and its territory, calls RunReport.run with a JDBC URL instead of
 * a connection, and reads the single PDF back with PDFBox. The other two rely on the base class
 * having set java.awt.headless. With that set, any attempt to show a dialog throws
 * HeadlessException, so the expected exception shows that a dialog was reached.
 */
package reports;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import kdsys.RptArrObj;
import kdsys.RunReport;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start's code path end to end (Templates mode, PDF through LibreOffice) and Run()'s error paths.
 */
public class StartTest extends ReportTestBase {

    @Test
    public void startMakesPdfOfRegionalGroups() throws Exception {
        // The union's name and the territory's name are the two strings the PDF must contain; the
        // territory reaches union 1 through REGGR row R1.
        sql("INSERT INTO T_UNION (IDUNION, IDVBR, NAMEIZBIROBJ) VALUES ('1', 'V', 'Партия зеленых')",
            "INSERT INTO VBRS (IDVBR, UROVPROVED, VIDVIBREF) VALUES ('V', '2', '2')",
            "INSERT INTO REGGR (IDRG, IDUNION, NUMREGR, NAMEREGGR, NUMPP) VALUES ('R1', '1', 1, 'Северная', 1)",
            "INSERT INTO REGGRTERR (IDRG, NUMTERR, NAMETERR, NUMPP) VALUES ('R1', '29', 'Архангельская область', 1)");
        try (FileOutputStream config = new FileOutputStream(new File(work, "config.ini"))) {
            config.write("Pause=0\n".getBytes("UTF-8"));
        }
        // The arguments follow the order that run() in the base class passes to the constructor:
        // URL, union 1, report code 3, output folder, commission ORG, working folder and mode
        // Templates.
        assertTrue(RunReport.run(new String[]{url, "1", "3", out.getPath(), "ORG", work.getPath(), "Templates", "false"}));
        File[] files = out.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".pdf"));
        try (PDDocument pdf = PDDocument.load(files[0])) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("Партия зеленых") && text.contains("Архангельская область"));
        }
    }

    @Test(expected = HeadlessException.class)
    public void unknownReportCodeShowsDialog() {
        // Uses the raw connection, not the tracking proxy, so no statement check follows.
        new ListsForImportReport(connection, "1", "1002", new ArrayList<RptArrObj>(), false, out.getPath(), "ORG", work.getPath(), "TemplatesPreview").Run();
    }

    @Test(expected = HeadlessException.class)
    public void connectionThatCannotOpenShowsDialog() throws Exception {
        // No JDBC driver accepts this URL, so opening the connection fails before any report runs.
        RunReport.run(new String[]{"jdbc:nosuchdb:campaign", "1", "3", out.getPath(), "ORG", work.getPath(), "TemplatesPreview", "false"});
    }
}
