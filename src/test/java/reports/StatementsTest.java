/*
 * Builds two campaigns in the in-memory database and checks the statement reports run on them
 * through run() and runOne(), comparing the extracted .docx text. JUnit runs the base class's
 * createDatabase before data(), so every test starts from a fresh schema with this data.
 * INFOBJECT_TXT rows made by field() set which columns make up a person's paragraph and in what
 * order, with a caption before each. A test that runs a second report empties the output folder
 * first, because run() returns every file in that folder.
 */
package reports;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Statements of one person: consent to stand (RepConsCandStat), no foreign accounts (RepNoForeignStat),
 * consents of proxies and representatives (RepConsProxyStat).
 */
public class StatementsTest extends ReportTestBase {

    /** a field of the person's paragraph in the statements (INFOBJECT_TXT, statement columns) */
    private void field(String idvbr, int shifr, int num, String nameFieldDb, String typeFil, String caption) throws Exception {
        // Only nameFieldDb has its apostrophes doubled, because the DECODE expression passed for
        // field 7 carries quoted literals. typeFil and caption are pasted in as they are, so they
        // must not contain an apostrophe.
        sql("INSERT INTO INFOBJECT_TXT (IDVBR, SHIFROBJ, NAMEFIELDDB, TYPEFIL, NAMEPRINTZAYAV, PRPRINTZAYAV, NUMPRINTZAYAV, PRUPPERCASEZAYAV) VALUES ('"
                + idvbr + "', " + shifr + ", '" + nameFieldDb.replace("'", "''") + "', '" + typeFil + "', '" + caption + "', 1, " + num + ", '0')");
    }

