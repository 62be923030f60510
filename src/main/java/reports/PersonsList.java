/*
 * Groups the data for one section of a list report: a flat list of strings, rows of table cells,
 * and five caption strings. RepAttachMajList uses one instance per electoral district. It puts the
 * district heading in nameIO, the subject name in subject and one row of cells per candidate in
 * dataTableRow.
 */
package reports;

import java.util.ArrayList;

public class PersonsList {

    private ArrayList<String> dataLists = new ArrayList<String>();
    private ArrayList<ArrayList<String>> dataTableRow = new ArrayList<ArrayList<String>>();
    /**
     * Captions start as empty strings, not null, so a section with unset captions can still be
     * printed or joined.
     */
    private String numRG = "", terrRG = "", nameRO = "", nameIO = "", subject = "";

    public ArrayList<String> getDataLists() {
        return dataLists;
    }

    public void setDataLists(ArrayList<String> dataLists) {
        this.dataLists = dataLists;
    }

    /**
     * Returns the live list; callers append rows to it directly instead of building a list and
     * calling the setter.
     */
    public ArrayList<ArrayList<String>> getDataTableRow() {
        return dataTableRow;
    }

    public void setDataTableRow(ArrayList<ArrayList<String>> dataTableRow) {
        this.dataTableRow = dataTableRow;
    }

    public String getNumRG() {
        return numRG;
    }

    public void setNumRG(String numRG) {
        this.numRG = numRG;
    }

    public String getTerrRG() {
        return terrRG;
    }

    public void setTerrRG(String terrRG) {
        this.terrRG = terrRG;
    }

    public String getNameRO() {
        return nameRO;
    }

    public void setNameRO(String nameRO) {
        this.nameRO = nameRO;
    }

    public String getNameIO() {
        return nameIO;
    }

    public void setNameIO(String nameIO) {
        this.nameIO = nameIO;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
