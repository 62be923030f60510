/*
 * Checks the machine-readable reports for one State Duma election. data() seeds V1, union U1 and
 * the candidates P1 and P2. columns() adds the INFOBJECT_TXT rows that choose the printed columns.
 * Each test then runs one or more report codes and compares the workbook text with lines built by
 * row(). texts() empties the output folder before every run and keys the results by file name, so
 * a test can run several codes one after another and still check each result on its own.
 */
package reports;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Machine-readable tables: 7/1007 (RepMachSignList), 1008 (RepMachRegGr) from templates,
 * 1001, 1003-1006, 1009-1013 (RepMach) in a new workbook with the columns of INFOBJECT_TXT.
 */
public class MachineReportsTest extends ReportTestBase {

    /**
     * Runs before every test. It seeds election V1 at level '1', union U1 with its party name, the
     * list title and its genitive form in DOCPARAMNASTR, and two T_148 candidates of U1: P1, who
     * has a birth date, numbered 1, and P2, whose birth date is null, numbered 2.
     */
    @Before
    public void data() throws Exception {
        sql("INSERT INTO VBRS (IDVBR, UROVPROVED, VIDVIBREF, SUBJCOD, NAMESOZIVROD) VALUES ('V1', '1', '2', '77', 'Государственной Думы')",
            "INSERT INTO T_UNION (IDUNION, IDVBR, IDPERSONA, NAMEIZBIROBJ) VALUES ('U1', 'V1', 'P1', 'Партия Тест')",
            "INSERT INTO DOCPARAMNASTR (IDVBR, NAMESPISRG, NAMESPISRG_ROD) VALUES ('V1', 'Федеральный список кандидатов', 'федерального списка')",
            "INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ) VALUES ('P1', 'Иванов', 'Иван', 'Иванович', DATE '1970-01-02'), "
                + "('P2', 'Петров', 'Петр', 'Петрович', NULL)",
            "INSERT INTO T_148 (ID, IDUNION, IDPERSONA, NUMRG, NUMCANDRG) VALUES ('C1', 'U1', 'P1', 0, 1), ('C2', 'U1', 'P2', 0, 2)");
    }

    /** the cells of one sheet row as text() prints them */
    static String row(String... cells) {
        // Example: row("a", "", "b") gives "a |  | b | ". Expected lines therefore always end in a
        // separator, and an empty cell shows as two separators around nothing.
        return String.join(" | ", cells) + " | ";
    }

    /** runs the code and returns the text of each produced file by file name */
    Map<String, String> texts(String code, String... persons) throws Exception {
        // Emptied before every run, so each call starts from an empty output folder. Tests that
        // call texts() more than once rely on this.
        FileUtils.cleanDirectory(out);
        // A HashMap keeps one entry per name, so two files with equal names would collapse into
        // one. A size check on the result therefore also shows that the names differ.
        Map<String, String> texts = new HashMap<>();
        for (File file : run("U1", code, "ORG", persons(persons)))
            texts.put(file.getName(), text(file));
        return texts;
    }

    /** machine columns (INFOBJECT_TXT) of a data object: expression, caption pairs in print order */
    void columns(int shifr, String... fields) throws Exception {
        // fields holds expression and caption pairs, so i steps by 2 and the print number is i / 2
        // + 1: the pairs at i = 0, 2, 4 get NUMPRINTMACHINE 1, 2 and 3. An odd count throws
        // ArrayIndexOutOfBoundsException on the last, unpaired expression. Any expression ending
        // in DATEROJ gets type 'D' and the rest 'S'; every column is printed, with width 10.
        for (int i = 0; i < fields.length; i += 2)
            sql("INSERT INTO INFOBJECT_TXT (IDVBR, SHIFROBJ, NAMEFIELDDB_MACHINE, NAMEPRINTMACHINE, PRPRINTMACHINE, NUMPRINTMACHINE, TYPEFIL, RPTWIDTH) VALUES "
                + "('V1', " + shifr + ", '" + fields[i] + "', '" + fields[i + 1] + "', 1, " + (i / 2 + 1) + ", "
                + (fields[i].endsWith("DATEROJ") ? "'D'" : "'S'") + ", 10)");
    }

