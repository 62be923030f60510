/*
 * Loads, for one election (IDVBR) and one object code (SHIFROBJ), how each education-related
 * person field is printed: whether it appears and which label goes before it. The constructor runs
 * a single query against INFOBJECT_TXT and picks the label and flag columns by report type. It
 * matches each returned field name to one pair of fields, and the getters only read what the
 * constructor stored. A field with no matching row keeps false and null. SQL errors are logged
 * rather than thrown, so an instance may be partly or wholly unset.
 */
package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InfobjectEducation {

    /**
     * Print flags stay false until a row with the matching PERSONA_OBR field name sets them.
     */
    private boolean printNameorg;
    private boolean printYearendobr;
    private boolean printViddocobr;
    private boolean printSerdocobr;
    private boolean printNumdocobr;
    private boolean printDatedocobr;
    private boolean printNumdoc;

    /**
     * Label texts stay null when no matching row exists, except prefixNameorg, which is set to an
     * empty string whenever its row is found.
     */
    private String prefixNameorg;
    private String prefixYearendobr;
    private String prefixViddocobr;
    private String prefixSerdocobr;
    private String prefixNumdocobr;
    private String prefixDatedocobr;
    private String prefixNumdoc;

    public boolean isPrintNameorg() {
        return printNameorg;
    }

    public boolean isPrintYearendobr() {
        return printYearendobr;
    }

    public boolean isPrintViddocobr() {
        return printViddocobr;
    }

    public boolean isPrintSerdocobr() {
        return printSerdocobr;
    }

    public boolean isPrintNumdocobr() {
        return printNumdocobr;
    }

    public boolean isPrintDatedocobr() {
        return printDatedocobr;
    }

    public boolean isPrintNumdoc() {
        return printNumdoc;
    }

    public String getPrefixNameorg() {
        return prefixNameorg;
    }

    public String getPrefixYearendobr() {
        return prefixYearendobr;
    }

    public String getPrefixViddocobr() {
        return prefixViddocobr;
    }

    public String getPrefixSerdocobr() {
        return prefixSerdocobr;
    }

    public String getPrefixNumdocobr() {
        return prefixNumdocobr;
    }

    public String getPrefixDatedocobr() {
        return prefixDatedocobr;
    }

    public String getPrefixNumdoc() {
        return prefixNumdoc;
    }

    /**
     * Runs the query once and fills the fields row by row; the getters return these values and
     * never query again.
     */
    public InfobjectEducation(Connection connection, String IDVBR, String SHIFROBJ, Utils.TypeReport typeReport) {
        PreparedStatement preparedStatement = null;
        ResultSet result;
        String select = "";
        switch (typeReport) {
            case LIST:
                select = "SELECT NAMEFIELDDB, NAMEPRINT, PRPRINT ";
                break;
            case DECLARATION:
                // For DECLARATION the ZAYAV columns are aliased to NAMEPRINT and PRPRINT, so the
                // row-reading code below uses the same column names for both report types.
                select = "SELECT NAMEFIELDDB NAMEFIELDDB, NAMEPRINTZAYAV NAMEPRINT, PRPRINTZAYAV PRPRINT ";
                break;
        }
        select += "FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND NAMEFIELDDB LIKE 'PERSONA_OBR%'";
        try {
            // The LIKE filter only narrows the rows to the PERSONA_OBR group; the exact field
            // names are matched one by one in the loop.
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, IDVBR);
            preparedStatement.setString(2, SHIFROBJ);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                // Rows with a null or empty field name carry nothing to match and are skipped.
                if (result.getString("NAMEFIELDDB") == null || "".equals(result.getString("NAMEFIELDDB"))) {
                    continue;
                }
                // The organisation name always gets an empty label, whatever NAMEPRINT holds, so
                // it prints without a prefix.
                if ("PERSONA_OBR.NAMEORG".equals(result.getString("NAMEFIELDDB"))) {
                    prefixNameorg = "";
                    // By JDBC rules getBoolean returns false when PRPRINT is SQL NULL, so a
                    // missing flag means "do not print".
                    printNameorg = result.getBoolean("PRPRINT");
                } else {
                    if ("PERSONA_OBR.YEARENDOBR".equals(result.getString("NAMEFIELDDB"))) {
                        prefixYearendobr = result.getString("NAMEPRINT");
                        printYearendobr = result.getBoolean("PRPRINT");
                    } else {
                        if ("PERSONA_OBR.VIDDOCOBR".equals(result.getString("NAMEFIELDDB"))) {
                            prefixViddocobr = result.getString("NAMEPRINT");
                            printViddocobr = result.getBoolean("PRPRINT");
                        } else {
                            if ("PERSONA_OBR.SERDOCOBR".equals(result.getString("NAMEFIELDDB"))) {
                                prefixSerdocobr = result.getString("NAMEPRINT");
                                printSerdocobr = result.getBoolean("PRPRINT");
                            } else {
                                if ("PERSONA_OBR.NUMDOCOBR".equals(result.getString("NAMEFIELDDB"))) {
                                    prefixNumdocobr = result.getString("NAMEPRINT");
                                    printNumdocobr = result.getBoolean("PRPRINT");
                                } else {
                                    if ("PERSONA_OBR.DATEDOCOBR".equals(result.getString("NAMEFIELDDB"))) {
                                        prefixDatedocobr = result.getString("NAMEPRINT");
                                        printDatedocobr = result.getBoolean("PRPRINT");
                                    } else {
                                        // Names outside these seven are ignored; if one name
                                        // appears in several rows, the last row read wins.
                                        if ("PERSONA_OBR.NUMDOC".equals(result.getString("NAMEFIELDDB"))) {
                                            prefixNumdoc = result.getString("NAMEPRINT");
                                            printNumdoc = result.getBoolean("PRPRINT");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            // Only logged: the caller gets an object holding whatever was set before the failure.
            Logger.getLogger(InfobjectEducation.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closing the statement also closes its result set under JDBC rules.
            Utils.close(preparedStatement);
        }
    }
}
