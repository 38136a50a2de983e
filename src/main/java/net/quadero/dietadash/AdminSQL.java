package net.quadero.dietadash;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each database file gets all six tables from onCreate, which runs only when the file named by
 * the caller does not exist yet.
 */
public class AdminSQL extends SQLiteOpenHelper {
    public AdminSQL(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table peso_estadisticas(id integer primary key autoincrement not null, fecha varchar(18), peso varchar(11))");
        sqLiteDatabase.execSQL("create table mi_diario(id integer primary key autoincrement not null, titulo text,fecha varchar(18), contenido longtext)");
        sqLiteDatabase.execSQL("create table lista_principal(id integer primary key autoincrement not null, titulo text, fecha text)");
        sqLiteDatabase.execSQL("create table lista_compra(id integer primary key autoincrement not null, id_principal integer not null , nombre_check text, comp_check integer not null)");
        // Items in lista_compra point to their list through id_principal, so this index serves
        // lookups of one list's items.
        sqLiteDatabase.execSQL("create index id_principal on lista_compra (id_principal)");
        sqLiteDatabase.execSQL("create table dias_menus_dietas (id integer primary key autoincrement not null,id_fase_dieta integer,desayuno_editado text,desayuno_id_lista integer,media_manana_editado text,media_manana_id_lista integer,comida_editado text,comida_id_lista integer,merienda_editado text,merienda_id_lista integet,cena_editado text,cena_id_lista integer,dia_finalizado integer)");
        sqLiteDatabase.execSQL("create table comidas(id integer primary key autoincrement not null, fecha text)");
    }

    /**
     * Raising the version changes nothing; existing tables stay as they are and onCreate is not
     * run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
