/*
 * Checks the per-candidate lists of codes 10 and 17. data() seeds districts 5 and 7 with their
 * name forms and commission names, and candidates in T_316 tied to those districts. It also adds
 * T_DOVERUPOL rows under objects 145 and 311 keyed to each candidate, and INFOBJECT_TXT rows that
 * build each list line from fields and NAMEPRINT separators. Each test runs a code for chosen
 * candidates with OIK or ORG. It checks the addressee, the candidate line, the nomination and
 * district wording, and that only that candidate's people are listed.
 */
package reports;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Codes 10 and 17, per candidate: proxies and financial representatives of single-member district candidates;
 * a regional deputies' election with a party candidate (C1) and a self-nominated one (C2) in union U1, another union U2.
 */
public class RepCandListsTest extends ReportTestBase {

    @Before
    public void data() throws Exception {
        // District 5 has KOLMANDAT null and district 7 has 2; the headings read 'одномандатному'
        // for 5 and 'двухмандатному' for 7. C1 has CODESUBJVIDV 'Политическая партия' and C2
        // 'самовыдвижение', which give the union line and the self-nomination line. C3 and D4, F3
        // belong to U2 and serve as data that must stay out.
        sql("INSERT INTO VBRS (IDVBR, UROVPROVED, VIDVIBREF, SUBJCOD, NAMESOZIVROD, KOMISSORGNAMEVN) VALUES "
                + "('V1', '2', '2', '40', 'Законодательного Собрания Энской области', 'Избирательную комиссию Энской области')",
            "INSERT INTO KOMISSOKRMAJ (IDVBR, NUMOKR, NAMOKR, NAMROD, NAMDAT, NAMIKVN, KOLMANDAT) VALUES "
                + "('V1', 5, 'Центральный', 'Центрального', 'Центральному', 'Окружную избирательную комиссию № 5', NULL), "
                + "('V1', 7, 'Северный', 'Северного', 'Северному', 'Окружную избирательную комиссию № 7', 2)",
            "INSERT INTO T_UNION (IDUNION, IDVBR, NAMEIZBIROBJ) VALUES ('U1', 'V1', 'Партия зелёных'), ('U2', 'V1', 'Партия синих')",
            "INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ) VALUES ('P1', 'Иванов', 'Иван', 'Иванович', '1970-01-02'), "
                + "('P2', 'Петров', 'Пётр', 'Петрович', '1965-03-04'), ('P3', 'Сергеев', 'Сергей', NULL, '1960-05-06')",
            "INSERT INTO T_316 (ID, IDUNION, IDPERSONA, NUMOKR, CODESUBJVIDV) VALUES ('C1', 'U1', 'P1', 5, 'Политическая партия'), "
                + "('C2', 'U1', 'P2', 7, 'самовыдвижение'), ('C3', 'U2', 'P3', 5, 'политическая партия')",
            "INSERT INTO T_DOVERUPOL (ID, IDUNION, SHIFR, IDPERSONA, NUMDOVERUPOL, FAM, IMIA, OTCH, DATEROJ) VALUES "
                + "('D1', 'U1', 145, 'P1', 2, 'Кузнецова', 'Анна', NULL, '1985-02-03'), "
                + "('D2', 'U1', 145, 'P1', 1, 'Зеленов', 'Иван', 'Петрович', '1971-04-05'), "
                + "('D3', 'U1', 145, 'P2', 1, 'Попов', 'Олег', NULL, '1972-06-07'), "
                + "('D4', 'U2', 145, 'P3', 1, 'Синицын', 'Игорь', NULL, '1973-08-09'), "
                + "('F1', 'U1', 311, 'P1', 1, 'Бухгалтеров', 'Фёдор', NULL, '1974-10-11'), "
                + "('F2', 'U1', 311, 'P2', 1, 'Казначеев', 'Кирилл', NULL, '1975-12-13'), "
                + "('F3', 'U2', 311, 'P3', 1, 'Синичкин', 'Савва', NULL, '1976-01-14')");
        // the lines of each list: number, surname in capitals, name, patronymic, birth date
        for (int shifr : new int[]{145, 311})
            sql("INSERT INTO INFOBJECT_TXT (IDVBR, SHIFROBJ, PRPRINT, NUMPRINT, NUMFIL, NAMEFIELDDB, NAMEPRINT, PRUPPERCASE) VALUES "
                    + "('V1', " + shifr + ", 1, 1, 1, 'T_DOVERUPOL.NUMDOVERUPOL', NULL, NULL), "
                    + "('V1', " + shifr + ", 1, 2, 2, 'T_DOVERUPOL.FAM', ' ', '1'), "
                    + "('V1', " + shifr + ", 1, 3, 3, 'T_DOVERUPOL.IMIA', ' ', NULL), "
                    + "('V1', " + shifr + ", 1, 4, 4, 'T_DOVERUPOL.OTCH', ' ', NULL), "
                    + "('V1', " + shifr + ", 1, 5, 5, 'T_DOVERUPOL.DATEROJ', ', ', NULL)");
    }

