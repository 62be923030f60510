package kdsys;

/**
 * Ссылка на персону из программы-хозяина: ID записи и шифр объекта данных (T_<шифр>)
 */
public class RptArrObj {
    public String sId, sShifr;

    public RptArrObj(String sId, String sShifr) {
        this.sId = sId;
        this.sShifr = sShifr;
    }
}
