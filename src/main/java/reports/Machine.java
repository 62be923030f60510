/*
 * Holds the data for one table block of a report: cell rows, field names, header texts, a list
 * named isUppercase, column widths and cell formats. It does no work of its own. Callers fill it
 * and read it back through the getters and setters, which store and return the same list and array
 * objects they are given rather than copies.
 */
package reports;

import java.util.ArrayList;

public class Machine {

    /** 
    * Двухмерная таблица данных 
    */
    private ArrayList<ArrayList<String>> dataTable = new ArrayList<ArrayList<String>>();
    
    /** 
    * Наименования полей 
    */
    private ArrayList<String> nameFields = new ArrayList<String>();
    
    /** 
    * Заголовок таблицы 
    */
    private ArrayList<String> header = new ArrayList<String>();
    
    /**
     * A list of strings, not booleans; what each entry means is up to the code that fills it.
     */
    private ArrayList<String> isUppercase = new ArrayList<String>();
    
    /** 
    * Ширина колонок в таблице 
    */
    private double[] tabWidths;
    
    /** 
    * Формат данных в ячейках 
    */
    private String[] typeField;

    public ArrayList<ArrayList<String>> getDataTable() {
        return dataTable;
    }

    /**
     * Replaces the whole table; a list obtained earlier from getDataTable is no longer the one
     * held here.
     */
    public void setDataTable(ArrayList<ArrayList<String>> dataTable) {
        this.dataTable = dataTable;
    }

    public ArrayList<String> getNameFields() {
        return nameFields;
    }

    public void setNameFields(ArrayList<String> nameFields) {
        this.nameFields = nameFields;
    }

    public ArrayList<String> getHeader() {
        return header;
    }

    public void setHeader(ArrayList<String> header) {
        this.header = header;
    }

    public ArrayList<String> getIsUppercase() {
        return isUppercase;
    }

    public void setIsUppercase(ArrayList<String> isUppercase) {
        this.isUppercase = isUppercase;
    }

    /**
     * Null until setTabWidths is called, unlike the list fields, which start as empty lists.
     */
    public double[] getTabWidths() {
        return tabWidths;
    }

    public void setTabWidths(double[] tabWidths) {
        this.tabWidths = tabWidths;
    }

    /**
     * Null until setTypeField is called; callers must set it before reading cell formats.
     */
    public String[] getTypeField() {
        return typeField;
    }

    public void setTypeField(String[] typeField) {
        this.typeField = typeField;
    }
}