    /**
     * V1: deputies of a regional assembly (electoral associations), union U1; district 5; candidate P1 of the association
     * in district 5 (T_316 C1), self-nominated P2 (T_316 C2, district 5), P3 on the association's list (T_148 L3).
     * V2: a one-candidate election (federal), union U2 of candidate P1.
     */
    @Before
    public void data() throws Exception {
        // V1 is the regional assembly campaign and V2 the one-candidate election. The accusative
        // commission name follows "В" in the headers, for example "В Избирательную комиссию
        // области". U2 names its candidate P1 and gives his genitive name, used as "Иванова Ивана
        // Ивановича", and SROKCANDYEAR 25. P3 has no patronymic, so his paragraph reads "СИДОРОВ
        // Сидор". Only P1 has education and conviction rows, and only under SHIFROBJ 316.
        sql("INSERT INTO VBRS (IDVBR, UROVPROVED, VIDVIBREF, NAMESOZIVROD, ORGVLNAMROD, KOMISSORGNAME, KOMISSORGNAMEVN, KOMISSORGNAMEROD, KOMISSORGNAMETVOR, DATEGOL) VALUES "
                + "('V1', '2', '2', 'Законодательного Собрания области', 'Законодательного Собрания области', 'Избирательная комиссия области', "
                + "'Избирательную комиссию области', 'Избирательной комиссии области', 'Избирательной комиссией области', '2026-09-20'), "
                + "('V2', '1', '1', 'Президента Российской Федерации', 'Президента Российской Федерации', 'Центральная избирательная комиссия', "
                + "'Центральную избирательную комиссию', 'Центральной избирательной комиссии', 'Центральной избирательной комиссией', '2026-03-15')",
            "INSERT INTO T_UNION (IDUNION, IDVBR, NAMEIZBIROBJ, CODEINICIATIVEGROUP, SROKCANDYEAR) VALUES ('U1', 'V1', 'Партия', '1', NULL)",
            "INSERT INTO T_UNION (IDUNION, IDVBR, IDPERSONA, NAMEIZBIROBJ, CODESUBJVIDV, FAMILROD, IMIAROD, OTCHROD, SROKCANDYEAR, VIDDOC) VALUES "
                + "('U2', 'V2', 'P1', 'Партия', 'СМ', 'Иванова', 'Ивана', 'Ивановича', 25, 'Паспорт')",
            "INSERT INTO DOCPARAMNASTR (IDVBR, NAMESPISRG_ROD, NAMEOTHERIZO) VALUES ('V1', 'Областного списка', 'Союз')",
            "INSERT INTO KOMISSOKRMAJ (IDVBR, NUMOKR, NAMOKR, NAMROD, NAMDAT, NAMIK, NAMIKVN, NAMIKROD, NAMIKDAT, NAMIKTVOR) VALUES "
                + "('V1', 5, 'Центральный', 'Центрального', 'Центральному', 'Окружная комиссия № 5', 'Окружную комиссию № 5', "
                + "'Окружной комиссии № 5', 'Окружной комиссии № 5 (дат.)', 'Окружной комиссией № 5')",
            "INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ) VALUES ('P1', 'ИВАНОВ', 'Иван', 'Иванович', '1970-01-02'), "
                + "('P2', 'ПЕТРОВ', 'Петр', 'Петрович', '1980-05-06'), ('P3', 'СИДОРОВ', 'Сидор', NULL, '1990-07-08')",
            "INSERT INTO T_316 (ID, IDUNION, IDPERSONA, NUMOKR, CODESUBJVIDV) VALUES ('C1', 'U1', 'P1', 5, 'Политическая партия'), "
                + "('C2', 'U1', 'P2', 5, 'самовыдвижение')",
            "INSERT INTO T_148 (ID, IDUNION, IDPERSONA) VALUES ('L3', 'U1', 'P3')",
            "INSERT INTO PERSONA_OBR (IDPERSONA, IDUNION, SHIFROBJ, NUMPP, NAMEORG, YEARENDOBR) VALUES ('P1', 'U1', 316, 1, 'МГУ', '1992')",
            "INSERT INTO PERSONA_SUDIM (IDPERSONA, IDUNION, SHIFROBJ, NUMPP, TEXTSUDIM, TYPEOFF, DATEOFF) VALUES ('P1', 'U1', 316, 1, 'ч. 1 ст. 158 УК РФ', 2, '2000-01-01')");
        // District candidates (316) and list candidates (148) get the same seven fields, so their
        // paragraphs differ only by the district number added for 316.
        for (int shifr : new int[] {316, 148}) {
            field("V1", shifr, 1, "PERSONA.FAM", "C", "");
            field("V1", shifr, 2, "PERSONA.IMIA", "C", " ");
            field("V1", shifr, 3, "PERSONA.DATEROJ", "D", ", дата рождения – ");
            field("V1", shifr, 4, "PERSONA_OBR.NAMEORG", "C", ", образование – ");
            field("V1", shifr, 5, "PERSONA_OBR.YEARENDOBR", "C", "окончил в ");
            field("V1", shifr, 6, "PERSONA_SUDIM.TEXTSUDIM", "C", ", судимость – ");
            // The field is two columns. The DECODE maps TYPEOFF 2 to 'погашена', and the 'D'-type
            // date follows it, giving "погашена 01.01.2000" for P1.
            field("V1", shifr, 7, "DECODE(PERSONA_SUDIM.TYPEOFF, 1, 'снята', 2, 'погашена', '') TYPEOFF, PERSONA_SUDIM.DATEOFF", "D", "");
        }
        // Only 316 has field 8, so the list candidate's paragraph ends after the birth date:
        // "СИДОРОВ Сидор, дата рождения – 8 июля 1990 года."
        field("V1", 316, 8, "T_316.NUMOKR", "C", ", округ № ");
        // D1 and D5 are tied to P1, the district candidate, and D7 to the self-nominated P2. D6
        // belongs to U2 and has GOSMUN '1', which the results pair with the release-from-service
        // line. D4 carries REGOPPNAME, which its statement prints in place of the association's
        // name.
        sql("INSERT INTO T_DOVERUPOL (ID, IDUNION, SHIFR, IDPERSONA, FAM, IMIA, OTCH, DATEROJ, GOSMUN, REGOPPNAME) VALUES "
                + "('D1', 'U1', 145, 'P1', 'АНДРЕЕВ', 'Андрей', 'Андреевич', '1985-03-04', NULL, NULL), "
                + "('D2', 'U1', 144, NULL, 'БОРИСОВ', 'Борис', NULL, NULL, NULL, NULL), ('D3', 'U1', 17, NULL, 'ВАСИЛЬЕВ', NULL, NULL, NULL, NULL, NULL), "
                + "('D4', 'U1', 203, NULL, 'ГРИГОРЬЕВ', NULL, NULL, NULL, NULL, 'Региональное отделение'), "
                + "('D5', 'U1', 311, 'P1', 'ДМИТРИЕВ', NULL, NULL, NULL, NULL, NULL), ('D6', 'U2', 145, 'P1', 'ЕГОРОВ', NULL, NULL, NULL, '1', NULL), "
                + "('D7', 'U1', 145, 'P2', 'ЖУКОВ', NULL, NULL, NULL, NULL, NULL)");
        // Each proxy kind 144, 145, 17, 203 and 311 gets surname, name and birth date. That gives
        // "АНДРЕЕВ Андрей, дата рождения – 4 марта 1985 года" for D1; D2 has no birth date and
        // ends at "БОРИСОВ Борис."
        for (int shifr : new int[] {144, 145, 17, 203, 311}) {
            field("V1", shifr, 1, "T_DOVERUPOL.FAM", "C", "");
            field("V1", shifr, 2, "T_DOVERUPOL.IMIA", "C", " ");
            field("V1", shifr, 3, "T_DOVERUPOL.DATEROJ", "D", ", дата рождения – ");
        }
        // V2 has one field for its proxies and two for its candidate. The candidate's second field
        // reads T_UNION.REPORTTEMP, which data() never fills, so the "25 лет" checked below must
        // come from the run.
        field("V2", 145, 1, "T_DOVERUPOL.FAM", "C", "");
        field("V2", 148, 1, "PERSONA.FAM", "C", "");
        field("V2", 148, 2, "T_UNION.REPORTTEMP", "C", ", проживает в России ");
    }