    @Test
    public void signatureLists() throws Exception {
        // Two U1 signatories are added. The expected text lists the second inserted row first, so
        // the report does not follow insertion order. That row's null birth date and null signing
        // date print as empty cells.
        sql("INSERT INTO T_305 (IDUNION, FAM, IMIA, OTCH, DATEROJ, NAMEORGVL, NAMTERR1, NAMTERR2, VIDDOLJ, DOLJ, DATEPODP) VALUES "
            + "('U1', 'Алексеев', 'Алексей', 'Алексеевич', DATE '1960-03-04', 'Совет депутатов Б', 'Район 1', 'Поселение Б', 'депутат', 'депутат Совета', DATE '2024-06-01'), "
            + "('U1', 'Борисов', 'Борис', 'Борисович', NULL, 'Совет депутатов А', 'Район 1', 'Поселение А', 'глава', 'глава поселения', NULL)");
        // Both codes are checked against the same expectation. texts() clears the folder between
        // the two runs.
        for (String code : new String[] {"7", "1007"}) {
            Map<String, String> texts = texts(code);
            assertEquals(1, texts.size());
            String name = texts.keySet().iterator().next(), text = texts.get(name);
            // The name must start with the candidate's full name and end in .xlsx; the part inside
            // the parentheses is not checked.
            assertTrue(name, name.startsWith("Иванов Иван Иванович - Листы поддержки кандидата (маш) (") && name.endsWith(").xlsx"));
            // The VIDDOLJ value appears in two cells in a row, before DOLJ. Both rows must be
            // adjacent, with a line break on each side.
            assertTrue(text, text.contains("\n" + row("Борисов", "Борис", "Борисович", "", "Совет депутатов А", "Район 1", "Поселение А",
                    "глава", "глава", "глава поселения", "") + "\n"
                + row("Алексеев", "Алексей", "Алексеевич", "04.03.1960", "Совет депутатов Б", "Район 1", "Поселение Б",
                    "депутат", "депутат", "депутат Совета", "01.06.2024") + "\n"));
        }
    }

    @Test
    public void regionalGroups() throws Exception {
        // REGGR adds group 0, groups 1 and 2 inserted out of order, and G9 of another union.
        // REGGRTERR gives G1 two territories, inserting NUMPP 2 before NUMPP 1.
        sql("INSERT INTO REGGR (IDRG, IDUNION, NUMREGR, NAMEREGGR, NUMPP) VALUES ('G0', 'U1', 0, 'Общая часть', 0), "
                + "('G2', 'U1', 2, 'Южная', 2), ('G1', 'U1', 1, 'Северная', 1), ('G9', 'U9', 9, 'Чужая', 1)",
            "INSERT INTO REGGRTERR (IDRG, NUMTERR, NAMETERR, NUMPP) VALUES ('G1', '51', 'Мурманская область', 2), "
                + "('G1', '10', 'Республика Карелия', 1), ('G2', '23', 'Краснодарский край', 1)");
        String text = runOne("U1", "1008", "ORG", persons());
        // Only the tail of the text is checked. The last two rows are groups 1 and 2 in number
        // order. Each group's territories are joined with ", " in NUMPP order, so territory 10
        // (NUMPP 1) comes before territory 51 (NUMPP 2).
        assertTrue(text, text.endsWith("\n" + row("1", "Северная", "Республика Карелия, Мурманская область") + "\n"
            + row("2", "Южная", "Краснодарский край") + "\n"));
    }

