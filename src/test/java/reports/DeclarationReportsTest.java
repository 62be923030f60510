/*
 * Runs the declaration-based reports on one fixture and compares their text with expected
 * fragments. Each test calls data itself and may then add or change rows. It runs one or more
 * report codes, with FileUtils.cleanDirectory(out) between runs in the same test so each run
 * starts from an empty output directory. The string constants are the fragments that several tests
 * expect. Together the tests cover column layout, footnote marks, the multi-year variants,
 * candidates with no declaration, which relatives appear, and the foreign real estate and expenses
 * reports.
 */
package reports;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Income and property (4, 21, 22, 24-28, 1014-1016), real estate abroad (13), expenses (14).
 */
public class DeclarationReportsTest extends ReportTestBase {

    /**
     * Non-breaking space expected after item numbers such as "1)" and before "г." after a vehicle
     * year.
     */
    static final String NB = "\u00a0";

    /** deputies' campaign V1, union U1; candidate P1 (T_148 C1) with spouse R1; declarations D1 (P1) and D2 (R1) */
    private void data() throws Exception {
        // Property rows are chosen to split the reports. E1 is in Russia, E2 and E5 are abroad,
        // and E3 has no country. E4 is a vehicle under code 337. E5 has PRFZ67 0, so only the
        // expenses report shows it.
        sql("INSERT INTO VBRS (IDVBR, UROVPROVED, VIDVIBREF, NAMESOZIVROD, YEARDISVED, DATEOBEAV) VALUES ('V1', '2', '2', 'Государственной Думы', '2023', DATE '2024-06-01')",
            "INSERT INTO T_UNION (IDUNION, IDVBR) VALUES ('U1', 'V1')",
            "INSERT INTO T_148 (ID, IDUNION, IDPERSONA, VIDDOC, SERDOC, NUMDOC, DATEDOC, MESTOROJ, NEKONFADR, KONFADR) VALUES "
                + "('C1', 'U1', 'P1', 'паспорт', '45 01', '123456', DATE '2015-03-04', 'г. Тула', 'г. Москва', 'ул. Лесная, д. 7')",
            "INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ, INN, SNILS) VALUES ('P1', 'Иванов', 'Иван', 'Иванович', DATE '1970-01-02', '770100000001', '123-456-789 00')",
            "INSERT INTO PERSONA_RO (IDPERSONARO, IDPERSONA, VIDRO, FAM, IMIA, OTCH, DATEROJ, MESTOROJ, VIDDOC, SERDOC, NUMDOC, INN, NEKONFADR) VALUES "
                + "('R1', 'P1', 'супруга', 'Иванова', 'Мария', 'Петровна', DATE '1972-05-06', 'г. Орел', 'паспорт', '45 02', '654321', '770100000002', 'г. Москва')",
            "INSERT INTO VIBRESTRICTIONS (IDVBR, IDRESTRICT, VALUEUSER) VALUES ('V1', '1005', 'ДА')",
            "INSERT INTO DIC (IDCLS, VNKOD, VALUE) VALUES (0, '643', 'РОССИЯ'), (0, '250', 'ФРАНЦИЯ'), (164, '1', 'Земельный участок'), (164, '3', 'Квартира'), "
                + "(164, '10', 'Гараж'), (171, '22', 'Долевая'), (30, '12', 'Публичное акционерное общество')",
            "INSERT INTO T_DI (IDDI, IDUNION, IDPERSONA, IDPERSONARO) VALUES ('D1', 'U1', 'P1', NULL), ('D2', 'U1', 'P1', 'R1')",
            "INSERT INTO T_DI_331 (IDDI, NUMPP, YEARSUMINC, VIDINC, PRYURINC, SOURSINC, INNORG, SUMINCVID) VALUES ('D1', 1, 2023, 'Заработная плата', '1', 'ООО Ромашка', '7701234567', 1234567.80)",
            // a flat in Russia (bought, half share), a flat abroad, a garage bought with no country given, a car, a flat abroad bought and sold again
            "INSERT INTO T_DI_332 (ID, IDDI, NUMPP, SHIFRREALTY, PRFZ67, PRTRADE, VIDNEDV, IDSTATE, NEKONFADR, SQUARENEDV, VIDSOBSTV, PART1, PART2, "
                + "INCTRADE, DEFINCTRADE, SUMMAYEARS, DATETRADE, SUMMATRADERUB, NAMEREALTY, GODTS) VALUES "
                + "('E1', 'D1', 1, 332, 1, 1, 'Квартира', '643', 'г. Москва, ул. Тверская, д. 1', 54.30, 'Долевая', 1, 2, 'Накопления', NULL, 3000000, DATE '2022-05-15', 5000000, NULL, NULL), "
                + "('E2', 'D1', 2, 332, 1, 0, 'Квартира', '250', 'Ницца, бульвар Гюго, 5', 40, NULL, NULL, NULL, 'Ипотечный кредит', NULL, NULL, NULL, NULL, NULL, NULL), "
                + "('E3', 'D1', 3, 332, 1, 1, 'Гараж', NULL, 'г. Тула, ГСК 5', 18, NULL, NULL, NULL, 'прочее', 'Кредит банка', 2500000, DATE '2023-02-01', 800000, NULL, NULL), "
                + "('E4', 'D1', 4, 337, 1, 0, 'Автомобиль легковой', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Toyota Camry', 2020), "
                + "('E5', 'D1', 5, 332, 0, 1, 'Квартира', '250', 'Канны, ул. Мира, 3', 30, NULL, NULL, NULL, 'Накопления', NULL, 3000000, DATE '2021-07-01', 2000000, NULL, NULL)",
            "INSERT INTO T_DI_333 (IDDI, NUMPP, NAMEBANK, IDSTATE, NUMSCHETA, SUMMA_RUB) VALUES ('D1', 1, 'ПАО Сбербанк', '643', '40817810000000000001', 10000.50), "
                + "('D2', 1, 'АО Альфа-Банк', '643', '40817810000000000002', 2500)",
            "INSERT INTO T_DI_334 (IDDI, NUMPP, PRFZ67, NAMEORG, VIDOPF, KOL, NOMINAL) VALUES ('D1', 1, 1, 'ПАО Газпром', 'Публичное акционерное общество', 100, 5)",
            "INSERT INTO T_DI_335 (IDDI, NUMPP, PRFZ67, VIDPAPER, PAPER_PRODUCT, KOL, SUMPAPER) VALUES ('D1', 1, 1, 'Облигация', 'Минфин России', 10, 10000)",
            "INSERT INTO T_DI_339 (IDDI, NUMPP, PRFZ67, PROBPR, VIDNEDV, VIDUSE, NEKONFADR, SQUARENEDV, ROLEFIO2, NAMEFIO2, SUMMAOB) VALUES "
                + "('D1', 1, 1, NULL, 'Квартира', 'безвозмездное пользование', 'г. Москва, ул. Арбат, д. 2', 60, NULL, NULL, NULL), "
                + "('D1', 2, 1, '1', NULL, NULL, NULL, NULL, 'Заемщик', 'Банк ВТБ (ПАО)', 200000)");
    }

