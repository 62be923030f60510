/*
 * Checks codes 5, 6 and 8 for a presidential election. U1 is a party whose decision data sit in
 * the DATERESHPR, DOLJPR and FIOPR columns. U2 is a voters' group for candidate P2, with the
 * DATERESHMJ, DOLJMJ and FIOMJ columns and genitive name fields. data() adds T_DOVERUPOL rows of
 * both unions under objects 17, 203 and 144, including rows numbered 0, and INFOBJECT_TXT rows
 * that lay out each list line. Each test runs one code for one union and checks the heading, the
 * listed lines, the signature block, and the absence of other rows.
 */
package reports;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Codes 5, 6, 8: the party's authorised representatives, its regional branches' representatives and its proxies;
 * a presidential election with a party (U1) and a group of voters for a self-nominated candidate (U2).
 */
public class RepPartyListsTest extends ReportTestBase {

    @Before
    public void data() throws Exception {
        // U1 has no IDPERSONA and fills only the decision columns ending in PR. U2 has IDPERSONA
        // P2 and fills only those ending in MJ. For object 203 the surname's NAMEPRINT is null,
        // unlike objects 17 and 144.
        sql("INSERT INTO VBRS (IDVBR, UROVPROVED, VIDVIBREF, SUBJCOD, NAMESOZIVROD, KOMISSORGNAMEVN) VALUES "
                + "('V1', '1', '1', '0', 'Президента Российской Федерации', 'Центральную избирательную комиссию Российской Федерации')",
            "INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ) VALUES ('P2', 'Петров', 'Пётр', 'Петрович', '1965-03-04')",
            "INSERT INTO T_UNION (IDUNION, IDVBR, IDPERSONA, NAMEIZBIROBJ, NAMEORG, CODEINICIATIVEGROUP, FAMILROD, IMIAROD, OTCHROD, "
                + "DATERESHPR, DOLJPR, FIOPR, DATERESHMJ, DOLJMJ, FIOMJ) VALUES "
                + "('U1', 'V1', NULL, 'Партия зелёных', 'съезда', NULL, NULL, NULL, NULL, '2024-01-15', 'Председатель партии', 'А.А. Зеленин', NULL, NULL, NULL), "
                + "('U2', 'V1', 'P2', NULL, 'собрания', '2', 'Петрова', 'Петра', 'Петровича', NULL, NULL, NULL, '2024-01-10', 'Председатель собрания', 'В.В. Васильев')",
            "INSERT INTO TVD (IDVBR, NUM65, NAMTVD) VALUES ('V1', 2, 'Энская область'), ('V1', 1, 'Вязская область'), ('V1', 0, 'Аская область')",
            "INSERT INTO T_DOVERUPOL (ID, IDUNION, SHIFR, NUMDOVERUPOL, FAM, IMIA, OTCH, DATEROJ, MESTORAB, DOLRAB, REGOPPNAME, REGOSUBJNAME) VALUES "
                + "('A1', 'U1', 17, 2, 'Зеленова', 'Анна', 'Ивановна', '1980-05-06', 'ООО Ромашка', 'юрист', NULL, NULL), "
                + "('A2', 'U1', 17, 1, 'Зеленов', 'Иван', 'Петрович', '1970-01-02', 'ООО Ромашка', 'директор', NULL, NULL), "
                + "('A3', 'U1', 17, 0, 'Выбывший', 'Олег', NULL, '1970-01-02', NULL, NULL, NULL, NULL), "
                + "('A4', 'U2', 17, 1, 'Васильев', 'Василий', 'Васильевич', '1975-07-08', NULL, NULL, NULL, NULL), "
                + "('R1', 'U1', 203, 1, 'Орлов', 'Олег', 'Олегович', '1971-02-03', NULL, NULL, 'Энское региональное отделение', 'Энская область'), "
                + "('R2', 'U1', 203, 2, 'Галкин', 'Глеб', NULL, '1972-03-04', NULL, NULL, 'Энское региональное отделение', 'Энская область'), "
                + "('R3', 'U1', 203, 1, 'Соколов', 'Семён', 'Семёнович', '1973-04-05', NULL, NULL, 'Вязское региональное отделение', 'Вязская область'), "
                + "('R4', 'U2', 203, 1, 'Чужой', 'Роман', NULL, '1974-05-06', NULL, NULL, 'Энское региональное отделение', 'Энская область'), "
                + "('R5', 'U1', 203, 0, 'Отозванный', 'Ян', NULL, '1975-06-07', NULL, NULL, 'Аское региональное отделение', 'Аская область'), "
                + "('D1', 'U1', 144, 1, 'Доверенный', 'Денис', 'Денисович', '1981-06-07', 'АО Заря', 'инженер', NULL, NULL), "
                + "('D2', 'U2', 144, 1, 'Посторонний', 'Павел', NULL, '1982-07-08', NULL, NULL, NULL, NULL)");
        // the lines of each list: number (code 6 prints its own "n.m. "), surname in capitals, name, patronymic, birth date, work place, position
        for (int shifr : new int[]{17, 203, 144})
            sql("INSERT INTO INFOBJECT_TXT (IDVBR, SHIFROBJ, PRPRINT, NUMPRINT, NUMFIL, NAMEFIELDDB, NAMEPRINT, PRUPPERCASE) VALUES "
                    + "('V1', " + shifr + ", 1, 1, 1, 'T_DOVERUPOL.NUMDOVERUPOL', NULL, NULL), "
                    + "('V1', " + shifr + ", 1, 2, 2, 'T_DOVERUPOL.FAM', " + (shifr == 203 ? "NULL" : "' '") + ", '1'), "
                    + "('V1', " + shifr + ", 1, 3, 3, 'T_DOVERUPOL.IMIA', ' ', NULL), "
                    + "('V1', " + shifr + ", 1, 4, 4, 'T_DOVERUPOL.OTCH', ' ', NULL), "
                    + "('V1', " + shifr + ", 1, 5, 5, 'T_DOVERUPOL.DATEROJ', ', ', NULL), "
                    + "('V1', " + shifr + ", 1, 6, 6, 'T_DOVERUPOL.MESTORAB', ', ', NULL), "
                    + "('V1', " + shifr + ", 1, 7, 7, 'T_DOVERUPOL.DOLRAB', ', ', NULL)");
    }

