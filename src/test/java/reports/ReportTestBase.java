package reports;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import kdsys.RptArrObj;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Before;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * In-memory database from the shipped schema, a working folder with the templates, and readers for the results.
 */
public abstract class ReportTestBase {

    protected Connection connection;
    protected File work, out;
    protected String url;
    /** every statement opened on the connection that run() hands to the generator */
    private final List<Statement> statements = new ArrayList<>();

    @Before
    public void createDatabase() throws Exception {
        // In headless mode any dialog the report opens throws HeadlessException, which StartTest
        // expects instead of a window waiting for input.
        System.setProperty("java.awt.headless", "true");
        // The class name and nanoTime give each test its own in-memory database. It lives while
        // this connection stays open and disappears when dropDatabase closes it, and that open
        // connection is what lets RunReport reach the same data by URL.
        url = "jdbc:h2:mem:" + getClass().getSimpleName() + System.nanoTime();
        connection = DriverManager.getConnection(url);
        // This path and "Templates" are both relative, so the tests have to run from the project
        // root.
        try (InputStreamReader schema = new InputStreamReader(new FileInputStream("src/main/resources/db/schema.sql"), StandardCharsets.UTF_8)) {
            RunScript.execute(connection, schema);
        }
        work = Files.createTempDirectory("reports").toFile();
        out = new File(work, "out");
        out.mkdirs();
        FileUtils.copyDirectory(new File("Templates"), new File(work, "Templates"));
    }

    @After
    public void dropDatabase() throws Exception {
        connection.close();
        FileUtils.deleteQuietly(work);
    }

    /** runs each statement on the test database */
    protected void sql(String... statements) throws Exception {
        try (Statement statement = connection.createStatement()) {
            for (String s : statements)
                statement.execute(s);
        }
    }

    /** persons as "ID:SHIFR" */
    protected static ArrayList<RptArrObj> persons(String... ids) {
        ArrayList<RptArrObj> list = new ArrayList<>();
        for (String id : ids)
            list.add(new RptArrObj(id.split(":")[0], id.split(":")[1]));
        return list;
    }

    /** the test connection as the host hands it in, keeping each statement opened on it */
    private Connection tracked() {
        // Every method that returns a Statement is recorded, so prepared and callable statements
        // are checked as well.
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) -> {
            try {
                Object value = method.invoke(connection, args);
                if (value instanceof Statement)
                    statements.add((Statement) value);
                return value;
            } catch (InvocationTargetException ex) {
                // Unwrapping hands the generator the driver's own exception rather than the
                // reflection wrapper.
                throw ex.getCause();
            }
        });
    }

    /**
     * runs the report in TemplatesPreview mode, checks that it closed every statement it opened on the host's connection,
     * and returns the files it put into the output folder, sorted by name
     */
    protected File[] run(String unionID, String code, String commission, ArrayList<RptArrObj> persons) throws Exception {
        // The generator receives the proxy and never the raw connection, so every statement it
        // opens is counted.
        assertTrue("Run() failed", new ListsForImportReport(tracked(), unionID, code, persons, false,
                out.getPath(), commission, work.getPath(), "TemplatesPreview").Run());
        List<String> open = new ArrayList<>();
        for (Statement statement : statements)
            if (!statement.isClosed())
                open.add(statement.toString());
        // Comparing with an empty list makes a failure message name the statements that stayed
        // open.
        assertEquals("statements left open", new ArrayList<String>(), open);
        File[] files = out.listFiles();
        // listFiles returns files in no defined order; sorting makes files[i] stable.
        java.util.Arrays.sort(files);
        return files;
    }

    /** runs the report and returns the text of its single result */
    protected String runOne(String unionID, String code, String commission, ArrayList<RptArrObj> persons) throws Exception {
        File[] files = run(unionID, code, commission, persons);
        assertEquals(1, files.length);
        return text(files[0]);
    }

    /** the text of a produced .docx (paragraphs and tables) or .xlsx (first sheet, cells separated by " | ") */
    protected static String text(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            if (file.getName().endsWith(".docx"))
                return new XWPFWordExtractor(new XWPFDocument(in)).getText();
            StringBuilder text = new StringBuilder();
            Sheet sheet = new XSSFWorkbook(in).getSheetAt(0);
            for (Row row : sheet) {
                // The POI iterators visit only rows and cells that exist, so gaps leave no
                // separators.
                for (Cell cell : row)
                    text.append(cell.toString()).append(" | ");
                text.append("\n");
            }
            return text.toString();
        }
    }
}