    @Test
    public void consentOfDistrictCandidate() throws Exception {
        // C1 is P1's T_316 row; with commission OIK the header is addressed to district 5's
        // commission in the accusative.
        String text = runOne("U1", "29", "OIK", persons("C1:316"));
        assertTrue(text, text.startsWith("В Окружную комиссию № 5\nот кандидата ИВАНОВ Иван Иванович\n"));
        assertTrue(text, text.contains("Я, ИВАНОВ Иван Иванович, даю согласие баллотироваться кандидатом на выборах Законодательного Собрания области."));
        // District names come from KOMISSOKRMAJ row 5 in the nominative, genitive and dative.
        assertTrue(text, text.contains("Избирательный округ: Центральный № 5 (в родительном падеже: Центрального, в дательном падеже: Центральному)"));
        assertTrue(text, text.contains("Выдвинут(а) по Центральному одномандатному избирательному округу № 5\n"));
        assertTrue(text, text.contains("Избирательное объединение: \"Партия\"\n"));
        assertTrue(text, text.contains("не давал(а) согласия другому избирательному объединению на выдвижение"));
        // "Союз" comes from DOCPARAMNASTR.NAMEOTHERIZO. The dative line is NAMIKDAT, which is why
        // "(дат.)" shows.
        assertTrue(text, text.contains("Иное избирательное объединение: Союз\nИзбирательная комиссия: Окружная комиссия № 5\n"
                + "в родительном падеже: Окружной комиссии № 5\nв дательном падеже: Окружной комиссии № 5 (дат.)\n"));
        // the education and conviction fields, and the district number read after the two conviction columns
        assertTrue(text, text.contains("\nИВАНОВ Иван, дата рождения – 2 января 1970 года, образование – МГУ окончил в 1992, "
                + "судимость – ч. 1 ст. 158 УК РФ погашена 01.01.2000, округ № 5.\n"));
    }

