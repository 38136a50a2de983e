/*
 * Turns each FragmentListaCompraEntidad into a row showing its title, its item count followed by a
 * localized word, and its date, and lets the user delete a list from that row. Deleting asks for
 * confirmation, removes the list from lista_principal and its items from lista_compra, then drops
 * the entry from the ArrayList and refreshes the view. That ArrayList is the one
 * FragmentListaCompra filled and reads by index in its click handler, so both see the same
 * removals.
 */
package net.quadero.dietadash;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentListaCompraAdaptador extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied: removals here also change what FragmentListaCompra's item
     * click handler looks up.
     */
    private final ArrayList<FragmentListaCompraEntidad> listItems;

    public FragmentListaCompraAdaptador (Context context, ArrayList<FragmentListaCompraEntidad> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position is the adapter position, which excludes the ListView header, so it indexes
        // listItems directly.
        FragmentListaCompraEntidad elemento = (FragmentListaCompraEntidad) getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View vista = inflater.inflate(R.layout.fragment_listacompra_objetos, null);
        TextView tituloLista = vista.findViewById(R.id.fragment_listacompra_objetos_titulo);
        TextView cantidadElementos = vista.findViewById(R.id.fragment_listacompra_objetos_elementos);
        TextView fechaLista = vista.findViewById(R.id.fragment_listacompra_objetos_fecha);
        ImageView eliminarLista = vista.findViewById(R.id.fragment_listacompra_objetos_del);
        tituloLista.setText(elemento.getTitulo());
        // For example 3 items gives "3 " followed by the fragment_lista_compra_elementos string.
        cantidadElementos.setText(elemento.getElementos() + " " + vista.getResources().getString(R.string.fragment_lista_compra_elementos));
        fechaLista.setText(elemento.getFecha());
        eliminarLista.setOnClickListener(eliminar ->
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(eliminar.getContext());
            alert.setTitle(alert.getContext().getResources().getString(R.string.fragment_lista_compra_eliminar_titulo));
            alert.setMessage(alert.getContext().getResources().getString(R.string.fragment_lista_compra_eliminar_contenido));
            // Not cancelable, so the dialog closes only through one of its two buttons; the
            // negative button's handler does nothing.
            alert.setCancelable(false);
            alert.setNegativeButton(alert.getContext().getResources().getString(R.string.fragment_lista_compra_eliminar_no),
                    (row2, value) ->
                            {});
            alert.setPositiveButton(alert.getContext().getResources().getString(R.string.fragment_lista_compra_eliminar_si),
                    (row2, value) ->
            {
                // The two tables are in separate database files, each opened through its own
                // AdminSQL; item rows in lista_compra point to their list through id_principal.
                AdminSQL admin1 = new AdminSQL(alert.getContext(), "lista_principal", null, 1);
                AdminSQL admin2 = new AdminSQL(alert.getContext(), "lista_compra", null, 1);
                SQLiteDatabase bd1 = admin1.getWritableDatabase();
                SQLiteDatabase bd2 = admin2.getWritableDatabase();
                bd1.execSQL("delete from lista_principal where id="+elemento.getDBID());
                bd2.execSQL("delete from lista_compra where id_principal="+elemento.getDBID());
                bd1.close();
                bd2.close();
                // position is the one captured when this row was built; after removal
                // notifyDataSetChanged redraws the rows and later entries move up by one.
                listItems.remove(position);
                notifyDataSetChanged();
            });
            alert.show();
        });

        return vista;
    }
}