    /**
     * Name, document kind, series with number, INN and SNILS, joined by ", ".
     */
    static final String CANDIDATE = "Иванов Иван Иванович, паспорт, 45 01 123456, 770100000001, 123-456-789 00";
    /**
     * 1234567.80 printed grouped with two decimals, as DecToStr does for money: "1 234 567,80".
     */
    static final String INCOME = "1)" + NB + "Заработная плата, ООО Ромашка, 7701234567, 1 234 567,80 руб.";
    /**
     * E1's 54.30 becomes "54,3" with its share PART1/PART2 as "1/2". E2 is prefixed by its country
     * because it is abroad. Items are separated by ";\n\n".
     */
    static final String FLATS = "1)" + NB + "г. Москва, ул. Тверская, д. 1, 54,3 кв.м, доля в праве 1/2;\n\n2)" + NB + "ФРАНЦИЯ, Ницца, бульвар Гюго, 5, 40 кв.м";
    static final String SPOUSE = "Иванова Мария Петровна (супруга), паспорт, 45 02 654321, 770100000002";
    /**
     * 2500 with two fixed decimals and grouping gives "2 500,00".
     */
    static final String SPOUSE_ACCOUNT = "1)" + NB + "АО Альфа-Банк, 40817810000000000002, 2 500,00 руб.";