    @Test
    public void consentByElectionNominationAndCommission() throws Exception {
        // one-candidate election: the candidate of the union, nomination as T_UNION gives it, the organising commission,
        // the day of the vote and the term that the constructor stores in T_UNION.REPORTTEMP
        String text = runOne("U2", "32", "ORG", persons("X:148"));
        // With ORG the header uses the organising commission's accusative name from VBRS, and the
        // candidate is P1 even though no T_148 row has ID X.
        assertTrue(text, text.startsWith("В Центральную избирательную комиссию\nот кандидата ИВАНОВ Иван Иванович\n"));
        assertTrue(text, text.contains("Дата голосования: 15 марта 2026 года\n"));
        // The association line stays empty for U2, although U2 has NAMEIZBIROBJ 'Партия'.
        assertTrue(text, text.contains("Избирательное объединение: \nСписок"));
        assertTrue(text, text.contains("не давал(а) согласия какой-либо политической партии на выдвижение"));
        assertTrue(text, text.contains("\nИВАНОВ, проживает в России 25 лет.\n"));
        // party election: a list candidate counts as nominated by the association; the self-nominated district candidate not
        FileUtils.cleanDirectory(out);
        // Two persons give two files. The test expects the self-nominated P2 first and the list
        // candidate P3 second, which rests on the sort by file name in run().
        File[] files = run("U1", "11", "ORG", persons("C2:316", "L3:148"));
        String self = text(files[0]), list = text(files[1]);
        assertTrue(self, self.startsWith("В Избирательную комиссию области\nот кандидата ПЕТРОВ Петр Петрович\n"));
        // NAMESPISRG_ROD 'Областного списка' prints with a lower-case first letter: "областного
        // списка".
        assertTrue(self, self.contains("Избирательное объединение: \nСписок кандидатов: областного списка\n"));
        assertTrue(self, self.contains("не давал(а) согласия какому-либо избирательному объединению"));
        // The date line stays empty here, although V1 has DATEGOL.
        assertTrue(self, self.contains("Дата голосования:\n"));
        // VBRS has no dative commission column in this data, so that line is empty while the other
        // three cases are filled.
        assertTrue(self, self.contains("Избирательная комиссия: Избирательная комиссия области\nв родительном падеже: Избирательной комиссии области\n"
                + "в дательном падеже: \nв творительном падеже: Избирательной комиссией области\n"));
        assertTrue(list, list.contains("Избирательное объединение: \"Партия\"\n"));
        assertTrue(list, list.contains("не давал(а) согласия другому избирательному объединению"));
        // P3 has no district, so every district placeholder prints empty, leaving the double
        // spaces and a bare "№".
        assertTrue(list, list.contains("Избирательный округ:  №  (в родительном падеже: , в дательном падеже: )\nВыдвинут(а) по  № \n"));
        assertTrue(list, list.contains("\nСИДОРОВ Сидор, дата рождения – 8 июля 1990 года.\n"));
    }

    @Test
    public void noForeignAccountsOfDistrictCandidate() throws Exception {
        String text = runOne("U1", "12", "OIK", persons("C1:316"));
        assertTrue(text, text.startsWith("В Окружную комиссию № 5\nот кандидата в депутаты Законодательного Собрания области, "
                + "выдвинутого по Центральному одномандатному избирательному округу №\u00A05 избирательным объединением \"Партия\"\n"));
        assertTrue(text, text.contains("Я, ИВАНОВ Иван Иванович, дата рождения – 2\u00A0января 1970\u00A0года, кандидат в депутаты "
                + "Законодательного Собрания области, выдвинутый избирательным объединением \"Партия\", уведомляю, что не имею счетов"));
        assertTrue(text, text.contains("Избирательный округ: Центральный (в родительном падеже: Центрального, в дательном падеже: Центральному)\n"
                + "Выдвинут(а) по Центральному одномандатному избирательному округу №\u00A05\n"));
        // The text ends with a signature line: full name and birth date, with no year word.
        assertTrue(text, text.endsWith("ИВАНОВ Иван Иванович, дата рождения: 2\u00A0января 1970\n"));
    }