    @Test
    public void candidatesWithEducationAndConvictions() throws Exception {
        // Nine printed columns for object 148. The eighth expression names two fields separated by
        // a comma and fills one cell.
        columns(148, "PERSONA.FAM", "Фамилия", "PERSONA.IMIA", "Имя", "PERSONA.DATEROJ", "Дата рождения",
            "PERSONA_OBR.NAMEORG", "Образование", "PERSONA_OBR.YEARENDOBR", "Год окончания", "PERSONA_OBR.NUMDOC", "Документ",
            "PERSONA_SUDIM.TEXTSUDIM", "Судимость", "PERSONA_SUDIM.TYPEOFF, PERSONA_SUDIM.DATEOFF", "Снята, погашена",
            "T_148.NUMCANDRG", "Номер");
        // FAM alone is switched to upper case. OTCH gets a 148 row with PRPRINTMACHINE 0, so it is
        // missing from the expected header, and a 189 row, which belongs to another object. P1's
        // education rows are inserted with NUMPP 2 before NUMPP 1, plus one of union U9 that is
        // expected to stay out.
        sql("UPDATE INFOBJECT_TXT SET PRUPPERCASEMACHINE='1' WHERE NAMEFIELDDB_MACHINE='PERSONA.FAM'",
            "INSERT INTO INFOBJECT_TXT (IDVBR, SHIFROBJ, NAMEFIELDDB_MACHINE, NAMEPRINTMACHINE, PRPRINTMACHINE, NUMPRINTMACHINE) VALUES "
                + "('V1', 148, 'PERSONA.OTCH', 'Отчество', 0, 3), ('V1', 189, 'PERSONA.OTCH', 'Отчество', 1, 3)",
            "INSERT INTO PERSONA_OBR (IDPERSONA, IDUNION, SHIFROBJ, NUMPP, NAMEORG, YEARENDOBR, NUMDOC) VALUES "
                + "('P1', 'U1', 148, 2, 'МФТИ', '1995', 'ДВС 2'), ('P1', 'U1', 148, 1, 'МГУ', '1992', 'ДВС 1'), ('P1', 'U9', 148, 1, 'Чужой вуз', '2000', NULL)",
            "INSERT INTO PERSONA_SUDIM (IDPERSONA, IDUNION, SHIFROBJ, NUMPP, TEXTSUDIM, TYPEOFF, DATEOFF) VALUES "
                + "('P1', 'U1', 148, 1, 'ч. 1 ст. 158 УК РФ', 2, DATE '2010-02-01'), ('P1', 'U1', 148, 2, 'ст. 264 УК РФ', 1, NULL)");
        String text = runOne("U1", "1001", "ORG", persons());
        // The whole text is compared: two heading lines from the list title, the election and the
        // party, then the captions, a row numbering the columns 1 to 9, and one row per candidate.
        // Several education or conviction rows merge into one cell joined by ", " in NUMPP order.
        // TYPEOFF 2 with a date prints as 'погашена' and the date; TYPEOFF 1 without a date prints
        // as 'снята'. P2 has no birth date and no such rows, so P2's cells are empty apart from
        // the name and the number.
        assertEquals("Федеральный список кандидатов в депутаты Государственной Думы, | \n"
            + "выдвинутый политической партией \"Партия Тест\" | \n"
            + row("Фамилия", "Имя", "Дата рождения", "Образование", "Год окончания", "Документ", "Судимость", "Снята, погашена", "Номер") + "\n"
            + row("1", "2", "3", "4", "5", "6", "7", "8", "9") + "\n"
            + row("ИВАНОВ", "Иван", "02.01.1970", "МГУ, МФТИ", "1992, 1995", "ДВС 1, ДВС 2", "ч. 1 ст. 158 УК РФ, ст. 264 УК РФ",
                "погашена 01.02.2010, снята", "1") + "\n"
            + row("ПЕТРОВ", "Петр", "", "", "", "", "", "", "2") + "\n", text);
    }

