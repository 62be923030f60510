package reports;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Общие функции отчетов
 */
public class Utils {

    //вид отчета: список (поля NAMEPRINT/PRPRINT) или заявление (поля NAMEPRINTZAYAV/PRPRINTZAYAV)
    public enum TypeReport { LIST, DECLARATION }

    //приставки числительных для "одномандатный", "двухмандатный" ...
    private static final String[] MANDATES = {"одно", "двух", "трех", "четырех", "пяти", "шести", "семи", "восьми", "девяти", "десяти"};

    /**
     * запрос "SELECT поле1, поле2, ..." + tail, поле в UPPER(), где его признак в upper равен "1"
     */
    public static String generateSelect(ArrayList<String> fields, ArrayList<String> upper, String tail) {
        StringBuilder select = new StringBuilder("SELECT ");
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) select.append(", ");
            // A null or short upper list leaves the remaining fields as they are. Tail is appended
            // directly, so it must start with a space: fields FAM, IMIA with upper "1" give
            // "SELECT UPPER(FAM), IMIA" + tail.
            if (upper != null && i < upper.size() && "1".equals(upper.get(i)))
                select.append("UPPER(").append(fields.get(i)).append(")");
            else
                select.append(fields.get(i));
        }
        return select.append(tail).toString();
    }

    //есть ли в тексте буква (подпись поля, а не знак препинания)
    public static boolean isAlphabet(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++)
            if (Character.isLetter(text.charAt(i))) return true;
        return false;
    }

    public static String firstUpperCase(String text) {
        // Null and empty text come back unchanged; otherwise only the first char is upper-cased,
        // in the default locale.
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * число строк текста в колонке Excel шириной columnWidth (1/256 символа), с учетом переводов строк
     */
    public static int calcRowHeight(String text, int columnWidth) {
        // At least one char per line, so widths under 256 cannot divide by zero. Width 2560 gives
        // 10 per line, and "abcdefghijkl\n" counts 2 + 1 = 3 lines.
        int perLine = Math.max(1, columnWidth / 256), lines = 0;
        if (text == null) return 1;
        // Limit -1 keeps trailing empty strings, so a final line break adds a line.
        for (String line : text.split("\n", -1))
            lines += Math.max(1, (line.length() + perLine - 1) / perLine);
        return Math.max(1, lines);
    }

    /**
     * число для документа: десятичная запятая;
     * groups - разделять тысячи пробелом (суммы, площади, количества),
     * money - всегда два знака после запятой (суммы в рублях), иначе без лишних нулей (доли, части)
     */
    public static String DecToStr(BigDecimal value, boolean groups, boolean money) {
        if (value == null) return "";
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator(' ');
        // Money: 1234.5 gives "1 234,50". Otherwise at most ten fraction digits and no trailing
        // zeros: 2.50 gives "2,5". Halves round up: 2.345 as money gives "2,35".
        DecimalFormat format = new DecimalFormat(money ? "#,##0.00" : "#,##0.##########", symbols);
        // Turning grouping off overrides the separators in the pattern.
        format.setGroupingUsed(groups);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    //срок в годах: "1 год", "2 года", "5 лет"
    public static String DateToStr(BigDecimal years) {
        if (years == null) return "";
        String word = "года";
        // Only whole values, 5.00 included, look at the last two digits of the absolute value: 21
        // год, 22 года, 12 лет, 111 лет, 0 лет. Fractions keep "года": 1.5 gives "1,5 года".
        if (years.stripTrailingZeros().scale() <= 0) {
            int n = years.abs().remainder(BigDecimal.valueOf(100)).intValue();
            if (n % 10 == 1 && n != 11) word = "год";
            else if (n % 10 < 2 || n % 10 > 4 || (n >= 12 && n <= 14)) word = "лет";
        }
        return DecToStr(years, false, false) + " " + word;
    }

    /**
     * наименование региональной группы по шаблону DOCPARAMNASTR.NAMETERRGROUPPROP
     * с тегами <numrg> (номер группы) и <namerg> (наименование группы)
     */
    public static String ParseTerrGroup(String pattern, String groupName, String groupNumber) {
        String name = groupName == null ? "" : groupName;
        String number = groupNumber == null ? "" : groupNumber;
        // All tag occurrences are replaced: the pattern "Региональная группа № <numrg> (<namerg>)"
        // with "1" and "Северная" gives "Региональная группа № 1 (Северная)".
        if (pattern == null || pattern.isEmpty())
            return "Региональная группа № " + number + " " + name;
        return pattern.replace("<numrg>", number).replace("<namerg>", name);
    }

    /**
     * "одномандатный"/"одномандатному"... по числу мандатов округа KOMISSOKRMAJ.KOLMANDAT (нет - один)
     */
    public static String getNumMandate(Connection connection, String IDVBR, String NUMOKR, ReportInterface.Padej padej) {
        int mandates = 1;
        try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT KOLMANDAT FROM KOMISSOKRMAJ WHERE IDVBR=? AND NUMOKR=?")) {
            preparedStatement.setString(1, IDVBR);
            preparedStatement.setString(2, NUMOKR);
            ResultSet result = preparedStatement.executeQuery();
            // No row, SQL NULL (read as 0) or a non-positive count keeps one mandate. An SQL error
            // is only logged and also gives one.
            if (result.next() && result.getInt("KOLMANDAT") > 0)
                mandates = result.getInt("KOLMANDAT");
        } catch (SQLException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Counts 1 to 10 take the word prefix, larger ones the digits, so 12 gives "12-мандатный".
        // Only DatEd gives the dative ending.
        String prefix = mandates <= MANDATES.length ? MANDATES[mandates - 1] : mandates + "-";
        return prefix + (padej == ReportInterface.Padej.DatEd ? "мандатному" : "мандатный");
    }

    /**
     * образование персоны из PERSONA_OBR: docOnly - только номер документа (NUMDOC),
     * иначе организация, год окончания, вид, серия, номер и дата документа по настройкам info
     */
    public static String generateEducation(Connection connection, String unionID, String idPersona, String shifr, boolean docOnly, InfobjectEducation info) {
        StringBuilder text = new StringBuilder();
        try (PreparedStatement preparedStatement = personRecords(connection, "NAMEORG, YEARENDOBR, VIDDOCOBR, SERDOCOBR, NUMDOCOBR, DATEDOCOBR, NUMDOC", "PERSONA_OBR", unionID, idPersona, shifr);
             ResultSet result = preparedStatement.executeQuery()) {
            while (result.next()) {
                StringBuilder record = new StringBuilder();
                // info is read even in docOnly mode, so it must be given whenever the person has
                // records.
                if (docOnly) {
                    addPart(record, info.getPrefixNumdoc(), result.getString("NUMDOC"));
                } else {
                    if (info.isPrintNameorg()) addPart(record, info.getPrefixNameorg(), result.getString("NAMEORG"));
                    if (info.isPrintYearendobr()) addPart(record, info.getPrefixYearendobr(), result.getString("YEARENDOBR"));
                    if (info.isPrintViddocobr()) addPart(record, info.getPrefixViddocobr(), result.getString("VIDDOCOBR"));
                    if (info.isPrintSerdocobr()) addPart(record, info.getPrefixSerdocobr(), result.getString("SERDOCOBR"));
                    if (info.isPrintNumdocobr()) addPart(record, info.getPrefixNumdocobr(), result.getString("NUMDOCOBR"));
                    if (info.isPrintDatedocobr() && result.getDate("DATEDOCOBR") != null)
                        addPart(record, info.getPrefixDatedocobr(), ReportInterface.RU_DATE.format(result.getDate("DATEDOCOBR")));
                }
                // Parts join by spaces and records by "; ": "МГУ окончил(а) в 1992; МГЮА
                // окончил(а) в 1996" when the year prefix is "окончил(а) в ". On an SQL error,
                // whatever text was read so far is returned.
                addRecord(text, record, "; ");
            }
        } catch (SQLException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return text.toString();
    }

    /**
     * судимости персоны из PERSONA_SUDIM: withText - текст судимости,
     * withRemoval - снята/погашена (TYPEOFF 1/2) с датой DATEOFF; записи через запятую
     */
    public static String generateCriminal(Connection connection, String unionID, String idPersona, String shifr, boolean withText, boolean withRemoval) {
        StringBuilder text = new StringBuilder();
        try (PreparedStatement preparedStatement = personRecords(connection, "TEXTSUDIM, DECODE(TYPEOFF, 1, 'снята', 2, 'погашена', '') TYPEOFF, DATEOFF", "PERSONA_SUDIM", unionID, idPersona, shifr);
             ResultSet result = preparedStatement.executeQuery()) {
            while (result.next()) {
                StringBuilder record = new StringBuilder();
                // A record reads like "ч. 1 ст. 158 УК РФ снята 01.05.2010". A TYPEOFF other than
                // 1 or 2 adds nothing.
                if (withText) addPart(record, "", result.getString("TEXTSUDIM"));
                if (withRemoval) {
                    addPart(record, "", result.getString("TYPEOFF"));
                    if (result.getDate("DATEOFF") != null)
                        addPart(record, "", ReportInterface.RU_DATE.format(result.getDate("DATEOFF")));
                }
                addRecord(text, record, ", ");
            }
        } catch (SQLException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return text.toString();
    }

    //запрос записей персоны объекта данных shifr в таблице table (PERSONA_OBR, PERSONA_SUDIM) по порядку NUMPP
    private static PreparedStatement personRecords(Connection connection, String fields, String table, String unionID, String idPersona, String shifr) throws SQLException {
        // Binds in WHERE order (person, union, object), not in argument order. The caller owns the
        // returned statement and must close it.
        PreparedStatement preparedStatement = connection.prepareStatement("SELECT " + fields + " FROM " + table + " WHERE IDPERSONA=? AND IDUNION=? AND SHIFROBJ=? ORDER BY NUMPP");
        preparedStatement.setString(1, idPersona);
        preparedStatement.setString(2, unionID);
        preparedStatement.setString(3, shifr);
        return preparedStatement;
    }

    //добавляет к тексту через пробел приставку и непустое значение
    private static void addPart(StringBuilder text, String prefix, String value) {
        // An absent value drops its prefix as well; the space goes only between parts.
        if (value == null || value.isEmpty()) return;
        if (text.length() > 0) text.append(" ");
        text.append(prefix == null ? "" : prefix).append(value);
    }

    //добавляет к тексту непустую запись через разделитель
    private static void addRecord(StringBuilder text, StringBuilder record, String separator) {
        // Empty records are skipped, so separators never double up.
        if (record.length() == 0) return;
        if (text.length() > 0) text.append(separator);
        text.append(record);
    }

    /**
     * хранится ли скан документа вида kind персоны id объекта данных shifr
     * (ofProxy - id это T_DOVERUPOL.ID доверенного лица или уполномоченного, shifr его T_DOVERUPOL.SHIFR)
     */
    public static boolean isAttached(Connection connection, String id, String shifr, String kind, boolean ofProxy) {
        try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT COUNT(*) FROM DOCSCAN WHERE IDOWNER=? AND SHIFROBJ=? AND VIDDOCSCAN=?")) {
            preparedStatement.setString(1, id);
            preparedStatement.setString(2, shifr);
            preparedStatement.setString(3, kind);
            ResultSet result = preparedStatement.executeQuery();
            return result.next() && result.getInt(1) > 0;
        } catch (SQLException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    //закрывает запрос вместе с его выборкой (null - нечего закрывать)
    public static void close(Statement statement) {
        try {
            // Errors are logged, not thrown, so a finally block calling this does not replace the
            // exception already in flight.
            if (statement != null)
                statement.close();
        } catch (SQLException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
