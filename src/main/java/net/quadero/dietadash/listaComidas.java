/*
 * Maps a day number from 1 to 25 to the string resource ids of the five meals in that day's menu.
 * Each of the five public arrays holds 26 ints: index 0 is a placeholder 0 and index d holds the
 * resource for day d, so callers index directly with the day number. The same index across all
 * five arrays gives one day's full menu, so adding or removing a day means changing all five
 * together. The arrays are instance fields, so each new listaComidas builds its own copies.
 */
package net.quadero.dietadash;

/**
 * Holds only public array fields and no methods, so callers read the meal they need with something
 * like getString(new listaComidas().dietaCena[day]).
 */
public class listaComidas {
    /**
     * Resource ids of the desayuno text for each day. For example, dietaDesayuno[3] gives
     * R.string.dieta_dash_menus_dia_3_desayuno. Index 0 holds 0, which is not a valid resource id,
     * so passing it to getString throws Resources.NotFoundException.
     */
    public int[] dietaDesayuno = {
            //Posicion 0 vacia para que el indice coincida con el numero de dia
            0,
            //Listado de las comidas del desayuno uno por uno
            R.string.dieta_dash_menus_dia_1_desayuno,
            R.string.dieta_dash_menus_dia_2_desayuno,
            R.string.dieta_dash_menus_dia_3_desayuno,
            R.string.dieta_dash_menus_dia_4_desayuno,
            R.string.dieta_dash_menus_dia_5_desayuno,
            R.string.dieta_dash_menus_dia_6_desayuno,
            R.string.dieta_dash_menus_dia_7_desayuno,
            R.string.dieta_dash_menus_dia_8_desayuno,
            R.string.dieta_dash_menus_dia_9_desayuno,
            R.string.dieta_dash_menus_dia_10_desayuno,
            R.string.dieta_dash_menus_dia_11_desayuno,
            R.string.dieta_dash_menus_dia_12_desayuno,
            R.string.dieta_dash_menus_dia_13_desayuno,
            R.string.dieta_dash_menus_dia_14_desayuno,
            R.string.dieta_dash_menus_dia_15_desayuno,
            R.string.dieta_dash_menus_dia_16_desayuno,
            R.string.dieta_dash_menus_dia_17_desayuno,
            R.string.dieta_dash_menus_dia_18_desayuno,
            R.string.dieta_dash_menus_dia_19_desayuno,
            R.string.dieta_dash_menus_dia_20_desayuno,
            R.string.dieta_dash_menus_dia_21_desayuno,
            R.string.dieta_dash_menus_dia_22_desayuno,
            R.string.dieta_dash_menus_dia_23_desayuno,
            R.string.dieta_dash_menus_dia_24_desayuno,
            R.string.dieta_dash_menus_dia_25_desayuno
    };

    /**
     * Resource ids of the media manana text for each day, in the same order as dietaDesayuno. For
     * example, dietaMediaManana[25] gives R.string.dieta_dash_menus_dia_25_media_manana. Day 26 or
     * above throws ArrayIndexOutOfBoundsException, because the last valid index is 25.
     */
    public int[] dietaMediaManana = {
            //Posicion 0 vacia para que el indice coincida con el numero de dia
            0,
            //Listado de las comidas de la media mañana uno por uno
            R.string.dieta_dash_menus_dia_1_media_manana,
            R.string.dieta_dash_menus_dia_2_media_manana,
            R.string.dieta_dash_menus_dia_3_media_manana,
            R.string.dieta_dash_menus_dia_4_media_manana,
            R.string.dieta_dash_menus_dia_5_media_manana,
            R.string.dieta_dash_menus_dia_6_media_manana,
            R.string.dieta_dash_menus_dia_7_media_manana,
            R.string.dieta_dash_menus_dia_8_media_manana,
            R.string.dieta_dash_menus_dia_9_media_manana,
            R.string.dieta_dash_menus_dia_10_media_manana,
            R.string.dieta_dash_menus_dia_11_media_manana,
            R.string.dieta_dash_menus_dia_12_media_manana,
            R.string.dieta_dash_menus_dia_13_media_manana,
            R.string.dieta_dash_menus_dia_14_media_manana,
            R.string.dieta_dash_menus_dia_15_media_manana,
            R.string.dieta_dash_menus_dia_16_media_manana,
            R.string.dieta_dash_menus_dia_17_media_manana,
            R.string.dieta_dash_menus_dia_18_media_manana,
            R.string.dieta_dash_menus_dia_19_media_manana,
            R.string.dieta_dash_menus_dia_20_media_manana,
            R.string.dieta_dash_menus_dia_21_media_manana,
            R.string.dieta_dash_menus_dia_22_media_manana,
            R.string.dieta_dash_menus_dia_23_media_manana,
            R.string.dieta_dash_menus_dia_24_media_manana,
            R.string.dieta_dash_menus_dia_25_media_manana
    };