    @Test
    public void incomeAndPropertyOfCandidateAndSpouse() throws Exception {
        data();
        // Report 4 prints one tab-separated row per person, and "0" marks a column with nothing to
        // declare.
        String text = runOne("U1", "4", "OIK", persons("C1:148"));
        // The year comes from YEARDISVED and the date from DATEOBEAV.
        assertTrue(text, text.contains("Доходы за 2023 год\tИмущество по состоянию на 1 июня 2024 года"));
        // name and documents, income, land (none), houses (none), flats, dachas (none), garages, other real estate (none),
        // vehicles, accounts, shares, other securities, other stakes (none)
        assertTrue(text, text.contains(CANDIDATE + "\t" + INCOME + "\t0\t0\t" + FLATS + "\t0\t1)" + NB + "г. Тула, ГСК 5, 18 кв.м\t0\t"
                + "1)" + NB + "Автомобиль легковой, Toyota Camry, 2020" + NB + "г.\t"
                + "1)" + NB + "ПАО Сбербанк, 40817810000000000001, 10 000,50 руб.\t"
                + "1)" + NB + " ПАО Газпром, 100 шт., номинальная стоимость 5 руб.\t"
                + "1)" + NB + "Облигация, Минфин России, 10 шт., 10 000 руб.\t0\n"));
        // The spouse's declaration D2 has only an account, so all twelve columns but the accounts
        // one read "0".
        assertTrue(text, text.contains(SPOUSE + "\t0\t0\t0\t0\t0\t0\t0\t0\t" + SPOUSE_ACCOUNT + "\t0\t0\t0\n"));
        assertTrue(text, text.contains("подтверждаю: ____________________ Иванов Иван Иванович"));
    }

    @Test
    public void everyCodeFillsItsTemplate() throws Exception {
        data();
        // PRSETDIFOOTNOTE '1' turns on the footnote marks checked below.
        sql("INSERT INTO DOCPARAMNASTR (IDVBR, PRSETDIFOOTNOTE) VALUES ('V1', '1')");
        for (String code : new String[]{"4", "21", "22", "24", "25", "26", "27", "28", "1014", "1015", "1016"}) {
            FileUtils.cleanDirectory(out);
            String text = runOne("U1", code, "OIK", persons("C1:148"));
            // Codes 22, 27 and 1016 are the multi-year variants, which say "годы" and add income
            // by year, property in use and obligations.
            boolean years = "22".equals(code) || "27".equals(code) || "1016".equals(code);
            // Four-digit codes are the Excel reports, which carry no footnote marks.
            boolean excel = code.length() == 4;
            // No template tag such as <text1>, <cell2> or <row3> may be left unfilled.
            assertFalse(code + text, text.matches("(?s).*<(text|cell|row)\\d.*"));
            assertTrue(code + text, text.contains(CANDIDATE) && text.contains(SPOUSE_ACCOUNT) && text.contains(FLATS));
            // footnote marks after <cell1>/<cell2> (docx only; 28 numbers them 3 and 4)
            String marks = excel ? "|" : "28".equals(code) ? "3|4" : "2|3";
            // The -1 limit keeps trailing empty strings, so the Excel "|" splits into two empty
            // marks and index 1 exists. For "2|3" the heading ends in "2" and the date in "3".
            assertTrue(code + text, text.contains("Доходы за 2023 " + (years ? "годы" : "год") + marks.split("\\|", -1)[0]));
            assertTrue(code + text, text.contains("Имущество по состоянию на 1 июня 2024 года" + marks.split("\\|", -1)[1]));
            // income grouped by year, property in use and obligations only in the multi-year reports
            assertEquals(code, years, text.contains("Доходы за 2023 год:\n" + INCOME));
            assertEquals(code, years, text.contains("Недвижимое имущество:\n1)" + NB + "Квартира, 60 кв.м, г. Москва, ул. Арбат, д. 2, безвозмездное пользование;\n\n"
                    + "Прочие обязательства:\n1)" + NB + "Заемщик, Банк ВТБ (ПАО), 200 000,00 руб."));
        }
    }

