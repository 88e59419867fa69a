package ru.ixsabex.cabinet.topdon;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Card {

  private static final Logger log = Logger.getLogger(Card.class.getName());
  final static long MAX_NUM_CARD = 4294967295L;
  final static String FORMAT_CHIP_CODE = "00000000";

  /**
   * Преобразует номер карты из десятичной системы в номер криптографического чипа
   * 
   * @param numStr число (десятичное) -> номер карты
   * @return код карты из БД системы или пустая строка
   * */
  public static String getCodebyNum(String numStr) {
    String cardCode = "";
    String hexstrinv = "";
    String hexstr = "";
    long num;

    try {
      num = Long.parseLong(numStr);
      if (num > MAX_NUM_CARD) {
        log.log(Level.WARNING, "Номер карты '" + num + "' нарушает заданный формат");
      } else {
        hexstr = Long.toHexString(num);
        hexstr = FORMAT_CHIP_CODE.substring(0, 8 - hexstr.length()) + hexstr;
        // обратный порядок байтов
        int byteNum = (hexstr.length() - 1) / 2;
        while (byteNum > 0) {
          hexstrinv = hexstrinv + hexstr.substring(byteNum * 2, byteNum * 2 + 2);
          byteNum--;
        }
        hexstrinv = hexstrinv + hexstr.substring(0, 2);
        cardCode = Query.getCardCode(Long.toString(Long.parseLong(hexstrinv, 16)));
      }
    } catch (Exception e) {
      log.log(Level.SEVERE, e.getMessage());
    }
    return cardCode;
  }

}
