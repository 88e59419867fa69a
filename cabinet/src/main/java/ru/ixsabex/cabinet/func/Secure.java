package ru.ixsabex.cabinet.func;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Хэширование паролей учетных записей и ссылок контекста
 */
public class Secure {

    /**
     * Строка, из которой строится хэш пароля: логин (код карты или ИНН) и пароль
     */
    public static String getSourceHash(String login, String pass) {
        return login + ":" + pass;
    }

    /**
     * Хэш SHA-256 строки в шестнадцатеричном виде
     */
    public static String getHash(String source) throws NoSuchAlgorithmException {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest(source.getBytes(StandardCharsets.UTF_8)));
    }
}
