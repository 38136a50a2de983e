/*
 * Renders each FragmentProgresoEntidad as a row with a label of day, month name and year, the
 * stored date-and-time text, and the formatted weight, and deletes an entry after confirmation.
 * getView splits the date text on the spaced dash and on slashes and parses the middle field as
 * the month, so the text must have the form FragmentProgreso stores: day/month/year, spaced dash,
 * hours:minutes. A deletion removes the row from peso_estadisticas and from the shared list, then
 * calls updateProgreso when the context is MainActivity.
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

public class FragmentProgresoAdaptador extends BaseAdapter {

    private final Context context;
    /**
     * The same ArrayList FragmentProgreso filled, held by reference; removals here change it for
     * both.
     */
    private final ArrayList<FragmentProgresoEntidad> listItems;

    public FragmentProgresoAdaptador(Context context, ArrayList<FragmentProgresoEntidad> listItems) {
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
        FragmentProgresoEntidad item = (FragmentProgresoEntidad) getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View vista = inflater.inflate(R.layout.fragment_progreso_objetos_lista, null);



        TextView fecha1 = vista.findViewById(R.id.fragment_progreso_fecha1);
        TextView fecha2 = vista.findViewById(R.id.fragment_progreso_fecha2);
        TextView peso = vista.findViewById(R.id.fragment_progreso_peso);
        ImageView eliminarProgreso = vista.findViewById(R.id.fragment_progreso_deleteIcon);

        String parteFecha = item.getListaFecha();
        // Element 0 is the date part; splitting it on "/" gives day, month and year as text, and a
        // month written "03" parses to 3.
        String[] parteFecha2 = parteFecha.split(" - ");
        String fecha = parteFecha2[0];
        String[] fecha3 = fecha.split("/");

        // A non-numeric month throws NumberFormatException; a number outside 1 to 12 leaves mes
        // empty, so the label is day and year separated by two spaces.
        int numeroMes = Integer.parseInt(fecha3[1]);
        String mes = "";
        if(numeroMes==1)
        {
            mes = context.getResources().getString(R.string.enero);
        }
        else if (numeroMes==2)
        {
            mes = context.getResources().getString(R.string.febrero);
        }
        else if (numeroMes==3)
        {
            mes = context.getResources().getString(R.string.marzo);
        }
        else if (numeroMes==4)
        {
            mes = context.getResources().getString(R.string.abril);
        }
        else if (numeroMes==5)
        {
            mes = context.getResources().getString(R.string.mayo);
        }
        else if (numeroMes==6)
        {
            mes = context.getResources().getString(R.string.junio);
        }
        else if (numeroMes==7)
        {
            mes = context.getResources().getString(R.string.julio);
        }
        else if (numeroMes==8)
        {
            mes = context.getResources().getString(R.string.agosto);
        }
        else if (numeroMes==9)
        {
            mes = context.getResources().getString(R.string.septiembre);
        }
        else if (numeroMes==10)
        {
            mes = context.getResources().getString(R.string.octubre);
        }
        else if (numeroMes==11)
        {
            mes = context.getResources().getString(R.string.noviembre);
        }
        else if (numeroMes==12)
        {
            mes = context.getResources().getString(R.string.diciembre);
        }
        // Day and year keep their stored text, so a leading zero in the day stays, e.g. "03", a
        // space, the month name, a space, then the year.
        fecha = fecha3[0] + " " + mes + " " + fecha3[2];


        fecha1.setText(fecha);
        // The second text view shows the stored stamp unchanged, time included.
        fecha2.setText(item.getListaFecha());
        peso.setText(item.getListaPeso());

        eliminarProgreso.setOnClickListener(eliminar ->
        {
            AlertDialog.Builder alerta = new AlertDialog.Builder(eliminar.getContext());
            alerta.setTitle(R.string.fragment_progreso_borrar_titulo);
            alerta.setMessage(R.string.fragment_progreso_borrar_mensaje);
            alerta.setCancelable(false);
            alerta.setNegativeButton(R.string.fragment_progreso_borrar_opcion_cancelar,
                    (row2, value) ->
                    {});
            alerta.setPositiveButton(R.string.fragment_progreso_borrar_opcion_confirmar,
                    (row2, value) ->
            {
                // The inflated view serves only to supply the Context passed to AdminSQL.
                View cabeceraDialog = LayoutInflater.from(context).inflate(R.layout.fragment_progreso_objetos_lista, null);
                try (AdminSQL adminBorrarRegistro = new AdminSQL(cabeceraDialog.getContext(), "peso_estadisticas", null, 1)) {
                    SQLiteDatabase basedatos = adminBorrarRegistro.getWritableDatabase();
                    // Deletes by the row id carried in the entity, so only this entry is removed.
                    basedatos.execSQL("delete from peso_estadisticas where id=" + item.getListaDbID());
                    // position is the one captured when this row was built; after removal
                    // notifyDataSetChanged redraws the list and later entries move up by one.
                    listItems.remove(position);
                    notifyDataSetChanged();
                    // Runs only when the adapter was built with a MainActivity as its context;
                    // with any other context the list still updates but updateProgreso is not
                    // called.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).updateProgreso();
                    }
                }
            });
            alerta.show();
        });

        return vista;
    }
}
