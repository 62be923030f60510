/*
 * Contract a report form implements so ListsForImportReport can fill template tags. Each extract
 * method returns a tag-sorted map for one kind of content: plain text, cells, row tables, person
 * lists, signatory lists or machines. Alongside these it exposes the output file and form name,
 * plus shared Russian date helpers.
 */
package reports;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Отчетная форма: данные для тегов шаблона, которые заполняет ListsForImportReport
 */
public interface ReportInterface {

    //месяцы в родительном падеже для дат вида "января 2024"
    String[] RU_MONTHS = {"января", "февраля", "марта", "апреля", "мая", "июня",
        "июля", "августа", "сентября", "октября", "ноября", "декабря"};
    /**
     * Interface fields are implicitly static and final, so every implementation shares these
     * single formatter instances.
     */
    DateFormatSymbols RU_SYMBOLS = new DateFormatSymbols(new Locale("ru"));
    /**
     * Formats as two-digit day, two-digit month and four-digit year separated by dots.
     */
    SimpleDateFormat RU_DATE = new SimpleDateFormat("dd.MM.yyyy");

    //падеж: именительный, дательный единственного числа
    enum Padej { Imen, DatEd }

    String getFileOutput();

    String getName();

    TreeMap<String, String> extractText() throws Exception;

    TreeMap<String, String> extractCells() throws Exception;

    /**
     * Each row is a list of cell strings, filled into the table marked by the key.
     */
    TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception;

    TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception;

    TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception;

    TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception;

    TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception;

    TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception;
}
