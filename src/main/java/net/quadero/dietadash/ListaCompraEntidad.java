/*
 * Holds one shopping item as read from or written to lista_compra: its row id, its tick status (1
 * means ticked, as the adapter reads it) and its name. None of these change after construction.
 */
package net.quadero.dietadash;

public class ListaCompraEntidad {
    private final int dbID;
    private final int statusCheck;
    private final String nombreElemento;

    public ListaCompraEntidad(int dbID, int statusCheck, String nombreElemento){
        this.dbID = dbID;
        this.statusCheck = statusCheck;
        this.nombreElemento = nombreElemento;
    }

    public int getIDDB(){
        return dbID;
    }

    public int getStatusCheck(){
        return statusCheck;
    }

    public String getNombreElemento(){
        return nombreElemento;
    }
}
