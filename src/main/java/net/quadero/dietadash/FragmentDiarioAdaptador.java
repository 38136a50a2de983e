/*
 * Feeds a list of diary entries to an Android list view, building one row per entry that shows its
 * title, a readable day–month–year date and the raw stored date text. The count and items come
 * straight from the list passed to the constructor. getView parses each entry's date text,
 * expecting "day/month/year - time", and swaps the month number for a localized month name taken
 * from string resources.
 */
package net.quadero.dietadash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentDiarioAdaptador extends BaseAdapter {

    private final Context context;
    private final ArrayList<FragmentDiarioEntidad> listItems;

    public FragmentDiarioAdaptador(Context context, ArrayList<FragmentDiarioEntidad> listItems) {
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
        // Every row reports id 0, so callers must work from the position, not the id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FragmentDiarioEntidad items = (FragmentDiarioEntidad) getItem(position);
        // A fresh row is inflated on every call, and the recycled convertView is ignored, so no
        // row view is ever reused.
        convertView =  LayoutInflater.from(context).inflate(R.layout.fragment_diario_objetos_lista, null);

        TextView titulo = convertView.findViewById(R.id.fragment_diarioPersonal_objetosListo_titulo);
        TextView textFecha1 = convertView.findViewById(R.id.fragment_diarioPersonal_objetosListo_fecha1);
        TextView textFecha2 = convertView.findViewById(R.id.fragment_diarioPersonal_objetosListo_fecha2);

        //Obtenemos la fecha y la formateamos a la vista
        String fechaRegistro = items.getFechaRegistro();
        // Keeps only the text before the first " - ", so "day/month/year - time" becomes
        // "day/month/year"; with no " - ", the whole string is kept.
        String fechaSinHora = fechaRegistro.split(" - ")[0]; //misma fecha sin hora
        // At least three parts are needed: with fewer slashes, fecha[1] or fecha[2] throws
        // ArrayIndexOutOfBoundsException.
        String[] fecha = fechaSinHora.split("/"); //0 = dia, 1 = mes, 2 = año

        String mes = "";

        // A non-numeric month throws NumberFormatException; a number outside 1 to 12 matches no
        // branch below and leaves mes empty.
        int monthInt = Integer.parseInt(fecha[1]);

        if(monthInt == 1) mes = context.getResources().getString(R.string.enero);
        else if(monthInt == 2) mes = context.getResources().getString(R.string.febrero);
        else if(monthInt == 3) mes = context.getResources().getString(R.string.marzo);
        else if(monthInt == 4) mes = context.getResources().getString(R.string.abril);
        else if(monthInt == 5) mes = context.getResources().getString(R.string.mayo);
        else if(monthInt == 6) mes = context.getResources().getString(R.string.junio);
        else if(monthInt == 7) mes = context.getResources().getString(R.string.julio);
        else if(monthInt == 8) mes = context.getResources().getString(R.string.agosto);
        else if(monthInt == 9) mes = context.getResources().getString(R.string.septiembre);
        else if(monthInt == 10) mes = context.getResources().getString(R.string.octubre);
        else if(monthInt == 11) mes = context.getResources().getString(R.string.noviembre);
        else if(monthInt == 12) mes = context.getResources().getString(R.string.diciembre);

        // For the parts D, 3 and Y this gives "D", then the marzo string, then "Y", with spaces
        // between them.
        String fechaFinal = fecha[0] + " " + mes + " " + fecha[2];

        titulo.setText(items.getTituloRegistro());
        textFecha1.setText(fechaFinal);
        textFecha2.setText(items.getFechaRegistro());

        return convertView;
    }
}