    @Test
    public void candidatesProxiesOnePerCandidate() throws Exception {
        // Candidates are passed as "id:object" strings, here C1 and C2 of T_316.
        File[] files = run("U1", "10", "OIK", persons("C1:316", "C2:316"));
        assertEquals(2, files.length);
        // The files come back in the order the candidates were given, C1 first.
        assertTrue(files[0].getName(), files[0].getName().startsWith("Иванов Иван Иванович - Список доверенных лиц кандидата"));
        String text = text(files[0]);
        // C1's list puts D2 (number 1) before D1 (number 2) and upper-cases the surname through
        // PRUPPERCASE. D1's null patronymic leaves no extra space before the ", " of the date. The
        // district number follows a non-breaking space.
        assertTrue(text, text.contains("В Окружную избирательную комиссию № 5\nВыборы депутатов Законодательного Собрания Энской области\nСПИСОК\n"
                + "доверенных лиц кандидата в депутаты Законодательного Собрания Энской области\nИванов Иван Иванович, 2 января 1970 г.р.\n\n"
                + "выдвинутого избирательным объединением \"Партия зелёных\"\n по Центральному одномандатному избирательному округу №\u00a05\n"
                + "1. ЗЕЛЕНОВ Иван Петрович, 5 апреля 1971 года.\n2. КУЗНЕЦОВА Анна, 3 февраля 1985 года.\n"));
        // D3 belongs to P2, so it must be missing from C1's list.
        assertFalse(text, text.contains("ПОПОВ"));
        text = text(files[1]);
        assertTrue(text, text.contains("В Окружную избирательную комиссию № 7\n"));
        // Self-nomination replaces the union line, and KOLMANDAT 2 gives the two-seat wording.
        assertTrue(text, text.contains("выдвинутого в порядке самовыдвижения\n по Северному двухмандатному избирательному округу №\u00a07\n"
                + "1. ПОПОВ Олег, 7 июня 1972 года.\n"));
        assertFalse(text, text.contains("ЗЕЛЕНОВ"));
    }

    @Test
    public void candidatesFinancialRepresentatives() throws Exception {
        String text = runOne("U1", "17", "OIK", persons("C1:316"));
        // Code 17 reads object 311, and its heading says "Выборы в депутаты" where code 10 says
        // "Выборы депутатов". Only F1 of P1 appears.
        assertTrue(text, text.contains("В Окружную избирательную комиссию № 5\nВыборы в депутаты Законодательного Собрания Энской области\nСПИСОК\n"
                + "уполномоченных представителей по финансовым вопросам кандидата в депутаты Законодательного Собрания Энской области\n"
                + "Иванов Иван Иванович, 2 января 1970 г.р.\nвыдвинутого избирательным объединением \"Партия зелёных\"\n"
                + " по Центральному одномандатному избирательному округу №\u00a05\n1. БУХГАЛТЕРОВ Фёдор, 11 октября 1974 года.\n"));
        assertFalse(text, text.contains("КАЗНАЧЕЕВ"));
    }

    @Test
    public void organisingCommissionAndSelfNomination() throws Exception {
        // With ORG instead of OIK, the addressee is the election's KOMISSORGNAMEVN and not the
        // district's NAMIKVN.
        String text = runOne("U1", "17", "ORG", persons("C2:316"));
        assertTrue(text, text.contains("В Избирательную комиссию Энской области\n"));
        assertTrue(text, text.contains("Петров Пётр Петрович, 4 марта 1965 г.р.\nвыдвинутого в порядке самовыдвижения\n"
                + " по Северному двухмандатному избирательному округу №\u00a07\n1. КАЗНАЧЕЕВ Кирилл, 13 декабря 1975 года.\n"));
        // The first output file is removed before code 10 runs in the same folder.
        out.listFiles()[0].delete();
        text = runOne("U1", "10", "ORG", persons("C1:316"));
        assertTrue(text, text.contains("В Избирательную комиссию Энской области\n"));
    }
}
