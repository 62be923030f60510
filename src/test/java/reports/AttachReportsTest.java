/*
 * Checks the scanned-document reports, codes 18, 19 and 20, against a fixture that data rebuilds
 * before each test. images builds the expected row of fifteen cells from a name and the kind codes
 * it should tick. inOrder checks that expected fragments occur in the report text in the given
 * order. The fixture holds traps the reports must skip: an image filed under another table code,
 * another union's regional group with the same number, and a proxy whose image is filed under the
 * representatives' code.
 */
package reports;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Codes 18, 19, 20: which scanned documents (DOCSCAN) are stored for each candidate, proxy and representative.
 */
public class AttachReportsTest extends ReportTestBase {

    /**
     * JUnit runs this before every test, so each test starts from the same rows.
     */
    @Before
    public void data() throws Exception {
        // KOMISSOKRMAJ gets no KOLMANDAT, so getNumMandate falls back to one mandate and the
        // district reads as "одномандатный". P2 in the list and P4 in the district are told apart
        // by the DOCSCAN code, 148 or 189.
        sql("INSERT INTO VBRS (IDVBR, UROVPROVED, VIDVIBREF, SUBJCOD, NAMESOZIVROD) VALUES ('V1', '1', '2', '77', 'Государственной Думы')",
            "INSERT INTO T_UNION (IDUNION, IDVBR, NAMEIZBIROBJ) VALUES ('U1', 'V1', 'Партия Тест')",
            "INSERT INTO DOCPARAMNASTR (IDVBR, NAMESPISRG, NAMESPISRG_ROD, NAMENULLRG, NAMETERRG, NAMETERRGROUPPROP) VALUES "
                + "('V1', 'Федеральный список', 'Федерального списка', 'Общефедеральная часть', 'Региональные группы', 'Региональная группа № <numrg> (<namerg>)')",
            "INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH) VALUES ('P1', 'Иванов', 'Иван', 'Иванович'), ('P2', 'Петров', 'Петр', NULL), "
                + "('P3', 'Сидоров', 'Сидор', 'Сидорович'), ('P4', 'Кузнецов', 'Олег', 'Ильич')",
            "INSERT INTO T_148 (ID, IDUNION, IDPERSONA, NUMRG, NUMCANDRG) VALUES ('C1', 'U1', 'P1', 0, 1), ('C2', 'U1', 'P2', 0, 2), ('C3', 'U1', 'P3', 1, 1)",
            // another party's regional group with the same number
            "INSERT INTO REGGR (IDRG, IDUNION, NUMREGR, NAMEREGGR, NUMPP) VALUES ('G1', 'U1', 1, 'Северная', 1), ('G2', 'U2', 1, 'Верхневолжская', 1)",
            "INSERT INTO REGGRTERR (IDRG, NUMTERR, NAMETERR, NUMPP) VALUES ('G1', '10', 'Республика Карелия', 1), ('G1', '51', 'Мурманская область', 2), "
                + "('G2', '69', 'Тверская область', 1)",
            "INSERT INTO T_189 (ID, IDUNION, IDPERSONA, NUMOKR, NAMEOKR, NUMPP) VALUES ('D1', 'U1', 'P4', 5, 'Центральный', 1)",
            "INSERT INTO KOMISSOKRMAJ (IDVBR, NUMOKR, NAMDAT, SUBJCOD) VALUES ('V1', 5, 'Центральному', '77')",
            "INSERT INTO DIC (IDCLS, VNKOD, VALUE) VALUES (1, '77', 'город Москва'), (0, '643', 'Россия'), (0, '112', 'Беларусь')",
            "INSERT INTO DOCTYPES (VNKOD, VALUE) VALUES ('1', 'паспорт'), ('14', 'вид на жительство')",
            // financial representatives (311) and a proxy (145) of the district candidate P4
            "INSERT INTO T_DOVERUPOL (ID, IDUNION, SHIFR, IDPERSONA, NUMDOVERUPOL, FAM, IMIA, OTCH, POLN, DATEROJ, VIDDOC, SERDOC, NUMDOC, DATEDOC, IDSTATE, NEKONFADR, TELFAX) VALUES "
                + "('F1', 'U1', 311, 'P4', 1, 'Смирнов', 'Андрей', 'Петрович', 'открытие счета', DATE '1980-05-06', 'паспорт', '4510', '123456', DATE '2010-01-02', '643', 'г. Москва', '123-45-67'), "
                + "('F2', 'U1', 311, 'P4', 2, 'Орлов', 'Павел', NULL, 'расчеты', DATE '1975-07-08', 'вид на жительство', NULL, '77', DATE '2030-03-04', '112', 'г. Минск', NULL), "
                + "('X1', 'U1', 145, 'P4', 1, 'Белов', 'Игорь', 'Олегович', NULL, NULL, NULL, NULL, NULL, NULL, '643', 'г. Тверь', NULL)",
            // stored images: candidates by IDPERSONA and their table's code, proxies by T_DOVERUPOL.ID and SHIFR
            "INSERT INTO DOCSCAN (IDOWNER, SHIFROBJ, VIDDOCSCAN) VALUES ('P1', '148', '1'), ('P1', '148', '5'), ('P3', '148', '2'), "
                + "('P2', '189', '1'), ('P4', '189', '3'), ('P4', '189', '6'), ('F1', '311', '10'), ('X1', '311', '11')");
    }

