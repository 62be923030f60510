package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * шаблон для построения отчетной формы с указанием полей для таблиц, списков и
 * отдельных полей
 */
public class ReportTemplate implements ReportInterface {

    /**
     * Skeleton for new reports. Every extract method returns an empty map, so a report built from
     * it fills no template tags until the marked blocks are implemented.
     */
    ResultSet result;
    Connection connection;
    String unionID;
    PreparedStatement preparedStatement;
    //выходной файл
    static String fileOutput = "Имя_выходного_файла";

    /**
     * Unlike RepSignList, no query runs here. Only the connection and union id are kept for the
     * extract methods.
     */
    public ReportTemplate(Connection connection, String unionID) {
	this.connection = connection;
	this.unionID = unionID;
    }

    @Override
    public String getFileOutput() {
	// fileOutput is static, so every instance shares one output name.
	return fileOutput;
    }

    @Override
    public String getName() {
	/*
	 * Реализовать заполнение поля, содержащегося в шапке шаблона, например,
	 * наименование кандидата в списке поддержки
	 */
	return "";
    }

    //массив с текстом в шаблоне
    @Override
    public TreeMap<String, String> extractText() throws Exception {
	// The keys are the tags themselves, angle brackets included, e.g. "<text1>", as RepSignList
	// uses them.
	TreeMap<String, String> arrayText = new TreeMap<String, String>();

	/*
	 * Реализовать заполнение массива с тегами полей шаблона (arrayText.put())
	 * Текст для тегов <text1> ... <textN> где N - количество тегов
	 */


	return arrayText;
    }

    //массив с названием ячеек для таблиц
    @Override
    public TreeMap<String, String> extractCells() throws Exception {
	TreeMap<String, String> arrayTableCell = new TreeMap<String, String>();

	/*
	 * Реализовать заполнение массива с тегами шапок таблиц (arrayTableCell.put())
	 * Текст для тегов <cell1> ... <cellN> где N - количество тегов
	 */

	return arrayTableCell;
    }

    //массив с данными для таблиц
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
	TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<String, ArrayList<ArrayList<String>>>();

	/*
	 * Реализовать заполнение массива с тегами данных таблиц (arrayTableRow.put())
	 */

	return arrayTableRow;
    }

    //массив с данными после таблиц
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {

	TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<String, ArrayList<PersonsList>>();

	/*
	 * Реализовать заполнение массива с тегами данных после таблиц (arraySubRow.put())
	 */

	return arraySubRow;

    }

    //массив с данными для списков
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
	TreeMap<String, ArrayList<PersonsList>> arrayList = new TreeMap<String, ArrayList<PersonsList>>();

	/*
	 * Реализовать заполнение массива с тегами данных списков (arrayList.put())
	 */

	return arrayList;

    }

    //массив с данными после списков
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
	TreeMap<String, ArrayList<PersonsList>> arraySubList = new TreeMap<String, ArrayList<PersonsList>>();

	/*
	 * Реализовать заполнение массива с тегами данных после списков (arraySubList.put())
	 */

	return arraySubList;
    }

    //массив с данными для листов таблиц
    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
	// RepSignList stores its sheets under "<tablist>", and each SignatoryList there holds one
	// region's rows.
	TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<String, ArrayList<SignatoryList>>();

	/*
	 * Реализовать заполнение массива с тегами данных листов таблиц (arrayTabList.put())
	 */

	return arrayTabList;
    }

    //массив с данными для шаблонизации сканов пописей
    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
	TreeMap<String, ArrayList<Machine>> arrayTableRow = new TreeMap<String, ArrayList<Machine>>();

	/*
	 * Реализовать заполнение массива с тегами данных сканов таблиц (arrayTableRow.put())
	 */
	return arrayTableRow;
    }
}
