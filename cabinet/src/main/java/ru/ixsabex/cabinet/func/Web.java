package ru.ixsabex.cabinet.func;

import java.util.ArrayList;
import java.util.List;

import ru.ixsabex.cabinet.data.PageStat;
import ru.ixsabex.cabinet.data.Tranzaction;

public class Web {
    public static List<PageStat> getPages(List<Tranzaction> stat, int numPage){
        final int COUNT_OPERATIONS = 30; //выводим на страницу 30 операций
        List<PageStat> pages = new ArrayList<PageStat>();
        int count = stat.size(); //получаем количество операций в списке
        int countPage = ((count + COUNT_OPERATIONS - 1) / COUNT_OPERATIONS); // получаем количество страниц
        //если нет такой страницы, то переходим на страницу 1
        if (numPage==0 || numPage>countPage) numPage = 1;
        if (countPage>1) {
            for (int numLinks=1; numLinks<=countPage; numLinks++) {
                pages.add(new PageStat(numLinks, null, ""));
            }

            //формируем массив операций для выбранной страницы
            int startNumTranz = (numPage-1) * COUNT_OPERATIONS; //начинаем со стартовой операции в стейтменте
            int endNumTranz = (numPage * COUNT_OPERATIONS) - 1; //заканчиваем последней операцией на странице

            //если операций на последней странице меньше 30, то формируем массив до самого конца
            if (endNumTranz >= count) endNumTranz = count-1;

            //формируем страницу
            List<Tranzaction> page = new ArrayList<Tranzaction>();
            for (int numTranz=startNumTranz; numTranz<=endNumTranz; numTranz++)
                page.add(stat.get(numTranz));
            pages.set(numPage-1, new PageStat(numPage, page, "class=\"active\""));
        }
        return pages;
    }
}
