/*
 * Immutable record of one weight entry for the list: the stored date text, the weight already
 * formatted for display with its "Kg" suffix, and the row id used to delete it.
 */
package net.quadero.dietadash;

public class FragmentProgresoEntidad {

    private final String listaFecha;
    private final String listaPeso;
    private final int listaDbID;

    public FragmentProgresoEntidad (String listaFecha, String listaPeso, int listaDbID) {
        this.listaFecha = listaFecha;
        this.listaPeso = listaPeso;
        this.listaDbID = listaDbID;
    }

    public String getListaFecha () { return  listaFecha; }
    public String getListaPeso () { return  listaPeso; }
    public int getListaDbID () { return listaDbID; }


}
