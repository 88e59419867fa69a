package ru.ixsabex.guardant.office;

/**
 * Класс содержит номер программы защищаемой ключом
 */
public enum ProgramNumber {

    /**
     * Gdls receives this number cast to a byte, so it must fit in eight bits.
     */
    OFFICE(0x24);

    private final int number;

    private ProgramNumber(int number){
        this.number = number;
    }

    public int getNumber(){
        return number;
    }
}
