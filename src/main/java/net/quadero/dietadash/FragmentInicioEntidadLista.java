/*
 * Immutable row model for the list of diet days: the day's database id, whether that day is
 * finished, and whether it is the current day, read when each row is drawn.
 */
package net.quadero.dietadash;

public class FragmentInicioEntidadLista {

    private final int dbDiaID;
    private final boolean diaCompletado;
    private final boolean diaActual;

    public FragmentInicioEntidadLista(int dbDiaID, boolean diaCompletado, boolean diaActual) {
        this.dbDiaID = dbDiaID;
        this.diaCompletado = diaCompletado;
        this.diaActual = diaActual;
    }

    public int getDbDiaID() {
        return dbDiaID;
    }
    public boolean getDiaCompletado() {
        return diaCompletado;
    }
    public boolean getDiaActual() {
        return diaActual;
    }
}