    @Test
    public void noForeignAccountsByElectionNominationAndCommission() throws Exception {
        // one-candidate election: the organising commission's name even for a district commission, "на должность"
        String text = runOne("U2", "12", "OIK", persons("X:189"));
        // The person X:189 matches no row, yet the statement is made for U2's candidate. The
        // commission is the organising one although OIK was passed.
        assertTrue(text, text.startsWith("В Центральную избирательную комиссию\nот кандидата на должность Президента Российской Федерации, выдвинутого "));
        assertTrue(text, text.contains("кандидат на должность Президента Российской Федерации, выдвинутый в порядке самовыдвижения, уведомляю"));
        // organising commission: no district; self-nomination and nomination on the association's list
        FileUtils.cleanDirectory(out);
        File[] files = run("U1", "12", "ORG", persons("C2:316", "L3:148"));
        String self = text(files[0]), list = text(files[1]);
        // With no district text the wording keeps two spaces before "в порядке самовыдвижения".
        assertTrue(self, self.startsWith("В Избирательную комиссию области\nот кандидата в депутаты Законодательного Собрания области, "
                + "выдвинутого  в порядке самовыдвижения\n"));
        assertTrue(self, self.contains("кандидат в депутаты Законодательного Собрания области, выдвинутый в порядке самовыдвижения, уведомляю"));
        // With ORG even P2's district line is empty, so "Выдвинут(а)" stands alone.
        assertTrue(self, self.contains("Избирательный округ:  (в родительном падеже: , в дательном падеже: )\nВыдвинут(а)\n"));
        assertTrue(list, list.contains("\nот кандидата в депутаты Законодательного Собрания области, выдвинутого  избирательным объединением \"Партия\"\n"));
        // The list candidate's nomination names the list in the genitive, "в составе областного
        // списка кандидатов", taken from DOCPARAMNASTR.
        assertTrue(list, list.contains("Я, СИДОРОВ Сидор, дата рождения – 8\u00A0июля 1990\u00A0года, кандидат в депутаты Законодательного Собрания области, "
                + "выдвинутый в составе областного списка кандидатов избирательным объединением \"Партия\", уведомляю"));
    }

    @Test
    public void settingsRowWithoutListName() throws Exception {
        // the campaign's settings row holds other settings only: the list candidate's statements are made without the list's name
        sql("UPDATE DOCPARAMNASTR SET NAMESPISRG_ROD=NULL WHERE IDVBR='V1'");
        // The assertion stops after "области, ": without a list name, only the text up to the
        // nomination is checked.
        String text = runOne("U1", "12", "ORG", persons("L3:148"));
        assertTrue(text, text.contains("Я, СИДОРОВ Сидор, дата рождения – 8\u00A0июля 1990\u00A0года, кандидат в депутаты Законодательного Собрания области, "));
        FileUtils.cleanDirectory(out);
        text = runOne("U1", "11", "ORG", persons("L3:148"));
        // Report 11 still prints the list line, with an empty value.
        assertTrue(text, text.contains("Список кандидатов: \n"));
        assertTrue(text, text.contains("\nСИДОРОВ Сидор, дата рождения – 8 июля 1990 года.\n"));
    }

    @Test
    public void consentOfCandidatesProxy() throws Exception {
        // D1 is a proxy of kind 145 tied to P1, so the district and candidate details come from
        // P1's row C1 in district 5.
        String text = runOne("U1", "30", "OIK", persons("D1:145"));
        assertTrue(text, text.startsWith("В Окружную комиссию № 5\n"));
        assertTrue(text, text.contains("Я, АНДРЕЕВ Андрей Андреевич, даю согласие быть доверенным лицом (уполномоченным представителем) кандидата, "
                + "выдвинутого избирательным объединением \"Партия\" по Центральному одномандатному избирательному округу №\u00A05.\n"));
        assertTrue(text, text.contains("Избирательный округ: Центральный № 5 (в родительном падеже: Центрального, в дательном падеже: Центральному)\n"
                + "Выдвинут(а) по Центральному одномандатному избирательному округу №\u00A05\n"
                + "Сведения о кандидате, доверенным лицом которого я даю согласие быть: ИВАНОВ Иван Иванович, 2\u00A0января 1970\u00A0г.р.\n"));
        assertTrue(text, text.contains("Сведения о себе:\nАНДРЕЕВ Андрей, дата рождения – 4\u00A0марта 1985\u00A0года.\n"));
    }

