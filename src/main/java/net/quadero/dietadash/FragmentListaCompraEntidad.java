/*
 * Immutable holder for one shopping list as shown on screen: its row id in lista_principal, the
 * number of items counted in lista_compra, its title and its creation date text.
 */
package net.quadero.dietadash;

public class FragmentListaCompraEntidad {
    private final int dbIDLista;
    private final int elementosLista;
    private final String tituloLista;
    private final String fechaLista;

    public FragmentListaCompraEntidad (int dbIDLista, int elementos, String tituloLista, String fechaLista) {
        this.dbIDLista = dbIDLista;
        this.elementosLista = elementos;
        this.tituloLista = tituloLista;
        this.fechaLista = fechaLista;
    }

    public int getDBID() {
        return dbIDLista;
    }

    public int getElementos() {
        return elementosLista;
    }

    public String getTitulo() {
        return tituloLista;
    }

    public String getFecha() {return fechaLista;}
}