    @Test
    public void partysAuthorisedRepresentatives() throws Exception {
        String text = runOne("U1", "5", "ORG", persons());
        // The annex line uses U1's NAMEORG and DATERESHPR, with the month written out.
        assertTrue(text, text.contains("Приложение к решению съезда политической партии \"Партия зелёных\"\n\tот 15 января 2024 года\n"));
        assertTrue(text, text.contains("В Центральную избирательную комиссию Российской Федерации\nСПИСОК\n"
                + "уполномоченных представителей политической партии\n\"Партия зелёных\"\nна выборах Президента Российской Федерации\n\n"));
        // Lines follow NUMDOVERUPOL, so A2 comes before A1. MESTORAB and DOLRAB are appended with
        // ", ", and each line ends in a full stop.
        assertTrue(text, text.contains("1. ЗЕЛЕНОВ Иван Петрович, 2 января 1970 года, ООО Ромашка, директор.\n"
                + "2. ЗЕЛЕНОВА Анна Ивановна, 6 мая 1980 года, ООО Ромашка, юрист.\n"));
        // The party's block has DOLJPR, a long signature line and FIOPR on one line, with the
        // captions on the next.
        assertTrue(text, text.contains("Председатель партии\t__________________________________________\tА.А. Зеленин\n(должность)\t(подпись)\t(инициалы, фамилия)"));
        assertTrue(text, text.contains("МП\nполитической партии"));
        // A3 (number 0) and A4 (union U2) must not be listed.
        assertFalse(text, text.contains("ВЫБЫВШИЙ"));
        assertFalse(text, text.contains("ВАСИЛЬЕВ"));
    }

    @Test
    public void votersGroupOfSelfNominatedCandidateInsteadOfParty() throws Exception {
        String text = runOne("U2", "5", "ORG", persons());
        // For U2 the heading names the group and the candidate in the genitive, taken from
        // FAMILROD, IMIAROD and OTCHROD, with P2's birth date.
        assertTrue(text, text.contains("уполномоченных представителей группы избирателей, созданной для поддержки самовыдвижения кандидата на должность \n"
                + "Президента Российской Федерации\n\nПетрова Петра Петровича, 4 марта 1965 г.р.\n"));
        // The decision date comes from DATERESHMJ.
        assertTrue(text, text.contains("\tот 10 января 2024 года\n"));
        assertTrue(text, text.contains("1. ВАСИЛЬЕВ Василий Васильевич, 8 июля 1975 года.\n"));
        // The group's block has no signature line between DOLJMJ and FIOMJ, and it has its own
        // caption.
        assertTrue(text, text.contains("Председатель собрания\t\tВ.В. Васильев\n\t(подпись лица, наделенного полномочиями на подписание документов группы избирателей)"));
        // Only the party's text carries the seal mark 'МП'.
        assertFalse(text, text.contains("МП"));
        assertFalse(text, text.contains("ЗЕЛЕНОВ"));
    }

    @Test
    public void regionalBranchesRepresentatives() throws Exception {
        // Code 6 reads object 203 and groups the lines under REGOPPNAME.
        String text = runOne("U1", "6", "ORG", persons());
        assertTrue(text, text.contains("уполномоченных представителей региональных отделений политической партии\n\"Партия зелёных\"\n"));
        // Code 6 puts the day in «» quotes, unlike code 5.
        assertTrue(text, text.contains("Приложение к решению съезда политической партии \"Партия зелёных\"\n\tот «15» января 2024 года\n"));
        // The Вязское branch is listed first although Энское rows were inserted earlier. Lines are
        // numbered "branch.line", so the branches run 1 and 2, and inside Энское R1 (number 1) is
        // 2.1 and R2 (number 2) is 2.2.
        assertTrue(text, text.contains("1. Вязское региональное отделение\n\n1.1. СОКОЛОВ Семён Семёнович, 5 апреля 1973 года.\n"
                + "2. Энское региональное отделение\n\n2.1. ОРЛОВ Олег Олегович, 3 февраля 1971 года.\n2.2. ГАЛКИН Глеб, 4 марта 1972 года.\n"));
        assertFalse(text, text.contains("ЧУЖОЙ") || text.contains("Аское"));   // R5 was withdrawn
    }

    @Test
    public void partysProxies() throws Exception {
        String text = runOne("U1", "8", "ORG", persons());
        // Code 8 reads object 144 and words the heading "на выборах на должность".
        assertTrue(text, text.contains("СПИСОК\nдоверенных лиц политической партии \"Партия зелёных\"\nна выборах на должность Президента Российской Федерации\n"
                + "1. ДОВЕРЕННЫЙ Денис Денисович, 7 июня 1981 года, АО Заря, инженер.\n"));
        // Code 8's signature line is shorter than code 5's.
        assertTrue(text, text.contains("Председатель партии\t_______________\tА.А. Зеленин\n"));
        assertFalse(text, text.contains("ПОСТОРОННИЙ"));
    }
}
