/*
 * Turns the shared ArrayList of ListaCompraEntidad into checkbox rows and writes each user action
 * straight to the lista_compra table. Ticking updates comp_check and replaces the entity in the
 * list. Deleting, after a confirmation dialog, removes the row and the list entry, then
 * notifyDataSetChanged redraws. The list instance comes from the caller, so the activity that
 * created it sees every change.
 */
package net.quadero.dietadash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.ArrayList;

public class ListaCompraAdaptador extends BaseAdapter {

    private final ArrayList<ListaCompraEntidad> listItems;

    private final Context context;

    public ListaCompraAdaptador(Context context, ArrayList<ListaCompraEntidad> listItems){
        this.context = context;
        this.listItems = listItems;
    }

    @Override
    public int getCount(){
        return listItems.size();
    }

    @Override
    public Object getItem(int i){
        return listItems.get(i);
    }

    @Override
    public long getItemId(int i){
        // Every item reports id 0. Rows are told apart by the entity's database id, not by this
        // value.
        return 0;
    }

    @Override
    public View getView(int i, View vi, ViewGroup parent){
        ListaCompraEntidad item = (ListaCompraEntidad) getItem(i);
        // A fresh row is inflated on every call and the recycled view is ignored. Checkboxes
        // therefore start unticked, and only status 1 needs to set them.
        View v = LayoutInflater.from(context).inflate(R.layout.lista_compra_objetos, null);
        CheckBox checkBox = v.findViewById(R.id.lista_compra_check);
        ImageView del = v.findViewById(R.id.lista_compra_del);

        // Cargamos la funcionalidad.

        checkBox.setText(item.getNombreElemento());

        if(item.getStatusCheck() == 1){
            checkBox.setChecked(true);
        }

        checkBox.setOnClickListener((v1)->{

            try(AdminSQL admin = new AdminSQL(v1.getContext(), "lista_compra", null, 1)) {
                SQLiteDatabase bd = admin.getWritableDatabase();

                // The checkbox has already toggled when the click arrives, so isChecked gives the
                // new state: ticked writes 1, unticked writes 0.
                if(checkBox.isChecked()) {
                    bd.execSQL("update lista_compra set comp_check=1 where id=" + item.getIDDB());
                }else{
                    bd.execSQL("update lista_compra set comp_check=0 where id=" + item.getIDDB());
                }
                // The list keeps the saved status, so rows built again show it.
                listItems.set(i, new ListaCompraEntidad(item.getIDDB(), checkBox.isChecked() ? 1 : 0, item.getNombreElemento()));

            }

        });

        del.setOnClickListener((v2)->{

            AlertDialog.Builder builder = new AlertDialog.Builder(v2.getContext());
            builder.setTitle(builder.getContext().getResources().getString(R.string.lista_compra_eliminar_registro_titulo));
            builder.setMessage(builder.getContext().getResources().getString(R.string.lista_compra_eliminar_registro_contenido));
            builder.setCancelable(false);
            builder.setNegativeButton(builder.getContext().getResources().getString(R.string.lista_compra_eliminar_registro_no), (DialogInterface dialog, int seleccion) -> {
                // Nada.
            });
            // Only the confirm button deletes. The row goes from the table and from the shared
            // list, and notifyDataSetChanged rebuilds the remaining rows.
            builder.setPositiveButton(builder.getContext().getResources().getString(R.string.lista_compra_eliminar_registro_si), (DialogInterface dialog, int seleccion) -> {

                try(AdminSQL admin = new AdminSQL(v2.getContext(), "lista_compra", null, 1)) {
                    SQLiteDatabase bd = admin.getWritableDatabase();
                    bd.execSQL("delete from lista_compra where id=" + item.getIDDB());
                    listItems.remove(i);
                    notifyDataSetChanged();
                }

            });
            builder.show();

        });

        return v;
    }
}