    @Test
    public void objectAndHeadingOfEachCode() throws Exception {
        // Object 189 gets its own columns and T_189 rows: D1 of U1 for P2 in district 7, and D9 of
        // U9, which must not appear.
        columns(189, "PERSONA.FAM", "Фамилия", "T_189.NUMOKR", "Округ");
        sql("INSERT INTO T_189 (ID, IDUNION, IDPERSONA, NUMOKR) VALUES ('D1', 'U1', 'P2', 7), ('D9', 'U9', 'P1', 8)");
        // Each entry holds the report code, its data object, the expected start of the text and
        // the expected data rows. A null last element means the loop builds the rows.
        String[][] codes = {
            {"1003", "189", "Список кандидатов в депутаты Государственной Думы, | \nвыдвинутых политической партией \"Партия Тест\", | \n"
                + "по одномандатным избирательным округам | \n", "Петров | 7"},
            {"1004", "144", "Список доверенных лиц политической партии \"Партия Тест\" | \nна выборах депутатов Государственной Думы | \n", null},
            {"1005", "17", "Список уполномоченных представителей политической партии \"Партия Тест\" | \n", null},
            {"1006", "203", "Список уполномоченных представителей региональных отделений политической партии | \n", null},
            {"1010", "29", "Список лиц (объект данных 29) | \n", null},
            {"1012", "137", "Список лиц (объект данных 137) | \n", null},
            {"1013", "245", "Список лиц (объект данных 245) | \n", null}};
        for (String[] code : codes) {
            if (code[3] == null) {
                // two listed persons of this kind (one a state or municipal employee), one not listed, one of another union
                columns(Integer.parseInt(code[1]), "T_DOVERUPOL.FAM", "Фамилия", "T_DOVERUPOL.GOSMUN", "Госслужащий");
                // For each entry with null rows, four T_DOVERUPOL rows are added: numbers 2 and 1
                // of U1, one numbered 0, and one of U9. Only the two numbered rows of U1 are
                // expected, ordered by number. GOSMUN '1' prints as 'Да' and null as 'Нет'.
                sql("INSERT INTO T_DOVERUPOL (ID, IDUNION, SHIFR, NUMDOVERUPOL, FAM, GOSMUN) VALUES "
                    + "('A" + code[1] + "', 'U1', " + code[1] + ", 2, 'Второй" + code[1] + "', NULL), ('B" + code[1] + "', 'U1', " + code[1] + ", 1, 'Первый" + code[1] + "', '1'), "
                    + "('C" + code[1] + "', 'U1', " + code[1] + ", 0, 'Снятый', '1'), ('D" + code[1] + "', 'U9', " + code[1] + ", 1, 'Чужой', '1')");
                // Example for code 1005 (object 17): the expected rows are "Первый17 | Да" and
                // then "Второй17 | Нет". The array element is overwritten, so it stays set only
                // for this test run.
                code[3] = "Первый" + code[1] + " | Да | \nВторой" + code[1] + " | Нет";
            }
            Map<String, String> texts = texts(code[0]);
            assertEquals(code[0], 1, texts.size());
            String name = texts.keySet().iterator().next(), text = texts.get(name);
            // The file name must start with the PREFIXFILENAME that REPORT_DESCR holds for the
            // code, followed by " (".
            try (java.sql.ResultSet prefix = connection.createStatement().executeQuery("SELECT PREFIXFILENAME FROM REPORT_DESCR WHERE RPTCODE='" + code[0] + "'")) {
                prefix.next();
                assertTrue(name, name.startsWith(prefix.getString(1) + " ("));
            }
            assertTrue(code[0] + "\n" + text, text.startsWith(code[2]));
            // Every code ends the same way: a row numbering columns 1 and 2, then the data rows,
            // each closed by " | ".
            assertTrue(code[0] + "\n" + text, text.endsWith(" | \n1 | 2 | \n" + code[3] + " | \n"));
        }
    }