    @Test
    public void everyCandidateWhenTheListIsEmpty() throws Exception {
        data();
        // Adds a second candidate of U1 with no declaration at all.
        sql("INSERT INTO T_148 (ID, IDUNION, IDPERSONA, VIDDOC, SERDOC, NUMDOC) VALUES ('C2', 'U1', 'P2', 'паспорт', '46 01', '111222')",
            "INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH) VALUES ('P2', 'Петров', 'Петр', 'Петрович')");
        // With an empty persons() list, every candidate of the union gets its own file, two here.
        File[] files = run("U1", "1014", "OIK", persons());
        assertEquals(2, files.length);
        String first = text(files[0]), second = text(files[1]);
        // Excel rows separate cells with " | ", so this is the same row as in report 4.
        assertTrue(first, first.contains(CANDIDATE + " | " + INCOME + " | 0 | 0 | " + FLATS + " | "));
        assertTrue(first, first.contains(SPOUSE + " | 0 | 0 | 0 | 0 | 0 | 0 | 0 | 0 | " + SPOUSE_ACCOUNT + " | 0 | 0 | 0 | \n"));
        // a candidate without a declaration: nothing to declare in any column
        assertTrue(second, second.endsWith("Петров Петр Петрович, паспорт, 46 01 111222 | 0 | 0 | 0 | 0 | 0 | 0 | 0 | 0 | 0 | 0 | 0 | 0 | \n"));
    }

    @Test
    public void candidateWithoutDeclarationGetsNoneOfAnother() throws Exception {
        data();
        // persons and declarations are numbered each on their own: person 7 has no declaration, declaration 7 is someone else's
        sql("INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH) VALUES ('7', 'Петров', 'Петр', 'Петрович')",
            "INSERT INTO T_148 (ID, IDUNION, IDPERSONA, VIDDOC, SERDOC, NUMDOC) VALUES ('C7', 'U1', '7', 'паспорт', '46 01', '111222')",
            "INSERT INTO T_DI (IDDI, IDUNION, IDPERSONA, IDPERSONARO) VALUES ('7', 'U2', 'P9', NULL)",
            "INSERT INTO T_DI_333 (IDDI, NUMPP, NAMEBANK, IDSTATE, NUMSCHETA, SUMMA_RUB) VALUES ('7', 1, 'Банк другого кандидата', '643', '40817810000000000007', 700)");
        String text = runOne("U1", "4", "OIK", persons("C7:148"));
        // Every column must read "0", and the other candidate's account must not leak in.
        assertTrue(text, text.contains("Петров Петр Петрович, паспорт, 46 01 111222\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\n"));
        assertFalse(text, text.contains("Банк другого кандидата"));
    }

    @Test
    public void relativesFollowTheCampaignOptions() throws Exception {
        data();
        // A son, R2, who is left out until option 1032 is set.
        sql("INSERT INTO PERSONA_RO (IDPERSONARO, IDPERSONA, VIDRO, FAM, IMIA) VALUES ('R2', 'P1', 'сын', 'Иванов', 'Петр')");
        String text = runOne("U1", "1014", "OIK", persons("C1:148"));
        assertTrue(text, text.contains(SPOUSE) && !text.contains("Иванов Петр (сын)"));
        sql("INSERT INTO VIBRESTRICTIONS (IDVBR, IDRESTRICT, VALUEUSER) VALUES ('V1', '1032', 'да')");
        FileUtils.cleanDirectory(out);
        text = runOne("U1", "1014", "OIK", persons("C1:148"));
        // The son has no document data, so his name is followed by ", " and an empty rest before
        // the cells.
        assertTrue(text, text.contains(SPOUSE) && text.contains("Иванов Петр (сын),  | 0 | 0 |"));
        // federal campaign of deputies: the candidate only
        sql("UPDATE VBRS SET UROVPROVED='1'");
        FileUtils.cleanDirectory(out);
        // After UROVPROVED is changed to '1', neither the spouse nor the son may appear.
        text = runOne("U1", "1014", "OIK", persons("C1:148"));
        assertTrue(text, text.contains(CANDIDATE) && !text.contains("Иванова") && !text.contains("(сын)"));
    }

