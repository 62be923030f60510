/*
 * Command-line entry that turns positional arguments into a person list and a JDBC connection,
 * then hands them to ListsForImportReport. Its boolean result becomes exit code 0 or 1, and too
 * few arguments give exit 2. run can be called directly without ending the process.
 */
package kdsys;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import reports.ListsForImportReport;

/**
 * Запуск генератора отчетов вместо программы-хозяина:
 * RunReport jdbcUrl unionID reportCode outPath commission appPath Templates|TemplatesPreview view [ID:SHIFR ...]
 */
public class RunReport {

    public static void main(String[] args) throws Exception {
        if (args.length < 8) {
            System.err.println("usage: RunReport jdbcUrl unionID reportCode outPath commission appPath Templates|TemplatesPreview view(true|false) [ID:SHIFR ...]");
            System.exit(2);
        }
        System.exit(run(args) ? 0 : 1);
    }

    //открывает БД, собирает список персон и вызывает генератор
    public static boolean run(String[] args) throws Exception {
        ArrayList<RptArrObj> persons = new ArrayList<>();
        // Arguments from index 8 are persons. The split limit of 2 keeps later colons in the
        // shifr: "12:AB:C" gives id "12" and shifr "AB:C", while "12" gives shifr "".
        for (int i = 8; i < args.length; i++) {
            String[] person = args[i].split(":", 2);
            persons.add(new RptArrObj(person[0], person.length > 1 ? person[1] : ""));
        }
        Connection connection = null;
        try {
            // On failure the connection stays null and is still passed to the generator.
            connection = DriverManager.getConnection(args[0]);
        } catch (SQLException ex) {
            //нет соединения: генератор сам сообщит об этом
            Logger.getLogger(RunReport.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // Constructor order differs from command-line order: view (args[7]) comes before
            // outPath. parseBoolean yields true only for "true" in any case.
            return new ListsForImportReport(connection, args[1], args[2], persons, Boolean.parseBoolean(args[7]),
                    args[3], args[4], args[5], args[6]).Run();
        } finally {
            // Runs even when Run throws, so the connection is always released.
            if (connection != null) {
                connection.close();
            }
        }
    }
}