    /**
     * Fails the test if the report has not finished within 20 seconds.
     */
    @Test(timeout = 20000)
    public void headingWithTagsTheCodeDoesNotFill() throws Exception {
        // a tag that the code has no text for stays as written, the tags it fills are replaced
        columns(203, "T_DOVERUPOL.FAM", "Фамилия", "T_DOVERUPOL.IMIA", "Имя");
        // Code 1005 reads object 17 and code 1006 reads object 203, so both need printed columns
        // before the runs below.
        columns(17, "T_DOVERUPOL.FAM", "Фамилия", "T_DOVERUPOL.IMIA", "Имя");
        // 1006's RPTNAME gets only <text1>. 1005's gets <text3>, '&', <text1> and <text2>.
        sql("UPDATE REPORT_DESCR SET RPTNAME='Список уполномоченных представителей региональных отделений <text1>' WHERE RPTCODE='1006'",
            "UPDATE REPORT_DESCR SET RPTNAME='Список уполномоченных представителей <text3>&<text1> <text2>' WHERE RPTCODE='1005'");
        Map<String, String> texts = texts("1006");
        assertEquals(1, texts.size());
        String text = texts.values().iterator().next();
        // Code 1006 keeps <text1> exactly as written.
        assertTrue(text, text.startsWith("Список уполномоченных представителей региональных отделений <text1> | \n" + row("Фамилия", "Имя") + "\n"));
        texts = texts("1005");
        assertEquals(1, texts.size());
        text = texts.values().iterator().next();
        // For 1005, <text3> stays as written. The '&' splits the heading into two lines, and
        // "<text1> <text2>" becomes the party phrase.
        assertTrue(text, text.startsWith("Список уполномоченных представителей <text3> | \nполитической партии \"Партия Тест\" | \n" + row("Фамилия", "Имя") + "\n"));
    }

    @Test
    public void perPersonCodesWithEmptyList() throws Exception {
        // Objects 311 and 145 are keyed to a candidate through IDPERSONA. Both candidates have one
        // 311 row. Under 145, P1 has one row and P2 only a row numbered 0.
        columns(311, "T_DOVERUPOL.FAM", "Фамилия", "T_DOVERUPOL.IMIA", "Имя");
        columns(145, "T_DOVERUPOL.FAM", "Фамилия", "T_DOVERUPOL.IMIA", "Имя");
        sql("INSERT INTO T_DOVERUPOL (ID, IDUNION, SHIFR, IDPERSONA, NUMDOVERUPOL, FAM, IMIA) VALUES "
            + "('R1', 'U1', 311, 'P1', 1, 'Смирнов', 'Андрей'), ('R2', 'U1', 311, 'P2', 1, 'Орлов', 'Павел'), "
            + "('R3', 'U1', 145, 'P1', 1, 'Белов', 'Игорь'), ('R4', 'U1', 145, 'P2', 0, 'Снятый', 'Олег')");
        // every candidate of the union gets a file of his own representatives
        Map<String, String> texts = texts("1009");
        // Two files come back although no persons are passed, one for each candidate of U1.
        assertEquals(2, texts.size());
        assertTrue(texts.containsValue("Список уполномоченных представителей по финансовым вопросам кандидата | \nИванов Иван Иванович | \n"
            + row("Фамилия", "Имя") + "\n" + row("1", "2") + "\n" + row("Смирнов", "Андрей") + "\n"));
        assertTrue(texts.containsValue("Список уполномоченных представителей по финансовым вопросам кандидата | \nПетров Петр Петрович | \n"
            + row("Фамилия", "Имя") + "\n" + row("1", "2") + "\n" + row("Орлов", "Павел") + "\n"));
        texts = texts("1011");
        assertEquals(2, texts.size());
        assertTrue(texts.containsValue("Список доверенных лиц кандидата в депутаты Государственной Думы | \nИванов Иван Иванович | \n"
            + row("Фамилия", "Имя") + "\n" + row("1", "2") + "\n" + row("Белов", "Игорь") + "\n"));
        // P2's 1011 file still exists, and its text ends right after the number row, because P2's
        // only row is numbered 0.
        assertTrue(texts.containsValue("Список доверенных лиц кандидата в депутаты Государственной Думы | \nПетров Петр Петрович | \n"
            + row("Фамилия", "Имя") + "\n" + row("1", "2") + "\n"));
        // The row numbered 0 appears in no file.
        assertFalse(texts.toString().contains("Снятый"));
    }
}