    @Test
    public void foreignRealEstateOfCandidateAndSpouse() throws Exception {
        data();
        // Report 13 gives one file per declaration, first the candidate's D1 and then the spouse's
        // D2.
        File[] files = run("U1", "13", "OIK", persons("C1:148"));
        assertEquals(2, files.length);
        String candidate = text(files[0]), spouse = text(files[1]);
        assertTrue(candidate, candidate.contains("Кандидат в депутаты Государственной Думы\nФамилия, имя, отчество кандидата: Иванов Иван Иванович"));
        // The "Степень родства" cell stays empty for the candidate.
        assertTrue(candidate, candidate.contains("Фамилия, имя, отчество\tИванов Иван Иванович\nСтепень родства\t\nДата рождения\t02.01.1970\n"
                + "Место рождения\tг. Тула\nДокумент, удостоверяющий личность\tпаспорт, серия 45 01 номер 123456, выдан 04.03.2015\n"
                + "ИНН\t770100000001\nАдрес места жительства\tг. Москва, ул. Лесная, д. 7\n"));
        // only the flat abroad: the flat in Russia and the garage without a country stay out
        assertTrue(candidate, candidate.contains("имущество\n1\tКвартира\tФРАНЦИЯ\tНицца, бульвар Гюго, 5\t40\tИпотечный кредит\n\n"));
        assertTrue(spouse, spouse.contains("Фамилия, имя, отчество кандидата: Иванов Иван Иванович"));
        assertTrue(spouse, spouse.contains("Фамилия, имя, отчество\tИванова Мария Петровна\nСтепень родства\tсупруга\nДата рождения\t06.05.1972\nМесто рождения\tг. Орел\n"));
        // D2 has no T_DI_332 rows, so the placeholder row appears: an empty number cell, the
        // sentence, then four empty cells.
        assertTrue(spouse, spouse.contains("имущество\n\tНедвижимого имущества, находящегося за пределами территории Российской Федерации, не имеется\t\t\t\t\n"));
    }

    @Test
    public void expensesOfCandidateAndSpouse() throws Exception {
        data();
        // Report 14 lists the bought rows (PRTRADE 1), E1, E3 and E5, even E5 with PRFZ67 0. Only
        // E5 is prefixed by its country.
        File[] files = run("U1", "14", "OIK", persons("C1:148"));
        assertEquals(2, files.length);
        String candidate = text(files[0]), spouse = text(files[1]);
        assertTrue(candidate, candidate.contains("Сумма сделки, руб.\n1\tКвартира\tг. Москва, ул. Тверская, д. 1\t15.05.2022\t5 000 000,00\n"
                + "2\tГараж\tг. Тула, ГСК 5\t01.02.2023\t800 000,00\n3\tКвартира\tФРАНЦИЯ, Канны, ул. Мира, 3\t01.07.2021\t2 000 000,00\n\n"));
        // Sources in row order, where E3's DEFINCTRADE 'Кредит банка' wins over 'прочее'.
        assertTrue(candidate, candidate.contains("совершены сделки: Накопления; Кредит банка; Накопления\n"));
        // SUMMAYEARS per row, printed as money with "рублей".
        assertTrue(candidate, candidate.contains("за три последних года: 3 000 000,00 рублей; 2 500 000,00 рублей; 3 000 000,00 рублей\n"));
        assertTrue(spouse, spouse.contains("Степень родства\tсупруга\n") && spouse.contains("Документ, удостоверяющий личность\tпаспорт, серия 45 02 номер 654321\n"));
        // With no deals, the spouse gets one placeholder row followed by three empty cells.
        assertTrue(spouse, spouse.contains("руб.\n\tВ течение последних трех лет сделок по приобретению указанного имущества на сумму, превышающую общий доход кандидата и его супруги (супруга) за три последних года, не имелось\t\t\t\n"));
        // With no sums the amount stays a blank line to fill in.
        assertTrue(spouse, spouse.contains("за три последних года: ______"));
        // one-candidate campaign: the candidate and the place of birth come from T_UNION
        sql("UPDATE VBRS SET VIDVIBREF='1', NAMESOZIVROD='Губернатора Тульской области'",
            "UPDATE T_UNION SET IDPERSONA='P1', MESTOROJDL='пос. Ясная Поляна', VIDDOC='паспорт', SERDOC='45 09', NUMDOC='000001'");
        FileUtils.cleanDirectory(out);
        // In a one-candidate campaign the person key is the union U1 itself, and the candidate
        // data come from T_UNION.
        files = run("U1", "14", "OIK", persons("U1:148"));
        assertEquals(2, files.length);
        candidate = text(files[0]);
        assertTrue(candidate, candidate.contains("Кандидат на должность Губернатора Тульской области\n"));
        // Place of birth and document come from MESTOROJDL and the T_UNION document columns.
        assertTrue(candidate, candidate.contains("Место рождения\tпос. Ясная Поляна\nДокумент, удостоверяющий личность\tпаспорт, серия 45 09 номер 000001\n"));
    }
}
