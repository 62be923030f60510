/*
 * Checks code 2, the candidate's signature sheet written as a .docx file. data() sets a governor
 * election for subject 40, whose name comes from DIC. U1 is nominated by a party and has one
 * conviction record; U2 is self-nominated. T_305 holds signatories of both unions, two of them in
 * U1. The tests read the text of the single output file; the first also opens the file with Apache
 * POI to check table and cell widths.
 */
package reports;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Code 2, the candidate's signature sheet: two candidates of one campaign collected signatures in the same territory.
 */
public class RepSignListTest extends ReportTestBase {

    @Before
    public void data() throws Exception {
        // VIDDOLJ is filled but not printed in the expected rows. NAMTERR2 is null in two rows,
        // and only the row that has it adds it to the organ cell.
        sql("INSERT INTO VBRS (IDVBR, UROVPROVED, VIDVIBREF, SUBJCOD, NAMESOZIVROD) VALUES ('V1', '2', '1', '40', 'Губернатора Энской области')",
            "INSERT INTO DIC (IDCLS, VNKOD, VALUE) VALUES (1, '40', 'Энская область')",
            "INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ) VALUES ('P1', 'Иванов', 'Иван', 'Иванович', '1970-01-02'), "
                + "('P2', 'Петров', 'Пётр', NULL, '1965-03-04')",
            "INSERT INTO T_UNION (IDUNION, IDVBR, IDPERSONA, CODESUBJVIDV, NAMEIZBIROBJ, MESTORABCAND, DOLJCAND, NEKONFADR) VALUES "
                + "('U1', 'V1', 'P1', 'ПП', 'Партия зелёных', 'ООО Ромашка', 'директор', 'г. Энск'), "
                + "('U2', 'V1', 'P2', 'СМ', NULL, 'ИП Петров', NULL, 'г. Вязьма')",
            "INSERT INTO PERSONA_SUDIM (IDPERSONA, IDUNION, SHIFROBJ, NUMPP, TEXTSUDIM, TYPEOFF, DATEOFF) VALUES "
                + "('P1', 'U1', 137, 1, 'ст. 158 УК РФ', 2, '2001-05-06')",
            "INSERT INTO T_305 (IDUNION, FAM, IMIA, OTCH, DATEROJ, NAMEORGVL, NAMTERR1, NAMTERR2, VIDDOLJ) VALUES "
                + "('U1', 'Сидоров', 'Сидор', 'Сидорович', '1960-07-08', 'Дума города Энска', 'Энск', NULL, '1'), "
                + "('U1', 'Андреев', 'Андрей', NULL, '1975-09-10', 'Совет депутатов', 'Энский район', 'село Ключи', '2'), "
                + "('U2', 'Борисов', 'Борис', 'Борисович', '1980-11-12', 'Дума города Энска', 'Энск', NULL, '1')");
    }

    @Test
    public void partyCandidateSheetListsOnlyItsOwnSignatoriesByTerritory() throws Exception {
        File[] files = run("U1", "2", "ORG", persons());
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().startsWith("Иванов Иван Иванович - Листы поддержки кандидата") && files[0].getName().endsWith(".docx"));
        String text = text(files[0]);
        assertTrue(text, text.contains("Выборы Губернатора Энской области\nЭнская область\n"));
        // The candidate line joins the full name, the dd.MM.yyyy birth date, the conviction text
        // with TYPEOFF 2 read as 'погашена' plus its date, the union line, the work place, the
        // position and NEKONFADR.
        assertTrue(text, text.contains("кандидата Иванов Иван Иванович, дата рождения 02.01.1970, ст. 158 УК РФ погашена 06.05.2001, "
                + "выдвинут избирательным объединением \"Партия зелёных\", место работы: ООО Ромашка, должность: директор, адрес места жительства: г. Энск"));
        assertTrue(text, text.contains("Кандидат на должность Губернатора Энской области"));
        // a table per territory under its name, the first with the header row, numbered through
        assertTrue(text, text.contains("\nЭнск\n\n№ п/п\t"));
        // Each territory's table carries the column-number row 1 to 4. Numbering runs on across
        // tables, so Энск's row is 1.
        assertTrue(text, text.contains("\n1\t2\t3\t4\n1\tСидоров Сидор Сидорович\t08.07.1960\tДума города Энска, Энск\n"));
        // This second territory table continues with row number 2.
        assertTrue(text, text.contains("\nЭнский район\n\n1\t2\t3\t4\n2\tАндреев Андрей\t10.09.1975\tСовет депутатов, Энский район, село Ключи\n"));
        // The U2 signatory must not appear on U1's sheet.
        assertFalse(text, text.contains("Борисов"));
        // one set of table and cell properties, so the widths hold: the whole table and the "№" column
        try (FileInputStream in = new FileInputStream(files[0])) {
            // The table at index 1 is the first territory table, the one with the header row.
            XWPFTable table = new XWPFDocument(in).getTables().get(1);
            assertEquals(BigInteger.valueOf(14560), table.getCTTbl().getTblPr().getTblW().getW());
            assertEquals(BigInteger.valueOf(420), table.getRow(0).getCell(0).getCTTc().getTcPr().getTcW().getW());
        }
    }

    @Test
    public void selfNominatedCandidateSheetHasNoPartyLine() throws Exception {
        String text = runOne("U2", "2", "ORG", persons());
        // U2 has CODESUBJVIDV 'СМ', no union name and a null DOLJCAND. The party part and the
        // position then leave double spaces in the line.
        assertTrue(text, text.contains("кандидата Петров Пётр, дата рождения 04.03.1965,  место работы: ИП Петров, должность:  адрес места жительства: г. Вязьма"));
        // U2's only signatory is numbered 1, so numbering starts over for each sheet.
        assertTrue(text, text.contains("1\tБорисов Борис Борисович\t12.11.1980\tДума города Энска, Энск\n"));
        assertFalse(text, text.contains("Сидоров"));
    }
}
