/*
 * Holds one table sheet for the report: its rows of cells, the relative widths of its four columns
 * and the region name shown with it. The getter returns the live row list, so callers such as
 * RepSignList append rows to it directly.
 */
package reports;

import java.util.ArrayList;

/**
 * Данные для вставки в лист таблицы
 */
public class SignatoryList {

    private ArrayList<ArrayList<String>> dataListTables;
    private double[] tabWidths;
    private String nameRegion;

    /**
     * Starts with no rows, an empty region name and fixed width shares of 0.75, 8.5, 2.25 and
     * 14.75, one per column.
     */
    public SignatoryList() {
	dataListTables = new ArrayList<ArrayList<String>>();
	//долевое распределение ширины колонок
	tabWidths = new double[]{0.75, 8.5, 2.25, 14.75};	
	nameRegion = "";
    }

    public ArrayList<ArrayList<String>> getDataListTables() {
	return dataListTables;
    }

    public void setDataListTables(ArrayList<ArrayList<String>> dataListTables) {
	this.dataListTables = dataListTables;
    }

    public double[] getTabWidths() {
	return tabWidths;
    }

    public void setTabWidths(double[] tabWidths) {
	this.tabWidths = tabWidths;
    }

    public String getNameRegion() {
	return nameRegion;
    }

    public void setNameRegion(String nameRegion) {
	this.nameRegion = nameRegion;
    }
        
}
