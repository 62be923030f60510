package reports;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Codes 1/40, 3, 9/41, 15, 34: candidate lists filled into paragraph lists (<list>, <sublist>).
 * Two parties of one campaign; U1 has a general part and two regional groups, U2 a group with U1's first group number.
 */
public class CandidateListsTest extends ReportTestBase {

    @Before
    public void data() throws Exception {
        // C3 has PRPP '0' and is expected outside the member list. G2's territory is expected as
        // district 120 of V1, not 127 from the V0 row. P3's education and record under 189 show
        // only in the district list. Captions stored with " - " are expected with an en dash.
        sql("INSERT INTO VBRS (IDVBR, UROVPROVED, VIDVIBREF, SUBJCOD, KOMISSORGNAMEVN, NAMESOZIVROD) VALUES "
                + "('V1', '1', '2', '77', 'Центральную избирательную комиссию', 'Государственной Думы восьмого созыва')",
            "INSERT INTO T_UNION (IDUNION, IDVBR, NAMEIZBIROBJ, NAMEORG, DATERESHPR, DOLJPR, FIOPR, DATERESHMJ, DOLJMJ, FIOMJ) VALUES "
                + "('U1', 'V1', 'Партия Один', 'съезда', DATE '2021-06-19', 'Председатель партии', 'И.И. Иванов', DATE '2021-06-20', 'Секретарь', 'П.П. Петров'), "
                + "('U2', 'V1', 'Партия Два', NULL, NULL, NULL, NULL, NULL, NULL, NULL)",
            "INSERT INTO DOCPARAMNASTR (IDVBR, NAMESPISRG, NAMENULLRG, NAMETERRG, NAMETERRGROUPPROP, FORMIRSPISPROP, FORMIRSPISMAJ) VALUES "
                + "('V1', 'Федеральный список', 'Общефедеральная часть', 'Региональные группы', 'Региональная группа № <numrg> (<namerg>)', "
                + "'Список заверен съездом', 'Кандидаты выдвинуты съездом')",
            "INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ) VALUES ('P1', 'Петров', 'Петр', 'Петрович', DATE '1970-01-02'), "
                + "('P2', 'Сидорова', 'Анна', 'Ивановна', DATE '1980-03-04'), ('P3', 'Козлов', 'Иван', NULL, DATE '1990-05-06'), "
                + "('P4', 'Чужов', 'Олег', 'Олегович', DATE '1960-07-08')",
            "INSERT INTO T_148 (ID, IDUNION, IDPERSONA, NUMRG, NUMCANDRG, PRPP, MESTORAB) VALUES ('C1', 'U1', 'P1', 0, 1, '1', 'ООО Ромашка'), "
                + "('C2', 'U1', 'P2', 1, 1, '1', 'школа № 5'), ('C3', 'U1', 'P3', 2, 1, '0', NULL), ('C4', 'U2', 'P4', 1, 1, '1', NULL)",
            "INSERT INTO REGGR (IDRG, IDUNION, NUMREGR, NAMEREGGR, NUMPP) VALUES ('G1', 'U1', 1, 'Московская', 1), ('G2', 'U1', 2, 'Подмосковная', 2), "
                + "('G3', 'U2', 1, 'Чужая', 1)",
            "INSERT INTO REGGRTERR (IDRG, NUMTERR, NAMETERR, NUMPP) VALUES ('G1', '77', 'город Москва', 1), ('G2', '50', 'Подольский', 1), "
                + "('G3', '78', 'Санкт-Петербург', 1)",
            "INSERT INTO TVD (IDVBR, SUBJCODE, NUM65, NAMTVD, NAMOKR, VIDTVD, NUMOKR) VALUES ('V1', '77', 1, 'город Москва', 'город Москва', '1', NULL), "
                + "('V1', '50', 2, 'Московская область', 'Подольский', '3', 120), ('V1', '78', 3, 'Санкт-Петербург', 'Санкт-Петербург', '1', NULL), "
                // the same district of an earlier campaign under another number
                + "('V0', '50', 2, 'Московская область', 'Подольский', '3', 127)",
            "INSERT INTO PERSONA_OBR (IDPERSONA, IDUNION, SHIFROBJ, NUMPP, NAMEORG, YEARENDOBR) VALUES ('P1', 'U1', 148, 1, 'МГУ', '1992'), "
                + "('P1', 'U1', 148, 2, 'МГЮА', '1996'), ('P3', 'U1', 189, 1, 'МАИ', '2012')",
            "INSERT INTO PERSONA_SUDIM (IDPERSONA, IDUNION, SHIFROBJ, NUMPP, TEXTSUDIM, TYPEOFF, DATEOFF) VALUES "
                + "('P2', 'U1', 148, 1, 'ч. 1 ст. 158 УК РФ', 1, DATE '2010-05-01'), ('P3', 'U1', 189, 1, 'ч. 2 ст. 159 УК РФ', 2, DATE '2015-09-10')",
            // fields of the party list (148): code 1 by NAMEPRINT/PRPRINT/NUMPRINT, code 40 by the ...ZAYAV columns and NUMFIL 2-5
            "INSERT INTO INFOBJECT_TXT (IDVBR, SHIFROBJ, NUMFIL, NAMEFIELDDB, TYPEFIL, NAMEPRINT, PRPRINT, NUMPRINT, PRUPPERCASE, "
                + "NAMEPRINTZAYAV, PRPRINTZAYAV, NUMPRINTZAYAV, PRUPPERCASEZAYAV) VALUES "
                + "('V1', 148, 1, 'T_148.NUMCANDRG', 'S', NULL, 1, 1, '0', NULL, 1, 1, '0'), "
                + "('V1', 148, 2, 'PERSONA.FAM', 'S', ' ', 1, 2, '0', ' ', 0, 2, '1'), "
                + "('V1', 148, 3, 'PERSONA.IMIA', 'S', ' ', 1, 3, '0', ' ', 0, 3, '0'), "
                + "('V1', 148, 4, 'PERSONA.OTCH', 'S', ' ', 1, 4, '0', ' ', 0, 4, '0'), "
                + "('V1', 148, 5, 'PERSONA.DATEROJ', 'D', ', дата рождения - ', 1, 5, '0', 'родился(ась) ', 0, 5, '0'), "
                + "('V1', 148, 6, 'PERSONA_OBR.NAMEORG', 'S', ', образование - ', 1, 6, '0', NULL, 0, 6, '0'), "
                + "('V1', 148, 7, 'PERSONA_OBR.YEARENDOBR', 'S', 'окончил(а) в ', 1, 7, '0', NULL, 0, 7, '0'), "
                + "('V1', 148, 8, 'PERSONA_SUDIM.TEXTSUDIM', 'S', ', судимость - ', 1, 8, '0', NULL, 0, 8, '0'), "
                + "('V1', 148, 9, 'PERSONA_SUDIM.TYPEOFF, PERSONA_SUDIM.DATEOFF', 'S', NULL, 1, 9, '0', NULL, 0, 9, '0'), "
                + "('V1', 148, 10, 'T_148.MESTORAB', 'S', ', место работы - ', 1, 10, '0', NULL, 0, 10, '0'), "
                + "('V1', 148, 11, 'T_148.NUMRG', 'S', 'группа ', 1, 11, '0', NULL, 0, 11, '0')",
            // single-member districts (189): U2's candidate stands in U1's district 120; district 121 has two mandates
            "INSERT INTO T_189 (ID, IDUNION, IDPERSONA, NUMOKR, NAMEOKR, NUMPP, MESTORAB) VALUES ('D1', 'U1', 'P1', 120, 'Подольский', 1, NULL), "
                + "('D2', 'U1', 'P3', 121, 'Люберецкий', 2, 'завод'), ('D3', 'U2', 'P4', 120, 'Подольский', 1, NULL)",
            "INSERT INTO KOMISSOKRMAJ (IDVBR, NUMOKR, KOLMANDAT) VALUES ('V1', 121, 2)",
            // code 9 by PRPRINT, code 41 by PRPRINTZAYAV and NUMFIL 4-6; NUMFIL 44/45/46 number the districts / the candidates / anew in each district
            "INSERT INTO INFOBJECT_TXT (IDVBR, SHIFROBJ, NUMFIL, NAMEFIELDDB, TYPEFIL, NAMEPRINT, PRPRINT, NUMPRINT, PRUPPERCASE, "
                + "NAMEPRINTZAYAV, PRPRINTZAYAV, NUMPRINTZAYAV, PRUPPERCASEZAYAV) VALUES "
                + "('V1', 189, 4, 'PERSONA.FAM', 'S', NULL, 1, 1, '0', NULL, 0, 1, '1'), "
                + "('V1', 189, 5, 'PERSONA.IMIA', 'S', ' ', 1, 2, '0', ' ', 0, 2, '0'), "
                + "('V1', 189, 6, 'PERSONA.OTCH', 'S', ' ', 1, 3, '0', ' ', 0, 3, '0'), "
                + "('V1', 189, 7, 'PERSONA.DATEROJ', 'D', ', дата рождения - ', 1, 4, '0', 'родился(ась) ', 1, 4, '0'), "
                + "('V1', 189, 8, 'PERSONA_OBR.NAMEORG', 'S', ', образование - ', 1, 5, '0', NULL, 0, 5, '0'), "
                + "('V1', 189, 9, 'PERSONA_SUDIM.TEXTSUDIM', 'S', ', судимость - ', 1, 6, '0', NULL, 0, 6, '0'), "
                + "('V1', 189, 10, 'PERSONA_SUDIM.TYPEOFF, PERSONA_SUDIM.DATEOFF', 'S', NULL, 1, 7, '0', NULL, 0, 7, '0'), "
                + "('V1', 189, 11, 'T_189.MESTORAB', 'S', ', место работы - ', 1, 8, '0', NULL, 0, 8, '0'), "
                + "('V1', 189, 44, NULL, NULL, NULL, 1, 44, NULL, NULL, NULL, NULL, NULL), "
                + "('V1', 189, 45, NULL, NULL, NULL, 1, 45, NULL, NULL, NULL, NULL, NULL), "
                + "('V1', 189, 46, NULL, NULL, NULL, 0, 46, NULL, NULL, NULL, NULL, NULL)",
            // senator candidates (376) named by the governor candidate P5 of another campaign; INFOBJECT_TXT rows are added by the report
            "INSERT INTO VBRS (IDVBR, UROVPROVED, VIDVIBREF, SUBJCOD, KOMISSORGNAMEVN) VALUES ('V2', '2', '1', '50', 'Избирательную комиссию Московской области')",
            "INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ) VALUES ('P5', 'Губернаторов', 'Олег', 'Олегович', DATE '1965-03-04')",
            "INSERT INTO T_UNION (IDUNION, IDVBR, IDPERSONA) VALUES ('U3', 'V2', 'P5')",
            "INSERT INTO DOCTYPES (VNKOD, VALUE) VALUES ('21', 'паспорт'), ('14', 'вид на жительство')",
            "INSERT INTO T_DOVERUPOL (ID, IDUNION, SHIFR, FAM, IMIA, OTCH, DATEROJ, MESTOROJ, SUBJCODE, NEKONFADR, KONFADR, VIDDOC, SERDOC, NUMDOC, "
                + "DATEDOC, ORGDOC, CODEORGDOC, PRNATIONRF, NATIONALITY, MESTORAB, DOLRAB) VALUES "
                + "('S1', 'U3', 376, 'Андреев', 'Андрей', 'Андреевич', DATE '1970-01-01', 'г. Москва', '50', 'Московская область', 'г. Химки, ул. Мира, д. 1', "
                + "'паспорт', '4510', '123456', DATE '2015-02-03', 'ОВД Химки', '500-001', '1', NULL, 'ООО Альфа', 'директор'), "
                + "('S2', 'U3', 376, 'Борисов', 'Борис', NULL, DATE '1950-06-07', 'г. Минск', '50', 'Московская область', 'г. Клин', "
                + "'вид на жительство', NULL, '777', DATE '2030-01-01', 'УВМ', NULL, '0', 'Республика Беларусь', NULL, 'пенсионер'), "
                + "('S3', 'U1', 376, 'Чужой', 'Сенатор', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
    }

    /** runs the report into an emptied output folder and returns the text of its single document */
    String doc(String unionID, String code) throws Exception {
        for (java.io.File f : out.listFiles())
            f.delete();
        String text = runOne(unionID, code, "ORG", persons());
        // Any '<' left means a tag was not filled, so expected documents can never hold that
        // character.
        assertFalse("a tag is left:\n" + text, text.contains("<"));
        return text;
    }

    /** asserts that the parts come in this order in the text */
    static void inOrder(String text, String... parts) {
        int at = 0;
        for (String part : parts) {
            int next = text.indexOf(part, at);
            assertTrue("missing or out of order: " + part + "\n" + text, next >= 0);
            // The next search starts after the whole previous match, so parts cannot overlap. Each
            // part must be found in text that no earlier part used.
            at = next + part.length();
        }
    }

    /** the text holds the part exactly once */
    static void once(String text, String part) {
        // indexOf equal to lastIndexOf proves exactly one occurrence.
        assertTrue("not once: " + part + "\n" + text, text.indexOf(part) >= 0 && text.indexOf(part) == text.lastIndexOf(part));
    }

    @Test
    public void partyList() throws Exception {
        // The date comes from DATERESHPR and the signer from DOLJPR/FIOPR. P1's two education
        // records are joined by "; ". P3's education under 189 is absent here.
        String text = doc("U1", "1");
        inOrder(text, "Приложение к решению съезда политической партии \"Партия Один\"\n", "от 19 июня 2021 года\n",
            "В Центральную избирательную комиссию\n",
            "кандидатов в депутаты Государственной Думы восьмого созыва, выдвинутый политической партией \"Партия Один\" Федеральный список\n",
            "Список заверен съездом\n",
            "Общефедеральная часть\n",
            "1. Петров Петр Петрович, дата рождения – 2 января 1970 года, образование – МГУ окончил(а) в 1992; МГЮА окончил(а) в 1996, "
                + "место работы – ООО Ромашка.\n",
            "Региональные группы\n",
            "Региональная группа № 1 (Московская)\n (город Москва)\n",
            "1. Сидорова Анна Ивановна, дата рождения – 4 марта 1980 года, судимость – ч. 1 ст. 158 УК РФ снята 01.05.2010, место работы – школа № 5.\n",
            "Региональная группа № 2 (Подмосковная)\n (Подольский одномандатный избирательный округ № 120)\n",
            "1. Козлов Иван, дата рождения – 6 мая 1990 года.\n",
            "Председатель партии\t\tИ.И. Иванов");
        // U2's group No 1 is neither listed nor repeats U1's candidates
        assertFalse(text.contains("Чужая"));
        once(text, "Сидорова");
    }

    @Test
    public void regionalGroups() throws Exception {
        String text = doc("U1", "3");
        inOrder(text, "кандидатов политической партии \"Партия Один\"\n",
            "Региональная группа № 1 (Московская)\n (город Москва)\n",
            "Региональная группа № 2 (Подмосковная)\n (Подольский одномандатный избирательный округ № 120)\n",
            "Уполномоченный представитель политической партии \"Партия Один\"");
        assertFalse(text.contains("Чужая"));
    }

    @Test
    public void districtList() throws Exception {
        // Code 9 takes the date from DATERESHMJ and the signer from DOLJMJ/FIOMJ. NUMFIL 44 and 45
        // are on, so districts are numbered and candidates are counted across districts: Козлов is
        // 2. District 120 has no KOMISSOKRMAJ row and reads "одномандатный"; 121 has KOLMANDAT 2
        // and reads "двухмандатный".
        String text = doc("U1", "9");
        inOrder(text, "Приложение к решению съезда политической партии \"Партия Один\"\n", "от 20 июня 2021 года\n",
            "кандидатов в депутаты Государственной Думы восьмого созыва по избирательным округам, выдвинутых политической партией \"Партия Один\"\n",
            "Кандидаты выдвинуты съездом\n",
            "1. Подольский одномандатный избирательный округ №\u00a0120\n",
            "1. Петров Петр Петрович, дата рождения – 2 января 1970 года.\n",
            "2. Люберецкий двухмандатный избирательный округ №\u00a0121\n",
            "2. Козлов Иван, дата рождения – 6 мая 1990 года, образование – МАИ, судимость – ч. 2 ст. 159 УК РФ погашена 10.09.2015, место работы – завод.\n",
            "Секретарь\t\tП.П. Петров");
        // U2's D3 in the same district 120 must not appear.
        assertFalse(text.contains("Чужов"));
    }

    @Test
    public void partyMembers() throws Exception {
        // the parent organisation's name comes from IZBIROBJ
        sql("INSERT INTO IZBIROBJ (NAMEIZBIROBJ, NUMREGUP, NUMREGOO) VALUES ('Партия Один', 'R1', NULL), ('Всероссийская партия', NULL, 'R1')");
        // Партия Один has NUMREGUP R1, which matches NUMREGOO R1 of the parent. Numbering
        // continues across parts, so Сидорова is 2. Подмосковная holds only Козлов, who is not a
        // member, so the group is left out.
        String text = doc("U1", "15");
        inOrder(text, "В Центральную избирательную комиссию\n",
            "членов политической партии Всероссийская партия\n",
            "включенных в федеральный список \"Партия Один\" на выборах депутатов Государственной Думы восьмого созыва\n",
            "Общефедеральная часть\n",
            "1. Петров Петр Петрович, №1.\n",
            "Региональные группы\n",
            "Региональная группа № 1 (Московская)\n",
            "2. Сидорова Анна Ивановна, №1.\n",
            "Председатель партии\t\tИ.И. Иванов",
            "части списка – Общефедеральная часть Региональные группы;");
        // not a member (P3), the group without members, U2's group with the same number
        assertFalse(text.contains("Козлов") || text.contains("Подмосковная") || text.contains("Чужая"));
        once(text, "Сидорова");
    }

    int seededFields() throws Exception {
        // Counts the rows the senator report stores for V2. The same count after a second run
        // shows they were not added again.
        try (java.sql.ResultSet rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM INFOBJECT_TXT WHERE SHIFROBJ=376 AND IDVBR='V2'")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void senators() throws Exception {
        // PRNATIONRF '1' prints "Российская Федерация", and '0' prints the NATIONALITY text. S3
        // belongs to U1, not U3, and must not appear.
        String text = doc("U3", "34");
        inOrder(text, "В Избирательную комиссию Московской области\n",
            "Губернаторов Олег Олегович, 4 марта 1965 г.р.\n",
            "1. Андреев Андрей Андреевич, дата рождения – 1 января 1970 года, место рождения – г. Москва, адрес места жительства – Московская область, "
                + "г. Химки, ул. Мира, д. 1, вид документа – паспорт, данные документа, удостоверяющего личность, –\t4510 123456, выдан – 03.02.2015, "
                + "ОВД Химки, 500-001, гражданство – Российская Федерация, основное место работы или службы, занимаемая должность / род занятий – ООО Альфа, директор.\n",
            // a residence permit's date is its expiry date, not printed; no place of work: the position gets its caption
            "2. Борисов Борис, дата рождения – 7 июня 1950 года, место рождения – г. Минск, адрес места жительства – Московская область, г. Клин, "
                + "вид документа – вид на жительство 777, УВМ, гражданство – Республика Беларусь, "
                + "основное место работы или службы, занимаемая должность / род занятий – пенсионер.\n");
        assertFalse(text.contains("Чужой"));
        assertEquals(17, seededFields());

        // subject 28: fewer fields, other captions; the rows are not added again
        sql("UPDATE VBRS SET SUBJCOD='28' WHERE IDVBR='V2'");
        text = doc("U3", "34");
        inOrder(text, "1. Андреев Андрей Андреевич, дата рождения – 1 января 1970 года, место жительства – Московская область, г. Химки, ул. Мира, д. 1, "
                + "основное место работы или службы, занимаемая должность (в случае отсутствия основного места работы или службы – род занятий) – ООО Альфа, директор.\n",
            "2. Борисов Борис, дата рождения – 7 июня 1950 года");
        assertEquals(17, seededFields());
    }

    @Test
    public void associationAndRegionalTerritories() throws Exception {
        // not a federal campaign: association wording, territories without the districts (codes 1, 3, 9)
        sql("UPDATE VBRS SET UROVPROVED='2' WHERE IDVBR='V1'", "UPDATE DOCPARAMNASTR SET PRNOTVIEWPROPSOSTRG='1'");
        // UROVPROVED '2' switches to association wording. Code 3 then shows G2's territory as
        // "Подольский", without the district.
        inOrder(doc("U1", "3"), "кандидатов избирательного объединения \"Партия Один\"\n",
            "Региональная группа № 1 (Московская)\n (город Москва)\n", "Региональная группа № 2 (Подмосковная)\n (Подольский)\n");
        // In code 1 the group heading has no territories, yet its candidate still follows it.
        String text = doc("U1", "1");
        inOrder(text, "Приложение к решению съезда избирательного объединения \"Партия Один\"\n",
            "выдвинутый избирательным объединением \"Партия Один\"", "Региональная группа № 1 (Московская)\n", "1. Сидорова");
        // PRNOTVIEWPROPSOSTRG hides a group's territories in the party list
        assertFalse(text.contains("(город Москва)"));
        inOrder(doc("U1", "9"), "Приложение к решению съезда избирательного объединения \"Партия Один\"\n",
            "выдвинутых избирательным объединением \"Партия Один\"\n");
    }

    @Test
    public void statementFieldVariants() throws Exception {
        // 40, 41: fields by PRPRINTZAYAV or NUMFIL, captions NAMEPRINTZAYAV (", " before the birth date), PRUPPERCASEZAYAV
        inOrder(doc("U1", "40"), "Общефедеральная часть\n", "1. ПЕТРОВ Петр Петрович, родился(ась) 2 января 1970 года.\n",
            "Региональная группа № 1 (Московская)\n", "1. СИДОРОВА Анна Ивановна, родился(ась) 4 марта 1980 года.\n");
        // districts not numbered (NUMFIL 44 off), candidates numbered in each district (NUMFIL 46 on); no FORMIRSPISMAJ
        sql("UPDATE INFOBJECT_TXT SET PRPRINT=1-PRPRINT WHERE SHIFROBJ=189 AND NUMFIL IN (44, 46)", "UPDATE DOCPARAMNASTR SET FORMIRSPISMAJ=NULL");
        // After the flip NUMFIL 44 is off and 46 on: districts have no number, and Козлов starts
        // again at 1 in district 121. Without FORMIRSPISMAJ the header is followed by an empty
        // line.
        String text = doc("U1", "41");
        inOrder(text, "выдвинутых политической партией \"Партия Один\"\n\n",
            "\nПодольский одномандатный избирательный округ №\u00a0120\n", "1. ПЕТРОВ Петр Петрович, родился(ась) 2 января 1970 года.\nЛюберецкий двухмандатный избирательный округ №\u00a0121\n", "1. КОЗЛОВ Иван, родился(ась) 6 мая 1990 года.\n");
    }
}
