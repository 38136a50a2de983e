/*
 * Immutable holder for one diary entry: its database id, its title, and the stored date text that
 * FragmentDiarioAdaptador splits into day, month and year.
 */
package net.quadero.dietadash;

public class FragmentDiarioEntidad {

    private final int dbID;
    private final String tituloRegistro;
    private final String fechaRegistro;

    public FragmentDiarioEntidad(int dbID, String tituloRegistro, String fechaRegistro) {
        this.dbID = dbID;
        this.tituloRegistro = tituloRegistro;
        this.fechaRegistro = fechaRegistro;
    }

    public int getdbID() {
        return dbID;
    }
    public String getTituloRegistro() {
        return tituloRegistro;
    }
    public String getFechaRegistro() {
        return fechaRegistro;
    }
}