    /** one row of the 15 image columns: name, kinds 1, 2, 3, 4, 6, -, 5, then seven empty columns; "V" where kinds has the kind */
    static String images(String name, String kinds) {
        // A column gets "V" when kinds contains its code as a substring, so each kind must be one
        // character. "-" never occurs in kinds, so those columns stay empty. Example: kinds "15"
        // ticks the first and the seventh columns.
        StringBuilder row = new StringBuilder(name).append(" | ");
        for (String kind : new String[] {"1", "2", "3", "4", "6", "-", "5", "-", "-", "-", "-", "-", "-", "-"})
            row.append(kinds.contains(kind) ? "V" : "").append(" | ");
        return row.toString();
    }

    /** asserts that the parts come in this order in the text */
    static void inOrder(String text, String... parts) {
        // Search position in text, moved past the start of each match found.
        int at = 0;
        for (String part : parts) {
            int next = text.indexOf(part, at);
            assertTrue("missing or out of order: " + part + "\n" + text, next >= 0);
            // Moving one past the start, not past the end, lets the next part overlap the previous
            // match but never begin before it.
            at = next + 1;
        }
    }

    @Test
    public void partyListByRegionalGroup() throws Exception {
        // With an empty persons() list the report still holds every list candidate of U1, grouped
        // into the federal part and regional group 1.
        String text = runOne("U1", "18", "ORG", persons());
        inOrder(text, "о присоединенных электронных образах документов по каждому из кандидатов из федерального списка кандидатов в депутаты "
                + "Государственной Думы, выдвинутого политической партией \"Партия Тест\"",
            "Общефедеральная часть",
            "\n" + images("Иванов Иван Иванович", "15") + "\n",
            "\n" + images("Петров Петр", "") + "\n",     // P2's image belongs to another data object (189)
            "Региональные группы",
            "Региональная группа № 1 (Северная)\n (Республика Карелия, Мурманская область)",
            "\n" + images("Сидоров Сидор Сидорович", "2") + "\n",
            "Примечание");
        // G2 belongs to union U2 and shares number 1 with G1, so neither its name nor its
        // territory may appear.
        assertFalse(text, text.contains("Верхневолжская") || text.contains("Тверская"));
    }

    @Test
    public void districtCandidatesByDistrict() throws Exception {
        String text = runOne("U1", "19", "ORG", persons());
        inOrder(text, "о присоединенных электронных образах документов по каждому из кандидатов из списка кандидатов в депутаты "
                + "Государственной Думы, выдвинутого политической партией \"Партия Тест\"",
            "город Москва",
            "Центральный одномандатный избирательный округ №\u00a05",
            "\n" + images("Кузнецов Олег Ильич", "36") + "\n",
            "Примечание");
    }

    @Test
    public void oneCandidateWithRepresentativesAndProxies() throws Exception {
        // Selects the single district candidate, T_189 row D1. The heading uses the dative forms:
        // NAMDAT "Центральному" and "одномандатному". F1's image of kind 10 ticks the fourth
        // column of its row. F2 has no image, and its country 112 is printed as "Беларусь" before
        // the address.
        String text = runOne("U1", "20", "ORG", persons("D1:189"));
        inOrder(text, "о присоединенных электронных образах документов по кандидату в депутаты Государственной Думы, выдвигаемому "
                + "политической партией \"Партия Тест\" по Центральному одномандатному избирательному округу №\u00a05",
            "\n" + images("Кузнецов Олег Ильич", "36") + "\n",
            "Сведения об уполномоченных представителях по финансовым вопросам кандидата, выдвинутого по одномандатному избирательному округу",
            "\n1. Смирнов Андрей Петрович |  |  |  | V |  | открытие счета |  | дата рождения - 06.05.1980, паспорт серия 4510 номер 123456, "
                + "выдан 02.01.2010, адрес места жительства - г. Москва, телефон - 123-45-67 | ",
            "\n2. Орлов Павел |  |  |  |  |  | расчеты |  | дата рождения - 08.07.1975, вид на жительство номер 77, срок действия 04.03.2030, "
                + "адрес места жительства - Беларусь, г. Минск | ",
            "Сведения о доверенных лицах кандидата, выдвинутого по одномандатному избирательному округу",
            "\n1. Белов Игорь Олегович |  |  |  |  |  | , адрес места жительства - г. Тверь | ",   // X1's image is filed under another code
            "Примечание");
    }
}
