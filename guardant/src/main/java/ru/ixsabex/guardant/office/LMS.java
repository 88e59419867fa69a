package ru.ixsabex.guardant.office;

/**
 * Перечисление содержащее номера зон ключа защиты ведомого программой Офис
 */

public enum LMS {

    /**
     * The number is passed to the dongle login as the zone whose licence is checked.
     */
    TOPAZ_CABINET(3),
    TOPAZ_BONUS(4);

    private int table;

    private LMS(int tableNumber){
        this.table = tableNumber;
    }

    public int getTable(){
        return table;
    }
}
