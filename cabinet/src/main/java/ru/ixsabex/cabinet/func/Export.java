/*
 * Turns a transaction statement held in the session into a printable HTML page, a CSV download or
 * a PDF download. The "type" parameter is looked up in the context map "export", and element 0 of
 * the matching value names the format. Rows and their title come from session attributes
 * "statExport" and "titleExport", which PreExport.putStatInSession stores. The printer path and
 * every failure path end in forwardPage, which forwards to the print-form JSP with an "error"
 * attribute. On success that attribute holds the marker "noerror".
 */
package ru.ixsabex.cabinet.func;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ru.ixsabex.cabinet.data.Tranzaction;

public class Export extends HttpServlet {

    //Мах размер блока для буфера
    private static final int BYTES_DOWNLOAD = 1024;

    /**
     * POST requests are accepted but produce no response body.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse res)
		throws ServletException, IOException {
    }
    protected void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
            
            // Прочитаем параметры запроса
            HttpSession session = req.getSession(true);
            // Encoding must be set before any parameter is read, or UTF-8 parameters decode
            // wrongly.
            req.setCharacterEncoding("utf-8");
            // Достаем карту с необходимыми форматами вывода
            Map<String, Object[]> export = (Map<String, Object[]>)
                getServletContext().getAttribute("export");
            // Получаем выбранный пользователем тип формата вывода
            String type = req.getParameter("type");
            // Достаем наименование формата вывода из списка
            Object[] exportType = export.get(type);
            // An unknown or absent type gives a null entry, hence a null link and the "format not
            // set" page. If the "export" context attribute itself is missing, export.get above
            // throws NullPointerException.
            String link = exportType != null ? exportType[0].toString() : null;
            if (link != null) {
                // Извлекаем выборку со статистикой из сессии
                List<Tranzaction> stat = (List<Tranzaction>) session.
                                            getAttribute("statExport");
                // Without rows in the session, which happens when no statement was viewed first,
                // the user is sent to the error page asking to repeat the request.
                if (stat != null) {
                    
                    // Роль пользователя, если это partner, тогда с колонкой карты
                    String role = req.getParameter("role"); 
                    // Заголовок выгружаемой выборки
                    String titleExport =  (String)session.getAttribute("titleExport");
                    Object user = session.getAttribute("user");
                    // The user object is copied to the request for the JSP; its toString also
                    // heads the client section of the PDF.
                    req.setAttribute("user", user );

                    // The printer path writes nothing itself; it passes role, rows, row count and
                    // title to the JSP.
                    if (link.equals("printer")) {
                        // Выполняем отправку HTML версии для печатной формы вывода
                        req.setAttribute("role", role);
                        req.setAttribute("stat", stat );
                        req.setAttribute("total", stat.size());
                        req.setAttribute("titleExport", titleExport);
                        
                        forwardPage(req, res, "noerror" );
                        
                    } else if (link.equals("CSV")) {
                        // Выполняем отправку CSV версии
                        try {
                            // The filename is "statement " plus the current time in the
                            // Date.current() pattern yyyy-MM-dd HH:mm:ss, plus ".csv".
                            res.setHeader("Content-Disposition", 
                                    "attachment;filename=statement "
                                    + Date.current() + ".csv");

                            // CSV layout: the title line, a blank line, the header row from
                            // Tranzaction.getFieldName(), then one line per row from toString.
                            StringBuilder content = new StringBuilder();
                            content.append(titleExport);
                            content.append("\n");
                                content.append("\n" + Tranzaction.getFieldName());
                            float sumVolume = 0;
                            float sumAmount = 0;
                            for (int elementNum = 0; elementNum < stat.size(); elementNum++) {

                                Tranzaction tr = stat.get(elementNum);
                                content.append("\n");
                                content.append(tr.toString());
                                    // Quantity and amount must parse as floats with a '.'
                                    // separator; rows of frozen funds carry no amount, which
                                    // counts as zero. Any other text throws NumberFormatException
                                    // and ends in the error page.
                                    sumVolume += Float.parseFloat(tr.getQuantity());
                                    sumAmount += tr.getAmount() == null ? 0 : Float.parseFloat(tr.getAmount());
                            }
                                // The totals line starts with two empty fields, so the label falls
                                // in the third column. Volume and amount follow it.
                                content.append("\n;;Итого:;");
                                // "#0.00" always prints two decimals and at least one integer
                                // digit, e.g. 1234.5 gives 1234.50 and 0.5 gives 0.50. The decimal
                                // separator comes from the default locale.
                                content.append(new DecimalFormat("#0.00").format(sumVolume));
                                content.append(";");
                                content.append(new DecimalFormat("#0.00").format(sumAmount));
                            

                            OutputStream os = res.getOutputStream();
                            // getBytes without an argument encodes with the platform default
                            // charset.
                            InputStream is = new ByteArrayInputStream(content.toString().getBytes());

                            byte[] bytes = new byte[BYTES_DOWNLOAD];
                            int read = 0;

                            // Copies the text to the response in chunks of at most BYTES_DOWNLOAD
                            // bytes; for example 2500 bytes go out as 1024, 1024 and 452.
                            while( (read = is.read(bytes)) != -1 ){
                                os.write(bytes, 0, read);
                            }
                            os.flush();
                            // Flushing commits the response, so any error after this point can no
                            // longer be turned into the error page.
                            os.close();

                        } catch (Exception e) {
                            System.out.println(e);
                            // reset drops the Content-Disposition header and the buffered body so
                            // the forward can render the error page. On a response that is already
                            // committed, reset throws IllegalStateException instead.
                            res.reset();
                            forwardPage(req, res, 
                                    "Не удалось сформировать документ. Попробуйте еще раз.");
                        }
                    } else if (link.equals("PDF")) {
                        // Выполняем отправку PDF версии
                        try {
                            res.setHeader("Content-Disposition", 
                                    "attachment;filename=statement " 
                                    + Date.current() + ".pdf");
                            
                            OutputStream os = res.getOutputStream();

                            try {
                                // -----------------------------------------
                                Document document = new Document(
                                        PageSize.A4, 50, 20, 20, 20);
                                
                                //запись PDF в поток ответа
                                PdfWriter.getInstance(
                                        document, res.getOutputStream());

                                // The document must be open before content is added; PdfWriter
                                // streams it straight into the response.
                                document.open();
                                //Шрифт, дефолтный тип кодировки
                                String pathRes = getServletContext().
                                        getRealPath("/resources");
                                // Arial is loaded from the web app's resources folder with
                                // Identity-H encoding and embedded, so Cyrillic headings and data
                                // can be drawn. If getRealPath returns null, the path fails to
                                // load and the catch below shows the error page.
                                BaseFont bf = BaseFont.createFont(pathRes
                                        + "/font/arial.ttf", BaseFont.IDENTITY_H,
                                        BaseFont.EMBEDDED);
                                //Задаем шрифты
                                Font fntChapter = new Font(bf, 16, Font.BOLD, 
                                        new BaseColor(14, 0, 123));
                                Font fntSection = new Font(bf, 14, Font.BOLD);
                                Font fntBoldText = new Font(bf, 10, Font.BOLD);
                                Font fntText = new Font(bf, 10);
                                //Создаем раздел
                                Chapter chap = new Chapter(1);
                                
                                //Добаляем логотип к заголовку
                                Image logo = Image.getInstance(pathRes +
                                        "/img/logo.png");
                                // Scales the logo to 20 points high: height × (2000 / height) /
                                // 100 = 20. Example: a 100-pixel-high image gets 20 percent.
                                logo.scalePercent(2000 / logo.getHeight());
                                logo.setAlignment(Element.ALIGN_RIGHT);
                                chap.add(logo);
                                
                                //Заголовок документа
                                Paragraph docTitle = new Paragraph(
                                        " Личный кабинет \"Топаз-Офис\"",
                                        fntChapter);
                                docTitle.setAlignment(Element.ALIGN_RIGHT);
                                chap.add(docTitle);
                                // Depth 0 hides the chapter number in the heading; the sections
                                // below are set the same way.
                                chap.setNumberDepth(0);

                                //раздел с информацией о клиенте
                                Section client = chap.addSection(
                                        new Paragraph("\n" + user.toString(),
                                        fntSection));
                                client.setNumberDepth(0);
                                
                                //раздел со статистикой
                                Section statement = chap.addSection(
                                        new Paragraph("\n" + titleExport,
                                        fntBoldText));

                                // Relative widths: the partner table has 9 columns and the other
                                // table has 7. The header and each data row must add exactly that
                                // many cells: 5 common cells, 2 partner cells, then 2 more.
                                float[] columnWidths;

                                if (role.equals("partner")) {
                                    // Если это partner, тогда с колонкой карты
                                    columnWidths = new float[] {12, 18, 10, 10, 10, 10, 10, 10, 10};
                                } else {
                                    columnWidths = new float[] {20, 30, 10, 10, 10, 10, 10};
                                }
                                // таблица с заданными ширинами колонок
                                PdfPTable table = new PdfPTable(columnWidths);
                                // Ширина(%) таблицы 100%
                                table.setWidthPercentage(100);
                                // Leaves 25 points between the statement title and the table.
                                table.setSpacingBefore(25f);
                                //установка заголовочных ячеек для каждой страницы
                                table.setHeaderRows(1);
                                // Отступ ячейки
                                table.getDefaultCell().setPadding(5);
                                //шапка таблицы
                                table.addCell(new Phrase("Дата операции",
                                        fntBoldText));
                                table.addCell(new Phrase("Тип операции",
                                        fntBoldText));
                                table.addCell(new Phrase("Кошелек",
                                        fntBoldText));
                                table.addCell(new Phrase("Кол\u00adво",
                                        fntBoldText));
                                table.addCell(new Phrase("Сумма, руб",
                                        fntBoldText));
                                // The card and vehicle-number columns sit between amount and
                                // station, matching the order cells are added for each row.
                                if (role.equals("partner")) {
                                    table.addCell(new Phrase("Карта",
                                        fntBoldText));
                                    table.addCell(new Phrase("Номер ТС",
                                        fntBoldText));
                                }
                                table.addCell(new Phrase("АЗС",
                                        fntBoldText));
                                table.addCell(new Phrase("№ заказа",
                                        fntBoldText));
                                //данные
                                float sumAmount = 0;
                                float sumVolume = 0;
                                // Cells go in header order. Sums follow the same parsing rule as
                                // the CSV branch, so a quantity that is not a number aborts the
                                // PDF.
                                for (int elementNum = 0; elementNum < stat.size(); elementNum++) {
                                    Tranzaction tr = stat.get(elementNum);
                                    table.addCell(new Phrase(tr.getDate(),
                                            fntText));
                                    table.addCell(new Phrase(tr.getType(),
                                            fntText));
                                    table.addCell(new Phrase(tr.getAmountName(),
                                            fntText));
                                    table.addCell(new Phrase(tr.getQuantity(),
                                            fntText));
                                    table.addCell(new Phrase(tr.getAmount(),
                                            fntText));
                                    // A quantity that fails to parse throws here; the catch below
                                    // resets the response and shows the error page.
                                    sumVolume += Float.parseFloat(tr.getQuantity());
                                    sumAmount += tr.getAmount() == null ? 0 : Float.parseFloat(tr.getAmount());
                                    if (role.equals("partner")) {
                                        table.addCell(new Phrase(tr.
                                                getCardName(), fntText));
                                        table.addCell(new Phrase(tr.getCarNumber(),
                                                fntText));
                                    }
                                    table.addCell(new Phrase(tr.getCodeAZS(),
                                            fntText));
                                    table.addCell(new Phrase(tr.getOrder(),
                                            fntText));
                                }
                                
                                // Totals row: the label spans 2 columns, volume 2 and amount 2,
                                // which is 6 cells. completeRow then fills the last 1 column of
                                // the 7-column table, or the last 3 of the 9-column one, with
                                // default cells.
                                PdfPCell cell = new PdfPCell(
                                        new Phrase("Итого", fntBoldText));
                                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                cell.setVerticalAlignment(Element.ALIGN_MIDDLE
                                        );
                                cell.setColspan(2);
                                table.addCell(cell);
                                cell = new PdfPCell(new Phrase(
                                        new DecimalFormat("#0.00").
                                        format(sumVolume), fntBoldText));
                                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                cell.setVerticalAlignment(Element.ALIGN_MIDDLE
                                        );
                                cell.setColspan(2);
                                table.addCell(cell);
                                // Adding an element to a cell puts it in composite mode, so the
                                // spacing of the amount comes from the paragraph's indentation and
                                // leading, not from cell settings.
                                Paragraph sum = new Paragraph(
                                        new DecimalFormat("#0.00").
                                        format(sumAmount), fntBoldText);
                                sum.setIndentationLeft(10);
                                sum.setLeading(10);
                                cell = new PdfPCell();
                                cell.setColspan(2);
                                cell.addElement(sum);
                                cell.setVerticalAlignment(Element.ALIGN_MIDDLE
                                        );
                                table.addCell(cell);
                                table.completeRow();
                                // The table goes into the statement section; the whole chapter,
                                // with logo, title and both sections, is written in one add.
                                statement.add(table);
                                statement.setNumberDepth(0);

                                document.add(chap);
                                // Closing the document finishes the PDF and flushes it through the
                                // writer into the response.
                                document.close();
                                // -----------------------------------------
                                os.flush();
                                os.close();
                            } finally {
                                // A failure before anything is sent leaves the stream open, so the
                                // catch below can still reset the response and show the error.
                                if (res.isCommitted()) {
                                    os.close();
                                }
                            }
                        } catch (Exception e) {
                            System.out.println(e);
                            // reset discards the header and any buffered part of the PDF so the
                            // error page replaces them.
                            res.reset();
                            forwardPage(req, res, 
                                    "Не удалось сформировать документ. Попробуйте еще раз.");
                        }
                    }
                } else {
                    forwardPage(req, res, 
                            "Не удалось сформировать страницу. Попробуйте повторить запрос.");
                }
            } else {
                forwardPage(req, res, "Не задан формат.");
            }
    }
    private void forwardPage(HttpServletRequest request, HttpServletResponse res, 
            String errorMesage) throws ServletException, IOException{
        // Carries either an error message or the "noerror" marker to the print-form JSP. The
        // forward needs a response that is not yet committed.
        request.setAttribute("error", errorMesage);
        getServletContext().getRequestDispatcher("/jsp/printForm.jsp").
                forward(request, res);
    }
}