    /**
     * Resource ids of the comida text for each day, aligned with the other four arrays. For
     * example, dietaComida[10] gives R.string.dieta_dash_menus_dia_10_comida. A negative day
     * throws ArrayIndexOutOfBoundsException, and day 0 returns the placeholder 0 instead of a
     * menu.
     */
    public int[] dietaComida = {
            //Posicion 0 vacia para que el indice coincida con el numero de dia
            0,
            //Listado de las comidas de la comida uno por uno
            R.string.dieta_dash_menus_dia_1_comida,
            R.string.dieta_dash_menus_dia_2_comida,
            R.string.dieta_dash_menus_dia_3_comida,
            R.string.dieta_dash_menus_dia_4_comida,
            R.string.dieta_dash_menus_dia_5_comida,
            R.string.dieta_dash_menus_dia_6_comida,
            R.string.dieta_dash_menus_dia_7_comida,
            R.string.dieta_dash_menus_dia_8_comida,
            R.string.dieta_dash_menus_dia_9_comida,
            R.string.dieta_dash_menus_dia_10_comida,
            R.string.dieta_dash_menus_dia_11_comida,
            R.string.dieta_dash_menus_dia_12_comida,
            R.string.dieta_dash_menus_dia_13_comida,
            R.string.dieta_dash_menus_dia_14_comida,
            R.string.dieta_dash_menus_dia_15_comida,
            R.string.dieta_dash_menus_dia_16_comida,
            R.string.dieta_dash_menus_dia_17_comida,
            R.string.dieta_dash_menus_dia_18_comida,
            R.string.dieta_dash_menus_dia_19_comida,
            R.string.dieta_dash_menus_dia_20_comida,
            R.string.dieta_dash_menus_dia_21_comida,
            R.string.dieta_dash_menus_dia_22_comida,
            R.string.dieta_dash_menus_dia_23_comida,
            R.string.dieta_dash_menus_dia_24_comida,
            R.string.dieta_dash_menus_dia_25_comida
    };

    /**
     * Resource ids of the merienda text for each day. For example, dietaMerienda[1] gives
     * R.string.dieta_dash_menus_dia_1_merienda. The array is public and mutable, so any code
     * holding this instance can replace an entry, and that change is seen only through that
     * instance.
     */
    public int[] dietaMerienda = {
            //Posicion 0 vacia para que el indice coincida con el numero de dia
            0,
            //Listado de las comidas de la merienda uno por uno
            R.string.dieta_dash_menus_dia_1_merienda,
            R.string.dieta_dash_menus_dia_2_merienda,
            R.string.dieta_dash_menus_dia_3_merienda,
            R.string.dieta_dash_menus_dia_4_merienda,
            R.string.dieta_dash_menus_dia_5_merienda,
            R.string.dieta_dash_menus_dia_6_merienda,
            R.string.dieta_dash_menus_dia_7_merienda,
            R.string.dieta_dash_menus_dia_8_merienda,
            R.string.dieta_dash_menus_dia_9_merienda,
            R.string.dieta_dash_menus_dia_10_merienda,
            R.string.dieta_dash_menus_dia_11_merienda,
            R.string.dieta_dash_menus_dia_12_merienda,
            R.string.dieta_dash_menus_dia_13_merienda,
            R.string.dieta_dash_menus_dia_14_merienda,
            R.string.dieta_dash_menus_dia_15_merienda,
            R.string.dieta_dash_menus_dia_16_merienda,
            R.string.dieta_dash_menus_dia_17_merienda,
            R.string.dieta_dash_menus_dia_18_merienda,
            R.string.dieta_dash_menus_dia_19_merienda,
            R.string.dieta_dash_menus_dia_20_merienda,
            R.string.dieta_dash_menus_dia_21_merienda,
            R.string.dieta_dash_menus_dia_22_merienda,
            R.string.dieta_dash_menus_dia_23_merienda,
            R.string.dieta_dash_menus_dia_24_merienda,
            R.string.dieta_dash_menus_dia_25_merienda
    };

    /**
     * Resource ids of the cena text for each day, the last of the five aligned arrays. For
     * example, dietaCena[7] gives R.string.dieta_dash_menus_dia_7_cena. It has the same length as
     * the other four, 26 entries, so one bounds check on the day number covers them all.
     */
    public int[] dietaCena = {
            //Posicion 0 vacia para que el indice coincida con el numero de dia
            0,
            //Listado de las comidas de la cena uno por uno
            R.string.dieta_dash_menus_dia_1_cena,
            R.string.dieta_dash_menus_dia_2_cena,
            R.string.dieta_dash_menus_dia_3_cena,
            R.string.dieta_dash_menus_dia_4_cena,
            R.string.dieta_dash_menus_dia_5_cena,
            R.string.dieta_dash_menus_dia_6_cena,
            R.string.dieta_dash_menus_dia_7_cena,
            R.string.dieta_dash_menus_dia_8_cena,
            R.string.dieta_dash_menus_dia_9_cena,
            R.string.dieta_dash_menus_dia_10_cena,
            R.string.dieta_dash_menus_dia_11_cena,
            R.string.dieta_dash_menus_dia_12_cena,
            R.string.dieta_dash_menus_dia_13_cena,
            R.string.dieta_dash_menus_dia_14_cena,
            R.string.dieta_dash_menus_dia_15_cena,
            R.string.dieta_dash_menus_dia_16_cena,
            R.string.dieta_dash_menus_dia_17_cena,
            R.string.dieta_dash_menus_dia_18_cena,
            R.string.dieta_dash_menus_dia_19_cena,
            R.string.dieta_dash_menus_dia_20_cena,
            R.string.dieta_dash_menus_dia_21_cena,
            R.string.dieta_dash_menus_dia_22_cena,
            R.string.dieta_dash_menus_dia_23_cena,
            R.string.dieta_dash_menus_dia_24_cena,
            R.string.dieta_dash_menus_dia_25_cena
    };
}