    @Test
    public void proxyConsentWordingByDataObject() throws Exception {
        File[] files = run("U1", "23", "ORG", persons("D2:144", "D3:17", "D4:203", "D5:311", "D7:145"));
        // Every result must have all its "<text" placeholders replaced.
        for (File file : files)
            assertFalse(text(file), text(file).contains("<text"));
        String consent = "даю согласие быть доверенным лицом (уполномоченным представителем) ";
        // The files sort as D2, D3, D4, D5, D7 in the order of persons(). Kind 144 is the
        // association's proxy, and D2's paragraph ends at the name because it has no birth date.
        assertTrue(text(files[0]), text(files[0]).contains(consent + "избирательного объединения \"Партия\".\n"));
        assertTrue(text(files[0]), text(files[0]).contains("О себе сообщаю следующие сведения:\nБОРИСОВ Борис.\n"));
        assertTrue(text(files[1]), text(files[1]).contains(consent + "по финансовым вопросам избирательного объединения \"Партия\".\n"));
        // D4's REGOPPNAME takes the place of "избирательного объединения \"Партия\"".
        assertTrue(text(files[2]), text(files[2]).contains(consent + "по финансовым вопросам \"Региональное отделение\".\n"));
        assertTrue(text(files[3]), text(files[3]).startsWith("В Избирательную комиссию области\n"));
        assertTrue(text(files[3]), text(files[3]).contains(consent + "по финансовым вопросам кандидата, выдвинутого избирательным объединением "
                + "\"Партия\" по Центральному одномандатному избирательному округу №\u00A05.\n"));
        // This line expects ordinary spaces in the date, unlike the no-break spaces in the consent
        // text above it.
        assertTrue(text(files[3]), text(files[3]).contains("\nСведения о кандидате, чьим уполномоченным представителем по финансовым вопросам "
                + "я даю согласие быть: ИВАНОВ Иван Иванович, 2 января 1970 г.р.\n"));
        // D7 is tied to the self-nominated P2, so the wording switches to self-nomination.
        assertTrue(text(files[4]), text(files[4]).contains(consent + "кандидата, выдвинутого в порядке самовыдвижения по Центральному"));
        // a State Duma election: the financial representative of a district candidate
        sql("UPDATE VBRS SET UROVPROVED='1' WHERE IDVBR='V1'");
        FileUtils.cleanDirectory(out);
        String text = runOne("U1", "16", "ORG", persons("D5:311"));
        assertTrue(text, text.contains(consent + " по финансовым вопросам кандидата, выдвинутого политической партией \"Партия\""));
        // one-candidate election: the candidate of the union, and the release from service of a state employee
        FileUtils.cleanDirectory(out);
        text = runOne("U2", "16", "ORG", persons("D6:145"));
        assertTrue(text, text.startsWith("В Центральную избирательную комиссию\n"));
        // The candidate's genitive name comes from U2's FAMILROD, IMIAROD and OTCHROD.
        assertTrue(text, text.contains(consent + "кандидата на должность Президента Российской Федерации Иванова Ивана Ивановича, 2\u00A0января 1970\u00A0г.р.\n"
                + "Выборы: на должность Президента Российской Федерации\n"));
        // This line appears for D6, the proxy with GOSMUN '1'.
        assertTrue(text, text.contains("\nКопия приказа (иного документа) об освобождении меня от исполнения служебных обязанностей"));
        assertFalse(text, text.contains("<text"));
    }
}
