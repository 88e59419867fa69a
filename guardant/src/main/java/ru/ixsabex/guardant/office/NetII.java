package ru.ixsabex.guardant.office;

/**
 * Класс предназначен для передачи кодов ключа защиты в конструктор класса GuardantNetServer
 */

public class NetII {

    /**
     * Codes are stored as given. GrdSrv widens them to long, and Gdls receives the program number
     * cast to byte.
     */
    private ProgramNumber program;
    private int PublicCode;
    private int ReadCode;

    /**
     * @param program - номер программы записанный в ключе программатором.
     * @param publicCode - публичный код ключа.
     * @param readCode - пароль чтения ключа.
     */

    public NetII(ProgramNumber program, int publicCode, int readCode) {
        this.program = program;
        PublicCode = publicCode;
        ReadCode = readCode;
    }

    public int getProgram(){
        return program.getNumber();
    }

    public int getPublicCode() {
        return PublicCode;
    }

    public int getReadCode() {
        return ReadCode;
    }
}
